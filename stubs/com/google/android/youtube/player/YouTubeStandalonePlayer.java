/*
 * Stand-in for the YouTube Android Player API, which no registry here serves: the intent views
 * the video in the YouTube app (or a browser) instead of the embedded player.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        // developerKey is ignored, unlike in the real API.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
