/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions have no
 * ExoPlayerFactory or ExtractorMediaSource: an estimate of the bandwidth.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
