/*
 * Shows a splash image, the app's version name and a translated caption. If the package has a
 * drawable named custom_info_dialog, it replaces the image, and the version is prefixed with a
 * translated label and drawn in black. Otherwise, the image becomes clickable and opens a web
 * address in a viewer. That address comes from a string resource, or is a fixed one when the app
 * reports StartFrom.OK; in that case the version text also gains the resource address on its own
 * line and a font loaded from assets.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Vocabulary;

public class InfoDialogFragment extends DialogFragment {

    public static final String TAG = InfoDialogFragment.class.getSimpleName();

    /**
     * Resource name looked up at runtime with getIdentifier.
     */
    public final static String CUSTOM_INFO_DIALOG_KEY = "custom_info_dialog";
    public final static String VERSION_KEY = "other_version";
    public final static String SPLASH_CREATED_WITH_ANYWHERE_KEY = "other_splash_created_with_anywhere";

    @Bind(R.id.imageView)	ImageView splash;
    @Bind(R.id.version) TextView version;
    @Bind(R.id.anywhere_text)	TextView anywhere_text;


    public static InfoDialogFragment newInstance() {
        InfoDialogFragment dialog = new InfoDialogFragment();

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_info, container, false);
        ButterKnife.bind(this, v);

        // Same view as the bound anywhere_text field, found by id. The null check skips the
        // caption when the layout lacks it.
        TextView tv = (TextView) v.findViewById(R.id.anywhere_text);
        if(tv != null)
            tv.setText(cz.nordevio.adamviewer.model.Vocabulary.getFromPreferences(getActivity()).get(SPLASH_CREATED_WITH_ANYWHERE_KEY));

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get vocabulary
        cz.nordevio.adamviewer.model.Vocabulary vocabulary = cz.nordevio.adamviewer.model.Vocabulary.getFromPreferences(getActivity());

        // Load custom splash drawable, if present
        int customSplashId = getResources().getIdentifier(CUSTOM_INFO_DIALOG_KEY, "drawable", getActivity().getPackageName());
        // getIdentifier returns 0 when no such drawable exists, so 0 keeps the layout's default
        // image.
        if (customSplashId != 0) splash.setImageResource(customSplashId);

        // Gets the version from manifest
        try {
            version.setText(getActivity().getPackageManager().getPackageInfo(getActivity()
                    .getPackageName(), 0).versionName);
            if (customSplashId != 0) {
                // With vocabulary value "Version" and version name "1.2", this shows "Version:
                // 1.2".
                version.setText(vocabulary.get(VERSION_KEY) + ": " + version.getText().toString());
                version.setTextColor(Color.BLACK);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be found, the version line is left empty.
            version.setText("");
            e.printStackTrace();
        }

        String url = getString(R.string.url);

        // When started with StartFrom.OK, the resource address goes on a line above the version
        // and the click address is replaced.
        if (((App) getActivity().getApplication()).getStartFrom() == App.StartFrom.OK) {
            version.setText(getString(R.string.url) + "\n" + version.getText());
            Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/neuropol.ttf");
            version.setTypeface(myFont);
            url = "http://www.sample-studio.example";
        }

        // The image links to the address only when no custom splash is shown.
        if (customSplashId == 0) {
            if (url.contains("www")) {
                if (!url.contains("http:")) url = url.replace("www", "http://www");
                final String finalUrl = url;
                splash.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                        startActivity(myIntent);
                    }
                });
            }
            // After the rewrite above, a "www" address also contains "http:", so this listener
            // replaces the earlier one with the same address. An address containing neither text
            // gets no listener.
            if (url.contains("http:")) {
                final String finalUrl1 = url;
                splash.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl1));
                        startActivity(myIntent);
                    }
                });
            }
        }

    }

}
