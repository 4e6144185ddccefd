package com.solrinix.genesis_core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.ServerConnection;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Checks, off the main thread, that the server answers, and broadcasts "network_status" with
 * "server_reachable" (boolean) to this package: once at each start, then every 10 seconds until the
 * service is stopped. Starting it again while it runs restarts the checks.
 */
public class NetworkCheckService extends Service {
    private static final long INTERVAL_SECONDS = 10;
    private Disposable checks;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (checks != null) checks.dispose();
        checks = Observable.interval(0, INTERVAL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .map(tick -> isServerReachable())
                .subscribe(reachable -> sendBroadcast(new Intent("network_status").setPackage(getPackageName()).putExtra("server_reachable", reachable)),
                        e -> e.fillInStackTrace());
        return START_NOT_STICKY;
    }

    /**
     * Pings with a connection of its own on the same server, so the screens' calls on
     * GLOBAL_SESSION.connection keep their ErrorMessage.
     */
    private boolean isServerReachable() {
        try {
            String url = GLOBAL_SESSION.connection == null ? "" : GLOBAL_SESSION.connection.ServerURL;
            return !url.isEmpty() && new ServerConnection(url).Ping();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        if (checks != null) checks.dispose();
        checks = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
