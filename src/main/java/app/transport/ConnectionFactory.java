package app.transport;

/** Makes the connection to the payment host for one exchange. */
public class ConnectionFactory {

    public static Transceiver createConnection(StatusListener listener) {
        return new Transceiver(listener);
    }
}
