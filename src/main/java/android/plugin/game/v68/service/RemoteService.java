/*
 * Android service around the connection's lifecycle. Each start with CONNECT_ACTION creates a new
 * ApplicationContextClient, keeps it in a static field, and asks NettyServerManager to connect to
 * NetworkManagerProxy's host and port. onDestroy calls destory on the client that is current at
 * that moment.
 */
package android.plugin.game.v68.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.plugin.game.v68.NetworkManagerProxy;
import android.plugin.game.v68.handler.ApplicationContextClient;

/**
 * Holds the game-server connection. Started with CONNECT_ACTION it connects to the proxy's host
 * and port; stopping it closes the connection.
 */
public class RemoteService extends Service {
    public static final String CONNECT_ACTION = "android.plugin.network.CONNECT";
    /**
     * Static so that code outside the service can reach the current client. It is null before the
     * first connect and replaced by each later one.
     */
    private static ApplicationContextClient applicationContextClient;

    public static ApplicationContextClient getApplicationContextClient() {
        return applicationContextClient;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or any other action, starts nothing.
        if (intent != null && CONNECT_ACTION.equals(intent.getAction())) {
            NetworkManagerProxy proxy = NetworkManagerProxy.instance();
            applicationContextClient = new ApplicationContextClient(getApplicationContext());
            NettyServerManager.getInstance(this).connect(proxy.getHost(), proxy.getPort(), applicationContextClient);
        }
        // If the process is killed, the system does not restart the service with a null intent, so
        // no reconnect happens on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (applicationContextClient != null) {
            applicationContextClient.destory();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
