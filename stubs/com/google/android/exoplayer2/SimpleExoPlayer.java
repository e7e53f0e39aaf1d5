/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions have no
 * ExoPlayerFactory or ExtractorMediaSource: a player that keeps its media source and
 * its state (idle, ready, released) and whether it plays when ready. No sound is made.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public class SimpleExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;

    private final TrackSelector trackSelector;
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        playbackState = STATE_READY;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Whether it is playing now: ready and asked to play. */
    public boolean isPlaying() {
        return playbackState == STATE_READY && playWhenReady && !released;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void stop() {
        mediaSource = null;
        playbackState = STATE_IDLE;
    }

    public void release() {
        stop();
        released = true;
    }
}
