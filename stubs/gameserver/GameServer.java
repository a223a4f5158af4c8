// Stand-in for the game's server, which isn't part of this plug-in: TCP on 127.0.0.1 at a free
// port. Each chunk it reads is answered with one frame, a 2-byte big-endian length and then the
// gzip of that chunk. stop() closes the listening socket and every connection.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class GameServer {
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public GameServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "game-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = server.accept();
                clients.add(client);
                Thread reader = new Thread(() -> serve(client), "game-server-client");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException closed) {
            // stop() closed the socket
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) > 0) {
                ByteArrayOutputStream gzip = new ByteArrayOutputStream();
                try (GZIPOutputStream zip = new GZIPOutputStream(gzip)) {
                    zip.write(chunk, 0, read);
                }
                // One write a frame, so that it reaches the client in one read.
                ByteBuffer frame = ByteBuffer.allocate(2 + gzip.size());
                frame.putShort((short) gzip.size()).put(gzip.toByteArray());
                out.write(frame.array());
            }
        } catch (IOException closed) {
            // the client or stop() closed the connection
        } finally {
            clients.remove(client);
        }
    }

    public void stop() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }
}
