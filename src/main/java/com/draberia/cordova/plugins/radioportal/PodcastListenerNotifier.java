/*
 * Static helpers that pass a podcast id, plus the episode for the prepared case, unchanged to a
 * PodcastManager.Listener, calling it synchronously on the caller's thread.
 */
package com.draberia.cordova.plugins.radioportal;

public final class PodcastListenerNotifier {
  public static void notifyLoaded(final PodcastManager.Listener listener, final int podcastId) {
    listener.onPodcastLoaded(podcastId);
  }

  public static void notifyLoadingFailed(final PodcastManager.Listener listener, final int podcastId) {
    listener.onPodcastLoadingFailed(podcastId);
  }

  public static void notifyPrepared(final PodcastManager.Listener listener, final int podcastId, final PodcastManager.Episode episode) {
    listener.onPodcastPrepared(podcastId, episode);
  }
}
