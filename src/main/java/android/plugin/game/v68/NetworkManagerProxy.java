package android.plugin.game.v68;

import android.content.Context;
import android.content.Intent;
import android.plugin.game.v68.push.internal.utils.Log;
import android.plugin.game.v68.service.NettyServerManager;
import android.plugin.game.v68.service.RemoteService;
import android.plugin.game.v68.util.Utility;

import com.unity3d.player.UnityPlayer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Stack;

/**
 * Singleton bridge between the socket service and Unity. Every event goes by UnitySendMessage to
 * the object named through setListenerName, so that name must be set first.
 */
public class NetworkManagerProxy {

    private static NetworkManagerProxy instance = null;

    /**
     * Sent to Unity in place of data when a packet is null or cannot be parsed.
     */
    protected String EXPIRED_MSG = "{\"res\":[{\"0\":99, \"9\":0, \"2\":\"Kết nối với máy chủ bị lỗi, vui lòng đăng nhập lại để tiếp tục chơi.\", \"msg\":\"Kết nối với máy chủ bị lỗi, vui lòng đăng nhập lại để tiếp tục chơi.\"}]}";
    private String listenerName;
    private String mHost;
    private int mPort;
    private Context mContext;
    /**
     * Holds messages sent while a connection is still being made. ConnectSuccess sends them.
     */
    private Stack<byte[]> channelBuffers = new Stack<byte[]>();


    public Context getContext() {
        return mContext;
    }

    public void setContext(Context pContext) {
        this.mContext = pContext;
    }

    public static NetworkManagerProxy instance() {
        if (instance == null) {
            instance = new NetworkManagerProxy();
        }
        return instance;
    }

    public void setListenerName(String name) {
        Log.debug("NetworkManagerProxy", "Listener name: " + name);
        this.listenerName = name;
    }

    public void ConnectSuccess() {
        // remove(0) takes the oldest entry first, so queued messages go out in the order they
        // were queued.
        while (!channelBuffers.empty()) {
            sendData(channelBuffers.remove(0));
        }
        UnityPlayer.UnitySendMessage(listenerName, "OnConnectedSuccess", "1");
    }

    /**
     * Frame layout is a 2-byte big-endian signed length, then that many bytes of gzip data. For
     * example, 0x00 0x10 means 16 bytes follow. A negative length or one longer than the remaining
     * bytes drops the frame without a callback; a frame that fails to parse sends EXPIRED_MSG.
     */
    public void onDataRev(ByteBuf data) {
        if (data != null) {
            try {
                int size = data.readShort();
                if (size < 0 || size > data.readableBytes()) {
                    return;
                }
                byte[] rawData = ByteBuffer.allocate(size).array();
                data.readBytes(rawData);
                String rsData = Utility.processResponsesGZIp(rawData);
                UnityPlayer.UnitySendMessage(listenerName, "OnReceiveData", rsData);
            } catch (Exception ex) {
                UnityPlayer.UnitySendMessage(listenerName, "OnReceiveData", EXPIRED_MSG);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Null data means the connection expired, and Unity gets EXPIRED_MSG. Otherwise, byte 3 is a
     * tag (1 means gzip, any other value means UTF-8 text), and the payload runs from byte 4 up to
     * readableBytes. The finally block releases the buffer on every path inside the try, and the
     * early return for fewer than 3 bytes releases it itself.
     */
    public void onDataRevBanca(UnpooledHeapByteBuf data) throws Throwable {
        if (data == null) {
            UnityPlayer.UnitySendMessage(listenerName, "OnReceiveData", EXPIRED_MSG);
        } else {
            int readableBytes = data.readableBytes();
            if (readableBytes < 3) {
                data.release();
                return;
            }

            try {
                // array() is the whole backing array, so these offsets assume the readable bytes
                // start at index 0.
                byte[] received = data.array();
                if (readableBytes <= 3) return;

                byte[] bLength = {received[1], received[2]};
                int size = Utility.byteArrayToShort(bLength);
                // Bytes 1 and 2 hold the length. Example: 10 readable bytes with a length of 7
                // passes, since 7 + 3 = 10. A length of 5 gives 8, which is less than 10, so the
                // frame is logged and dropped.
                if (size + 3 < readableBytes || size + 3 > received.length) {
                    android.util.Log.i(getClass().getName(), "[UDPConnection]ReadData:" + readableBytes + ",Length:" + size);
                    return;
                }

                byte tag = received[3];
                byte[] serverData = Arrays.copyOfRange(received, 4, readableBytes);
                String rsData = "";
                if (tag == 1) {
                    rsData = Utility.processResponsesGZIp(serverData);
                } else {
                    rsData = new String(serverData, "UTF-8");
                }
                UnityPlayer.UnitySendMessage(listenerName, "OnReceiveData", rsData);
            } catch (Exception ex) {
                UnityPlayer.UnitySendMessage(listenerName, "OnReceiveData", EXPIRED_MSG);
            } finally {
                //release memory
                data.release();
            }
        }
    }

    public void onDisconnect() {
        UnityPlayer.UnitySendMessage(listenerName, "OnDisconnectServer", "1");
        DisconnectServer();
    }

    public void sendData(byte[] data) {
        // While NettyServerManager reports it is connecting, messages are queued. Otherwise they
        // are written straight to the current client.
        if (NettyServerManager.getInstance(mContext).isConnecting()) {
            channelBuffers.push(data);
        } else {
            RemoteService.getApplicationContextClient().writeAndFlush(data);
        }
    }

    public void onConnectServer(String pHost, int pPort) {
        setHost(pHost);
        setPort(pPort);
        ConnectServer(this.mContext);
    }

    public void DisconnectServer() {
        Intent intent = new Intent(mContext, RemoteService.class);
        mContext.stopService(intent);
    }

    public void ConnectServer(Context context) {
        // A running service is stopped first, so the CONNECT start below always begins a fresh
        // service.
        if (Utility.isRunning(context, RemoteService.class)) {
            DisconnectServer();
        }
        Intent intent = new Intent(context, RemoteService.class);
        intent.setAction(RemoteService.CONNECT_ACTION);
        context.startService(intent);
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String pHost) {
        this.mHost = pHost;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int pPort) {
        this.mPort = pPort;
    }
}
