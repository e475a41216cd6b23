/*
 * Tracks whether the device has a connected network and whether it is metered, and tells
 * registered listeners when that status changes. prepare registers a connectivity broadcast
 * receiver and samples the current state at once. Each broadcast re-samples through the
 * ConnectivityManager, and setNetworkStatus notifies listeners only on a real change. destroy
 * unregisters the receiver, so it belongs after prepare.
 */
package com.draberia.cordova.plugins.radioportal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

class NetworkUtils {

    public interface Listener {
        void onNetworkChange(NetworkStatus networkStatus);
    }

    public enum NetworkStatus {
        Disconnected,
        Metered,
        Unmetered;

        public boolean isConnected() {
            return this != Disconnected;
        }
    }

    private final Context context;
    private final ConnectivityManager connectivityManager;
    private final BroadcastReceiver receiver;
    /**
     * Starts as Disconnected, so getNetworkStatus reports no connection until prepare has sampled
     * the real state.
     */
    private NetworkStatus networkStatus = NetworkStatus.Disconnected;
    private Set<Listener> listeners = new HashSet<>();

    public NetworkUtils(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkInfo();
            }
        };
    }

    /**
     * A null active network, or one that is not connected, maps to Disconnected; otherwise the
     * metered flag picks Metered or Unmetered.
     */
    private void onNetworkInfo() {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkStatus newNetworkStatus = NetworkStatus.Disconnected;
        if (networkInfo != null && networkInfo.isConnected()) {
            newNetworkStatus = connectivityManager.isActiveNetworkMetered() ? NetworkStatus.Metered : NetworkStatus.Unmetered;
        }
        setNetworkStatus(newNetworkStatus);
    }

    private void setNetworkStatus(NetworkStatus networkStatus) {
        // Repeated broadcasts that leave the status unchanged are dropped, so listeners only see
        // transitions.
        if (networkStatus == this.networkStatus) {
            return;
        }

        this.networkStatus = networkStatus;
        for (Listener listener : this.listeners) {
            listener.onNetworkChange(networkStatus);
        }
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void destroy() {
        this.context.unregisterReceiver(receiver);
    }

    public NetworkStatus getNetworkStatus() {
        return this.networkStatus;
    }

    public void prepare() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);

        // Sampling right after registering sets the initial status without waiting for the first
        // broadcast.
        onNetworkInfo();
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }
}
