/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions have no
 * ExoPlayerFactory or ExtractorMediaSource: a factory of media container extractors.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
