/*
 * Shows a list of places on a Google map, centred on the selected one, with a button that opens a
 * route to it in the Google Maps app. The place list and selected index come from newInstance or,
 * after the fragment is recreated, from its argument bundle. onViewCreated asks the child
 * SupportMapFragment for its map, and when it arrives setupMap draws a marker for each place whose
 * coordinates are known. If the selected place has latitude -1, a background task geocodes every
 * place by street and city and then redraws the markers on the UI thread.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.model.ColorSchema;
import cz.nordevio.adamviewer.model.Place;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.util.AdamLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends BaseFragment implements LocationListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, OnMapReadyCallback {

    public static String TAG = MapFragment.class.getSimpleName();
    /**
     * Argument keys for the place list and the selected index; the list is stored with
     * putSerializable, so newInstance casts it to Serializable.
     */
    private final static String BRANCHES_KEY = "branches";
    private final static String SELECTED_KEY = "selected";
    /**
     * Held statically, so one inflated view is shared by every instance of the class; onCreateView
     * sets it to null when the selected place has no street.
     */
    private static View rootView;

    private LocationManager locationManager;
    private List<Place> places;
    /**
     * Index into places; starts at 0, is set from newInstance or the arguments, and is changed by
     * marker taps, which the navigation button then reads.
     */
    private int selectedBranch = 0;

    private GoogleMap mMap;
    private MyAsyncTask mTask;
    private Button navButton;

    /**
     * Passed to requestLocationUpdates as the minimum time in milliseconds and the minimum
     * distance in metres between updates.
     */
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;

    /**
     * Sets the fields directly and also writes them to the arguments, so the fragment still works
     * when the system recreates it from the bundle alone; selectedPlace must be a valid index into
     * places.
     */
    public static MapFragment newInstance(List<Place> places, int selectedPlace) {
        MapFragment myFragment = new MapFragment();
        myFragment.selectedBranch = selectedPlace;
        myFragment.places = places;
        Bundle args = new Bundle();
        args.putSerializable(BRANCHES_KEY, (Serializable) places);
        args.putInt(SELECTED_KEY, selectedPlace);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Selects the first place, so places must not be empty.
     */
    public static MapFragment newInstance(List<Place> places) {
        return newInstance(places, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (places == null) {
            // The fields are null only when the fragment was not built by newInstance, such as
            // after recreation, so both values are restored from the argument bundle.
            Bundle args = getArguments();
            this.places = (List) args.getSerializable(BRANCHES_KEY);
            this.selectedBranch = args.getInt(SELECTED_KEY);
        }
        Place selected = places.get(selectedBranch);

        // A place with an empty street has no address to show: the method returns a null view and
        // shows a dialog titled with the localized other_maps_no_location text.
        if (selected.getStreet().isEmpty()) {
            rootView = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_maps_no_location"));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Pressing ok removes this fragment and shows the action bar again; the cast
                    // requires the host to be MainActivity.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(MapFragment.this).commit();
                    MainActivity activity = (MainActivity) getActivity();
                    activity.getSupportActionBar().show();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Detaches the view kept from an earlier call from its old parent and rebinds the
            // navigation button on it before a fresh layout is inflated.
            if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();

                if (parent != null) {
                    parent.removeView(rootView);
                }
                loadGoogleMap();
            }

            // An InflateException is swallowed, and rootView then keeps its previous value, which
            // is what gets returned.
            try {
                rootView = inflater.inflate(R.layout.map_view_layout, container, false);
                loadGoogleMap();
            } catch (InflateException ex) {
            }
        }


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMapIfNeeded();
        // a place given by its address only is looked up first
        if (places.get(selectedBranch).getLat() == -1) {
            // The task geocodes every place in the list, not just the selected one, and
            // onPostExecute redraws the markers with the new coordinates.
            mTask = new MyAsyncTask();
            mTask.execute();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stops all updates for this listener after the first fix arrives.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which maps to
     * false; the fragment must be attached for getActivity to work.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * rootView must be non-null and contain btn_navigation; bringToFront keeps the button drawn
     * above the map.
     */
    public void loadGoogleMap() {
        navButton = (Button) rootView.findViewById(R.id.btn_navigation);
        navButton.bringToFront();
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedBranch is read at tap time, so after a marker tap the route goes to the
                // tapped place. Locale.ENGLISH keeps a dot as the decimal separator; for lat
                // 50.087, lon 14.421, %f yields daddr=50.087000,14.421000.
                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", places.get(selectedBranch).getLat(),places.get(selectedBranch).getLon());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // The explicit class name sends the intent only to the Google Maps activity, so
                // startActivity throws ActivityNotFoundException when that app is absent.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });
    }

    /**
     * Acts only while mMap is null and the child SupportMapFragment with id map exists;
     * getMapAsync delivers the map later on the main thread.
     */
    private void setupMapIfNeeded() {
        if (mMap == null) {
            if (getChildFragmentManager() == null) {
                return;
            }
            if (getChildFragmentManager().findFragmentById(R.id.map) != null) {
                ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Display settings are applied before the map is stored and the markers
                        // are drawn.
                        MapFragment.this.onMapReady(googleMap);
                        mMap = googleMap;
                        setupMap();
                    }
                });
                if(isGoogleMapsInstalled()) {
                    if (mMap != null) {
                        setupMap();
                    }
                } else {
                    // Shown when the Google Maps app is missing; it is not cancelable, so only its
                    // Install button closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Install Google Maps");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Install", getGoogleMapsListener());
                            AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * The marker icon is decoded from ic_marker_branch, and on Honeycomb and later the bitmap is
     * decoded as mutable.
     */
    private void setupMap () {
        ColorSchema colorSchema = App.getInstance().getMobileApps().getConfig().getColorSchema();
        int c = colorSchema.getBgPrimaryInt();

        Bitmap b;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            b = BitmapFactory.decodeResource(App.getInstance().getResources(),R.drawable.ic_marker_branch);
        }else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            b = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_marker_branch, options);

        }
        // Places whose latitude is still -1 get no marker; every other place gets one titled with
        // its name.
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).getLat() != -1) {
                LatLng pos = new LatLng(places.get(i).getLat(), places.get(i).getLon());
                String name = places.get(i).getName();

                BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(b);

                MarkerOptions markerOptions = new MarkerOptions().position(pos).title(name).icon(bmd);

                mMap.addMarker(markerOptions);
            }
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The tapped marker is matched back to its place by title, so if two places
                    // share a name the last match wins. Returning false keeps the default marker
                    // behaviour of showing the info window and moving the camera.
                    for (int i = 0; i < places.size(); i++) {
                        if (places.get(i).getName().equals(marker.getTitle())) {
                            selectedBranch = i;
                        }
                    }
                    return false;
                }
            });

            LatLng start = new LatLng(places.get(selectedBranch).getLat(), places.get(selectedBranch).getLon());
            // Zoom level 12 on the selected place.
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(start, 12);
            mMap.animateCamera(center);

            // Updates come from the network provider; without location permission the
            // SecurityException is printed and the map still works.
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
    }

    /**
     * Runs off the main thread and writes coordinates into the shared places list, which
     * onPostExecute then reads on the UI thread.
     */
    private class MyAsyncTask extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... params) {
            for (int i = 0; i < places.size(); i++) {
                // Street and city are joined with + and their spaces replaced, so Main St 5 and
                // Prague become Main+St+5+Prague, appended to the geocode_url resource; no other
                // characters are escaped.
                String addressStr = (places.get(i).getStreet() + "+" + places.get(i).getCity()).replace(" ", "+");
                String url_select = App.getInstance().getString(R.string.geocode_url) + addressStr;

                AdamLog.i("test", addressStr);
                AdamLog.i("test", url_select);

                try {
                    URL urlReq = new URL(url_select);
                    HttpURLConnection connection = (HttpURLConnection) urlReq.openConnection();

                    // Each request waits at most 15 seconds to connect and 15 seconds to read.
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setDoOutput(false);

                    String response = new String();
                    // A non-200 status gives an empty response, which JSONObject rejects with a
                    // JSONException, so that place keeps its old coordinates.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                    } else {
                        response = "";
                    }
                    Log.d("test", "branches res " + places.size());
                    Log.d("test", "branches res " + response.length());

                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject = new JSONObject(response.toString());

                        // Only the first entry of results is used, read from
                        // results[0].geometry.location; an empty array throws JSONException and
                        // the place stays at latitude -1.
                        for (int f = 0; f < 1; f++) {
                            places.get(i).setLat(((JSONArray) jsonObject.get("results")).getJSONObject(f).getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                            places.get(i).setLon(((JSONArray) jsonObject.get("results")).getJSONObject(f).getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The fragment may have been detached while the task ran, in which case nothing is
            // drawn.
            if (getActivity() == null) {
                return;
            }
            // Redraws the markers if the map has already arrived; setupMapIfNeeded still requests
            // the map when it has not.
            if (mMap != null) {
                setupMap();
            }
            setupMapIfNeeded();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Hybrid map with traffic, indoor and building layers and zoom buttons; the my-location
        // layer needs location permission, and without it the SecurityException is printed and the
        // remaining settings are still applied.
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
    }
}
