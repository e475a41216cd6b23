package com.draberia.cordova.plugins.radioportal;

public final class PodcastListenerNotifier {
  public static void notifyProgress(final PodcastManager.Listener listener, final int position) {
    listener.onPodcastLoaded(position);
  }

  public static void notifyStopped(final PodcastManager.Listener listener, final int position) {
    listener.onPodcastLoadingFailed(position);
  }

  public static void notifyEpisodeChanged(final PodcastManager.Listener listener, final int previousPosition, final PodcastManager.Episode episode) {
    listener.onPodcastPrepared(previousPosition, episode);
  }
}
