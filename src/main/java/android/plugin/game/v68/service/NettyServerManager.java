/*
 * Opens TCP connections to the game server with Netty and turns their events into
 * NetworkManagerProxy calls. connect marks the manager as connecting. The event loop then reports
 * a connection through ConnectSuccess, passes each inbound ByteBuf to onDataRev, and reports a
 * failed connect or a close from the server through onDisconnect. The ApplicationContextClient
 * passed in is given the channel context when the channel becomes active, and its static isClosed
 * flag decides whether a close is reported.
 */
package android.plugin.game.v68.service;

import android.content.Context;
import android.plugin.game.v68.NetworkManagerProxy;
import android.plugin.game.v68.handler.ApplicationContextClient;
import android.plugin.game.v68.listener.INettyHandlerListener;
import android.plugin.game.v68.push.internal.utils.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * The Netty client of the game server. One event-loop thread serves every connection, so a closed
 * connection's events come before those of the next one.
 */
public class NettyServerManager {
    private static final String TAG = "NettyServerManager";
    private static NettyServerManager instance;
    /**
     * Daemon threads, so the event loop alone never keeps the process's JVM running.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("netty-client", true));
    /**
     * Built once and shared by every connection, so all inbound data reaches the same proxy
     * method.
     */
    private final INettyHandlerListener<ByteBuf> dataListener = new INettyHandlerListener<ByteBuf>() {
        @Override
        public void callback(ByteBuf data) {
            NetworkManagerProxy.instance().onDataRev(data);
        }
    };
    /**
     * volatile because the caller's thread sets it while the event-loop thread clears it, and
     * isConnecting may be read from either thread.
     */
    private volatile boolean connecting;

    /**
     * Returns the process-wide manager, which is created on the first call.
     */
    public static synchronized NettyServerManager getInstance(Context context) {
        if (instance == null) {
            instance = new NettyServerManager();
        }
        return instance;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect(String host, int port, final ApplicationContextClient client) {
        // Set before the connect starts, so isConnecting is already true when this method returns.
        // It turns false in channelActive on success, or in the listener below on failure.
        connecting = true;
        new Bootstrap().group(group)
                .channel(NioSocketChannel.class)
                .handler(new SimpleChannelInboundHandler<ByteBuf>() {
                    @Override
                    public void channelActive(ChannelHandlerContext ctx) {
                        // Runs before ConnectSuccess, so the client already holds the channel when
                        // the proxy hears of the connection.
                        client.setCtx(ctx);
                        connecting = false;
                        NetworkManagerProxy.instance().ConnectSuccess();
                    }

                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf data) {
                        // SimpleChannelInboundHandler releases the buffer once this returns, so
                        // the listener must finish with the data, or retain it, within the call.
                        dataListener.callback(data);
                    }

                    @Override
                    public void channelInactive(ChannelHandlerContext ctx) {
                        // destory() marks a close of our own; any other close came from the server.
                        if (!ApplicationContextClient.isClosed) {
                            NetworkManagerProxy.instance().onDisconnect();
                        }
                    }

                    @Override
                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                        Log.exception(cause);
                        // Closing after any pipeline error leads to channelInactive, which reports
                        // onDisconnect unless the client has marked the close as its own.
                        ctx.close();
                    }
                })
                .connect(host, port)
                .addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) {
                        // Only failure is handled here, because success is already reported from
                        // channelActive.
                        if (!future.isSuccess()) {
                            Log.error(TAG, "Connect failed: " + future.cause());
                            connecting = false;
                            NetworkManagerProxy.instance().onDisconnect();
                        }
                    }
                });
    }
}
