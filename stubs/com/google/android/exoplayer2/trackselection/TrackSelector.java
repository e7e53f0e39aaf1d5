/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions have no
 * ExoPlayerFactory or ExtractorMediaSource: picks the tracks a player renders.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
