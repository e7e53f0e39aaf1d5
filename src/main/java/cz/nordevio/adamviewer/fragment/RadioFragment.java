/*
 * Shows the radio screen: a background image, song title and artist, a play/stop button, a volume
 * bar and a rotating banner. Once the view exists, setup either reuses cached MobileApps data or
 * requests it. onJsonDownload then wires the volume bar to the music stream, registers a settings
 * observer that keeps the bar in step with outside volume changes, starts the banner rotation and
 * asks MainActivity to play. MainActivity does the playback, and this fragment only reflects the
 * result through playRadio, stopRadio, loadRadio and updateSongInformation. ButterKnife binds the
 * views in onCreateView and unbinds them in onDestroyView, which is why later callbacks check
 * radioSeekbar and getActivity for null.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.Banner;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.service.BackgroundAudioService;

import java.util.List;

/**
 * tab, BANNER_SWITCH_TIME and the onJsonDownload/onErrorDownload callbacks come from BaseFragment.
 */
public class RadioFragment extends BaseFragment {

    public static final String TAG = RadioFragment.class.getSimpleName();

    /**
     * setupRadioBackground looks up this resource name as a drawable to get the default
     * background.
     */
    public static final String RADIO_BACKGROUND_KEY = "radio_background";
    public static final String SERVICE_KEY = "service";
    public static final String TITLE_KEY = "title";
    public static final String STOP_KEY = "stop";
    public static final String MUSIC_KEY = "music";
    public static final String STREAM_URL_KEY = "streamUrl";
    public static final String INFO_URL_KEY = "infoUrl";
    public static final String SONG_KEY = "song";
    public static final String ARTIST_KEY = "artist";
    public static final String IMG_KEY = "img";
    public static final String COLOR_KEY = "color";

    /**
     * playButton and musicLayout are found with findViewById rather than through ButterKnife, so
     * unbind does not clear them.
     */
    public ImageView playButton;
    private RelativeLayout musicLayout;
    @Bind(R.id.radio_image)
    ImageView radioImage;
    @Bind(R.id.radioSeekbar)
    SeekBar radioSeekbar;
    @Bind(R.id.artist)
    TextView artistTv;
    @Bind(R.id.song_title)
    TextView song_title;
    @Bind(R.id.titleLayout)
    LinearLayout titleLayout;
    @Bind(R.id.layout_control)
    LinearLayout radioControlLayout;
    @Bind(R.id.progress)
    public ProgressBar progress;
    @Bind(R.id.banner)
    ImageView mBannerView;

    /**
     * Index into the tab's banner list. The runnable advances it before showing a banner, so with
     * two or more banners the first one shown is at index 1.
     */
    private int bannerPosition = 0;
    /**
     * setBannerTimer creates a new handler on each call, and onPause removes bannerRunnable from
     * it to stop the rotation.
     */
    private Handler bannerHandler;
    private Runnable bannerRunnable;
    /**
     * Registered in onJsonDownload and unregistered in onDestroyView. It stays null until
     * onJsonDownload runs with a non-null tab.
     */
    private SettingsContentObserver mSettingsContentObserver;

    public RadioFragment() {
        // Required empty public constructor
    }

    /**
     * @param position Tab position
     * @return A new instance of fragment RadioFragment.
     */
    public static RadioFragment newInstance(int position) {
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        // newInstanceById stores its value under "tabId" instead, so the two factories leave
        // different argument keys.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public static RadioFragment newInstanceById(int tabID) {
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        args.putInt("tabId", tabID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so that the fragment manager adds the view to container itself.
        View view = inflater.inflate(R.layout.fragment_radio, container, false);

        // These two views are found by hand before ButterKnife.bind fills the @Bind fields from
        // the same view.
        playButton = (ImageView) view.findViewById(R.id.play);
        musicLayout = (RelativeLayout) view.findViewById(R.id.music_layout);

        //ButterKnife
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters through the same application-context content resolver that was used to
        // register the observer.
        if (mSettingsContentObserver != null) {
            getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        }
        // Sets every @Bind field back to null through the generated ViewBinder.
        ButterKnife.unbind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pending banner switch while the fragment is paused.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup may call onJsonDownload at once on this thread, so the bound views must already
        // exist, which they do after onCreateView.
        setup();
        ((MainActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onJsonDownload(MobileApps mobileApp) {
        super.onJsonDownload(mobileApp);

        // Returns early once the views are unbound, for example when a download finishes after
        // onDestroyView.
        if (radioSeekbar == null) {
            return;
        }

        // The volume bar, observer, banners and playback are set up only when the inherited tab is
        // non-null. The play button listener and the music layout are enabled either way.
        if (tab != null) {
            setupVolumeBar();

            // The Handler belongs to the calling thread, so onChange is delivered there. Observing
            // Settings.System.CONTENT_URI with descendants included fires on system setting
            // changes, which keeps the bar in step with the volume.
            mSettingsContentObserver = new SettingsContentObserver(new Handler());
            getActivity().getApplicationContext().getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true,
                    mSettingsContentObserver);

            //Setup play
            setupRadioBackground(null);
            // Starts the banner rotation, then asks MainActivity for playback.
            setBannerTimer();
            playRadio();
        }

        playButton.setOnClickListener(playButtonListener);
        musicLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorDownload(final String messageRes) {
        super.onErrorDownload(messageRes);
    }

    private void setup() {
        // Use cached data, otherwise download it
        MobileApps mobileApps = App.getInstance().getMobileApps();
        // With no cached data, AdamClient fetches it and reports back to this fragment. With
        // cached data, onJsonDownload runs straight away on this thread.
        if (mobileApps == null) {
            AdamClient.getInstance().getMobileAppsData(this);
        } else {
            onJsonDownload(mobileApps);
        }
    }

    private void setupVolumeBar() {
        final AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // The bar uses the stream's own steps: with a max of 15, positions 0 to 15 map directly to
        // volume levels.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        //Setup Max volume
        radioSeekbar.setMax(maxVolume);
        radioSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        radioSeekbar.setOnSeekBarChangeListener
                (new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // This runs for user drags and for programmatic setProgress alike, because
                        // fromUser is not checked. When the observer syncs the bar, it writes the
                        // same level back. The flag suppresses the sound and vibration a volume
                        // change may otherwise play.
                        mAudioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }

                });
    }

    private void setupRadioBackground(String imageUrl) {
        // getIdentifier returns 0 when no drawable has that name, which the productImageId > 0
        // test relies on.
        int productImageId = getResources().getIdentifier(RADIO_BACKGROUND_KEY, "drawable", getActivity().getPackageName());
        if (imageUrl != null) {
            // A remote image loads only once radioImage has a non-zero laid-out height; otherwise
            // nothing happens. A null URL falls back to the packaged drawable instead.
            if (radioImage.getHeight() > 0) {
                Picasso.with(getActivity()).load(imageUrl).into(radioImage);
            }
        } else if (productImageId > 0) {
            Picasso.with(getActivity()).load(productImageId).into(radioImage);
        }
    }

    private void setBannerTimer() {
        final List<Banner> banners = tab.getBannerList();
        if (banners != null && banners.size() > 0) {
            // Each run advances bannerPosition, wraps it to 0 past the end and reposts itself
            // after BANNER_SWITCH_TIME. With three banners it shows indices 1, 2, 0, 1 and so on.
            bannerRunnable = new Runnable() {
                public void run() {
                    bannerPosition++;
                    if (banners.size() <= bannerPosition) {
                        bannerPosition = 0;
                    }
                    switchBanner(banners.get(bannerPosition));
                    // Removing before reposting keeps at most one pending run on the handler.
                    bannerHandler.removeCallbacks(bannerRunnable);
                    bannerHandler.postDelayed(bannerRunnable, BANNER_SWITCH_TIME);
                }
            };
        } else {
            mBannerView.setVisibility(View.GONE);
        }

        // Cancels any pending run on the previous handler before a new handler replaces it, so
        // repeated downloads do not leave two rotations going.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
        bannerHandler = new Handler();
        // The first switch happens 100 ms after setup.
        bannerHandler.postDelayed(bannerRunnable, 100);
    }

    private void switchBanner(final Banner banner) {
        // The runnable can fire after the fragment is detached, and in that case nothing is
        // loaded.
        if (getActivity() != null) {
            int screenWidth = App.getInstance().getResources().getDisplayMetrics().widthPixels;
            // A URL that starts with "http" is used as is; any other value is appended to a fixed
            // banner host.
            Picasso.with(getActivity())
                    .load(banner.getUrl().startsWith("http") ? banner.getUrl() : "http://banners.example/"+banner.getUrl())
                    .into(mBannerView);
            mBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty link leaves the banner with no effect. Otherwise the link opens in
                    // whatever app handles ACTION_VIEW.
                    if (!banner.getLink().isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                        startActivity(intent);

                    }
                }
            });

        }
    }

    /**
     * Play Radio.
     */
    public void playRadio() {
        ((MainActivity) getActivity()).playRadio(new Response.Listener() {
            // The second argument tells MainActivity whether the radio tab is already playing.
            @Override
            public void onResponse(Object response) {
                // MainActivity reports the result as a Boolean. true shows the stop icon and the
                // controls, while false pops this fragment off the back stack.
                if ((Boolean) response) {
                    playButton.setImageResource(R.drawable.ic_stop);
                    radioControlLayout.setVisibility(View.VISIBLE);
                } else {
                    ((MainActivity) getActivity()).popBackstackSafe();
                }
            }
        }, ((MainActivity) getActivity()).mRadioTab.isRadioPlaying());

    }

    /**
     * Stop Radio.
     */
    public void stopRadio() {
        ((MainActivity) getActivity()).stopRadio();
        // Only the spinner and the icon are reset; radioControlLayout stays visible.
        progress.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_play);
    }

    public void updateSongInformation(String song, String artist, String img) {
        // Each non-null value is applied on its own, so a call with only an artist keeps the
        // previous song title. Any non-null value reveals titleLayout.
        if (song != null) {
            song_title.setText(song);
            titleLayout.setVisibility(View.VISIBLE);
        }
        if (artist != null) {
            artistTv.setText(artist);
            titleLayout.setVisibility(View.VISIBLE);
        }
        if (img != null) {
            // The image only appears if radioImage is already laid out, as setupRadioBackground
            // requires.
            setupRadioBackground(img);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Radio loaded: hide progress and show controls.
     */
    public void loadRadio() {
        // Replaces the loading spinner with the playback controls.
        progress.setVisibility(View.GONE);
        radioControlLayout.setVisibility(View.VISIBLE);
        BackgroundAudioService.NOTIFICATION_ID = 2013;
    }

    //OnClick Listener

    private View.OnClickListener playButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Decides between stop and play by asking MainActivity for the current state, rather
            // than tracking it here.
            if (((MainActivity) getActivity()).isRadioPlaying()) {
                stopRadio();
            } else {
                playRadio();
            }
        }
    };

    /**
     * Keeps radioSeekbar in step with the music stream volume whenever a system setting changes,
     * including volume changes made outside this screen.
     */
    public class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Skips the update when the fragment is detached or its views are unbound.
            if (getActivity() != null && radioSeekbar != null) {
                AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // setProgress triggers the seekbar listener, which writes the same level back to
                // the stream.
                radioSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    }
}
