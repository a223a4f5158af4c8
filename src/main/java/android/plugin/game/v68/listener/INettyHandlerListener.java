package android.plugin.game.v68.listener;

/**
 * Iterface mo rong
 */
public interface INettyHandlerListener<T> {
    /**
     * Dung de callback data
     */
    void callback(T data);
}
