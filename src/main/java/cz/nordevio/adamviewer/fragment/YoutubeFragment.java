/*
 * Plays a YouTube video or playlist from a link passed as an argument. onCreateView starts player
 * initialization. On success, the link is parsed for a start time, a playlist id or a video id,
 * and loading begins. The player-state listener seeks to the parsed start time once the video has
 * loaded. On a player error, the user can open the link in a browser; on an initialization
 * failure, the browser opens directly. Both paths close the hosting activity.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.YoutubeActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * fragment with youtube
 */
public class YoutubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

    public static final String TAG = YoutubeFragment.class.getName();

    /**
     * listener for player state change
     */
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {
            // parametrValue is set only in onInitializationSuccess before loadVideo, so it is
            // ready when this callback fires. For example, "90" becomes a seek to 90000 ms.
            if (parametrValue != null && mYouTubePlayer != null) {
                int sec = Integer.parseInt(parametrValue);
                sec *= 1000;
                mYouTubePlayer.seekToMillis(sec);
                if (!mYouTubePlayer.isPlaying()) {
                    mYouTubePlayer.play();
                }
            }
        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {

        }

        /**
         * on error during try to load video
         *
         * @param errorReason youtube error message
         */
        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

            // Both buttons finish the hosting activity; "Yes" first opens the raw argument link
            // with ACTION_VIEW.
            new AlertDialog.Builder(getContext())
                    .setMessage("Youtube error. Do you want to show it in web browser?")
                    .setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString(YoutubeActivity.YOUTUBE_LINKY_KEY)));
                            getActivity().startActivity(browserIntent);
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .show();


        }
    };

    /**
     * listener for playback event ( start / stop / buffering )
     */
    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        // Every playback callback is empty; the listener is registered but does nothing with these
        // events.
        @Override
        public void onPlaying() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onBuffering(boolean b) {

        }

        @Override
        public void onSeekTo(int i) {

        }
    };


    /**
     * The link is stored under YOUTUBE_LINKY_KEY, which the initialization and error paths read
     * back.
     */
    public static YoutubeFragment newInstance( String urlLinkOnYouTube ) {

        YoutubeFragment youtubeInArticleFragment = new YoutubeFragment();

        Bundle b = new Bundle();
        b.putString( YoutubeActivity.YOUTUBE_LINKY_KEY, urlLinkOnYouTube );
        youtubeInArticleFragment.setArguments( b );

        return youtubeInArticleFragment;
    }

    /**
     * start time in seconds taken from the time_continue parameter
     */
    private String parametrValue = null;


    /**
     * Stays null until initialization succeeds, which is why onLoaded checks it.
     */
    private YouTubePlayer mYouTubePlayer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialization runs asynchronously; the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        initialize(getString(R.string.sender_gcm_key), this);

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

        mYouTubePlayer = youTubePlayer;
        mYouTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        mYouTubePlayer.setPlayerStateChangeListener(playerStateChangeListener);
        mYouTubePlayer.setPlaybackEventListener(playbackEventListener);
        // The lookbehind takes the text after "watch?v=", "/videos/" or "embed/" up to the first
        // '#', '&' or '?'; for example, "watch?v=abc&t=1" yields "abc".
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        String id = getArguments().getString(YoutubeActivity.YOUTUBE_LINKY_KEY);
        // The start-time check comes first, so a link that has both time_continue and list= plays
        // a single video, not the playlist.
        if (id.contains("time_continue=")) {
            // With "time_continue=30&v=abc", the value is "30", and stripping "time_continue=30&"
            // leaves "v=abc" directly after "watch?" for the pattern.
            parametrValue = Uri.parse(id).getQueryParameter("time_continue");
            // strip the start time so the video id pattern can match
            id = id.replace("time_continue=" + parametrValue + "&", "");
        } else if (id.contains("list=")) {
            // A restored player skips playlist loading and falls through to the video-id parsing
            // below, where loading is also skipped.
            if (!wasRestored) {
                // Takes the text after the last "list=" up to the next '&'; for example,
                // "list=PL1&index=2" gives "PL1".
                id = id.substring(id.lastIndexOf("list=") + 5).split("&")[0];
                mYouTubePlayer.loadPlaylist(id);
                return;
            }

        }
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(id);
        if (matcher.find()) {
            id = matcher.group();
        } else {
            // When nothing matches, the whole argument is used as the id, so a bare video id also
            // works.
            id = getArguments().getString(YoutubeActivity.YOUTUBE_LINKY_KEY);
        }

        // A restored player keeps its loaded video and position, so the video is loaded only on a
        // fresh initialization.
        if (!wasRestored) {
            mYouTubePlayer.loadVideo(id);
        }

    }

    /**
     * called when some error during initialization
     *
     * @param provider
     * @param youTubeInitializationResult
     */

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Falls back to the browser with the original link and closes the hosting activity.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString(YoutubeActivity.YOUTUBE_LINKY_KEY)));
        getActivity().startActivity(browserIntent);
        getActivity().finish();

    }

}
