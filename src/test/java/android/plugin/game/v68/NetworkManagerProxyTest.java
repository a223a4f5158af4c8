/*
 * Tests NetworkManagerProxy against a local GameServer: a full cycle of connect, send, echo and
 * server close, and the two frame decoders fed crafted buffers. Messages meant for Unity are read
 * back through UnityLog in the form of listener name, dot, method, colon and payload. Each test
 * starts a new server and stops it afterwards, while the proxy stays the shared singleton.
 */
package android.plugin.game.v68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.plugin.game.v68.service.RemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerProxyTest {
    private final NetworkManagerProxy proxy = NetworkManagerProxy.instance();
    private GameServer server;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        server = new GameServer();
        proxy.setContext(app);
        proxy.setListenerName("Net");
    }

    @After
    public void tearDown() throws IOException {
        server.stop();
    }

    @Test
    public void connectsSendsReceivesAndHearsTheServerClose() throws Exception {
        proxy.onConnectServer(server.getHost(), server.getPort());
        // onConnectServer only records a service start, so the test builds RemoteService from that
        // intent and runs its start command by hand to make the real connection.
        Robolectric.buildService(RemoteService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // Both sends happen before the connection is up, and the awaits below check that they come
        // back in order after OnConnectedSuccess.
        proxy.sendData("queued first,".getBytes(StandardCharsets.UTF_8));
        proxy.sendData(" queued second".getBytes(StandardCharsets.UTF_8));
        UnityLog.await("Net.OnConnectedSuccess: 1");
        // The server may read both in one chunk; either way the first one must come back first.
        assertTrue(UnityLog.await("Net.OnReceiveData").startsWith("Net.OnReceiveData: queued first,"));
        // A send made after the connection is up must echo back on its own.
        proxy.sendData("once connected".getBytes(StandardCharsets.UTF_8));
        UnityLog.await("Net.OnReceiveData: once connected");

        // Stopping the server closes the connection from the server's side. That close must
        // surface as OnDisconnectServer rather than be taken for a close the client made itself.
        server.stop();
        UnityLog.await("Net.OnDisconnectServer: 1");
    }

    @Test
    public void onDataRevDropsBadLengths() {
        // Each buffer holds a short followed by four bytes. Neither -1 nor 50 matches those four
        // bytes, so neither buffer may reach Unity.
        proxy.onDataRev(Unpooled.buffer().writeShort(-1).writeBytes(new byte[4]));
        proxy.onDataRev(Unpooled.buffer().writeShort(50).writeBytes(new byte[4]));
        assertTrue(UnityLog.messages().isEmpty());
    }

    @Test
    public void onDataRevBancaReadsTaggedFrames() throws Throwable {
        // Frame layout: a zero byte, a short counting the tag plus the payload, a tag byte, then
        // the payload. Tag 1 is gunzipped and tag 2 is read as plain text.
        proxy.onDataRevBanca(frame(1, gzip("zipped")));
        proxy.onDataRevBanca(frame(2, "plain".getBytes(StandardCharsets.UTF_8)));
        // Between them, the null buffer and the frame with the wrong length add exactly one
        // message, EXPIRED_MSG.
        proxy.onDataRevBanca(null);
        UnpooledHeapByteBuf wrongLength = frame(2, "plain".getBytes(StandardCharsets.UTF_8));
        // Writes 1 at offset 1, so the length no longer matches the 6 bytes of tag and payload
        // that follow.
        wrongLength.setShort(1, 1);
        proxy.onDataRevBanca(wrongLength);

        assertEquals(3, UnityLog.messages().size());
        assertEquals("Net.OnReceiveData: zipped", UnityLog.messages().get(0));
        assertEquals("Net.OnReceiveData: plain", UnityLog.messages().get(1));
        assertEquals("Net.OnReceiveData: " + proxy.EXPIRED_MSG, UnityLog.messages().get(2));
    }

    private static UnpooledHeapByteBuf frame(int tag, byte[] payload) {
        // clear() moves the writer index to 0 over the zeroed array, so the writes fill it from
        // the start. The 4 extra bytes hold the lead byte, the short length and the tag.
        ByteBuf frame = Unpooled.wrappedBuffer(new byte[4 + payload.length]).clear();
        frame.writeByte(0).writeShort(payload.length + 1).writeByte(tag).writeBytes(payload);
        // wrappedBuffer over a byte array gives a heap buffer, which is what the cast expects.
        return (UnpooledHeapByteBuf) frame;
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
