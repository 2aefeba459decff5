package app.transport;

/** The older channel interface of the finance classes: connect, send a message and get the reply, disconnect. */
public class ByteChannel {
    private final Transceiver transceiver;
    private String host;
    private int port;

    public ByteChannel(StatusListener listener) {
        transceiver = new Transceiver(listener);
    }

    public void connect(String host, int port) throws ConnectException2 {
        this.host = host;
        this.port = port;
        transceiver.connect(host, port);
    }

    public byte[] send(byte[] message) throws ConnectException2 {
        return transceiver.transceive(host, port, message);
    }

    public void disconnect() {
        transceiver.disconnect();
    }
}
