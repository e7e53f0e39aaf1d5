/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment
 * (com.google.android.youtube.player), which no registry serves. It initialises when the fragment
 * starts and hands its listener a player that keeps what is loaded (a video or a playlist), whether
 * it plays and where, and reports that to the player's listeners; an id that is not a YouTube id (letters,
 * digits, '-' and '_') is reported as not playable. Nothing is shown or streamed.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private String developerKey;
    private YouTubePlayer.OnInitializedListener onInitializedListener;
    private Player player;

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        this.onInitializedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (player == null && onInitializedListener != null) {
            if (developerKey == null || developerKey.isEmpty()) {
                onInitializedListener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                return;
            }
            player = new Player();
            onInitializedListener.onInitializationSuccess(this, player, false);
        }
    }

    /** The player handed out, or null before it is initialised. */
    public Player getPlayer() {
        return player;
    }

    public static class Player implements YouTubePlayer {

        private PlayerStyle style = PlayerStyle.DEFAULT;
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private String playlistId;
        private boolean playing;
        private int positionMillis;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            this.playlistId = null;
            load(videoId);
        }

        @Override
        public void loadPlaylist(String playlistId) {
            this.playlistId = playlistId;
            this.videoId = null;
            load(playlistId);
        }

        private void load(String id) {
            playing = false;
            positionMillis = 0;
            if (!id.matches("[\\w-]+")) {
                if (stateListener != null) {
                    stateListener.onError(ErrorReason.NOT_PLAYABLE);
                }
                return;
            }
            if (stateListener != null) {
                stateListener.onLoading();
                // The real player's onLoaded receives a video id; for a playlist this stub passes
                // the playlist id itself.
                stateListener.onLoaded(id);
            }
            play();
        }

        @Override
        public void play() {
            if (playing) {
                return;
            }
            playing = true;
            if (stateListener != null) {
                stateListener.onVideoStarted();
            }
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        public String getVideoId() {
            return videoId;
        }

        public String getPlaylistId() {
            return playlistId;
        }

        public int getPositionMillis() {
            return positionMillis;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void seekToMillis(int milliSeconds) {
            // The position stays where it is set: unlike the real player, playback never moves it
            // forward.
            positionMillis = milliSeconds;
            if (playbackListener != null) {
                playbackListener.onSeekTo(milliSeconds);
            }
        }
    }
}
