package app.transport;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One TCP connection to the payment host (acquirer) carrying ISO 8583 messages, each preceded by
 * its length in two bytes (big-endian). The host the code names can be replaced by the setting
 * "xunjia.poshost" ("host:port"), which points runs at the payment host stand-in.
 */
public class Transceiver {
    public static final String HOST_PROPERTY = "xunjia.poshost";
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    private final StatusListener listener;
    private Socket socket;

    public Transceiver(StatusListener listener) {
        this.listener = listener;
    }

    public synchronized void connect(String host, int port) throws ConnectException2 {
        if (socket != null && socket.isConnected() && !socket.isClosed()) {
            return;
        }
        String h = host;
        int p = port;
        String setting = System.getProperty(HOST_PROPERTY);
        if (setting != null && setting.indexOf(':') > 0) {
            h = setting.substring(0, setting.lastIndexOf(':'));
            p = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        }
        status("正在连接服务器");
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(h, p), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
        } catch (IOException e) {
            socket = null;
            error(ConnectException2.CONNECT_FAILED, "连接服务器失败");
            throw new ConnectException2(ConnectException2.CONNECT_FAILED, e.getMessage());
        }
    }

    /** Sends the message and returns the host's reply (connecting first when needed). */
    public synchronized byte[] transceive(String host, int port, byte[] message) throws ConnectException2 {
        connect(host, port);
        try {
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{(byte) (message.length >> 8), (byte) message.length});
            out.write(message);
            out.flush();
        } catch (IOException e) {
            disconnect();
            error(ConnectException2.SEND_FAILED, "发送数据失败");
            throw new ConnectException2(ConnectException2.SEND_FAILED, e.getMessage());
        }
        status("正在接收数据");
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int len = in.readUnsignedShort();
            byte[] reply = new byte[len];
            in.readFully(reply);
            return reply;
        } catch (SocketTimeoutException e) {
            disconnect();
            error(ConnectException2.TIMEOUT, "接收数据超时");
            throw new ConnectException2(ConnectException2.TIMEOUT, e.getMessage());
        } catch (IOException e) {
            disconnect();
            error(ConnectException2.RECEIVE_FAILED, "接收数据失败");
            throw new ConnectException2(ConnectException2.RECEIVE_FAILED, e.getMessage());
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    private void status(String text) {
        if (listener != null) {
            listener.onStatus(text);
        }
    }

    private void error(int code, String text) {
        if (listener != null) {
            listener.onError(code, text);
        }
    }
}
