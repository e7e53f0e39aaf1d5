/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions have no
 * ExoPlayerFactory or ExtractorMediaSource: a media source a player plays.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
