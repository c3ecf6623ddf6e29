// Stand-in for the YouTube Android Player API: the outcome of initializing a player.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
