/*
 * Wraps the Netty channel context of one socket connection, so byte arrays can be written to it
 * and the connection can be closed or checked.
 */
package android.plugin.game.v68.handler;

import android.content.Context;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

public class ApplicationContextClient {
    private Context mContext;
    private ChannelHandlerContext ctx;
    /**
     * This flag is static, so destory() on any instance marks every instance closed, until setCtx
     * sets the context of a new connection.
     */
    public static boolean isClosed = false;

    public ApplicationContextClient(Context pContext) {
        mContext = pContext;
    }

    public Context getContext() {
        return mContext;
    }

    public ChannelHandlerContext getCtx() {
        return ctx;
    }

    public void setCtx(ChannelHandlerContext pCtx) {
        ctx = pCtx;
        isClosed = false;
    }

    /**
     * Copies the array into a new Netty buffer before writing; when no context is set, the message
     * is dropped silently.
     */
    public void writeAndFlush(byte[] pushMessage) {
        if (ctx != null) {
            ctx.writeAndFlush(Unpooled.copiedBuffer(pushMessage));
        }
    }

    /**
     * Reports closed if any instance was destroyed since the last setCtx, or if this instance has
     * no context.
     */
    public boolean isCloseSocket() {
        if (isClosed || ctx == null) return true;
        return false;
    }

    public void destory() {
        isClosed = true;
        if (ctx != null) {
            ctx.close();
            ctx = null;
        }
    }
}
