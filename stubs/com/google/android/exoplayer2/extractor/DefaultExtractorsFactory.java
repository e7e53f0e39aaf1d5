/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions have no
 * ExoPlayerFactory or ExtractorMediaSource: the default extractors.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
