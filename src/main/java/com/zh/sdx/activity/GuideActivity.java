/*
 * Shows a map with a location marker and a seller marker. onCreate starts both the MapView and a
 * GoogleApiClient connection. onMapReady places the location marker at the coordinates held in
 * MainActivity.mainActivity.getSellerRequest and adds the seller marker from the intent extra.
 * onConnected takes the last known fix and subscribes to fused location updates that move the same
 * marker. Both paths share markerMyLocation and locationInited, so whichever reaches a ready map
 * first creates the marker and moves the camera. The MapView receives the activity's lifecycle
 * calls, and onDestroy removes the update callback and disconnects.
 */
package com.zh.sdx.activity;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.zh.sdx.R;
import com.zh.sdx.net.bean.response.GetSellerResponse;

public class GuideActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private GoogleMap mGoogleMap;
    /**
     * Intent extra key. Its value is read as a Serializable GetSellerResponse for the seller
     * marker.
     */
    public static final String TAG_SELLER_INFO = "TAG_SELLER_INFO";
    private MapView mMapView;
    private GoogleApiClient mGoogleApiClient;
    /**
     * One marker serves both the starting position from initData and later device fixes. It is
     * never replaced, only moved.
     */
    private Marker markerMyLocation;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    /**
     * Makes sure the camera is moved only once, by whichever of initData or updateLocation first
     * finds the map ready. Later fixes only move the marker.
     */
    private boolean locationInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        requestLocation();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getString(R.string.lable_my_path));

        mMapView = findViewById(R.id.map);
        // Passing null starts the map view without saved state. getMapAsync then delivers
        // onMapReady to this activity.
        mMapView.onCreate(null);
        mMapView.getMapAsync(GuideActivity.this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initializes the Maps classes before initData uses BitmapDescriptorFactory.
        MapsInitializer.initialize(getApplicationContext());
        mGoogleMap = googleMap;
        mGoogleMap.setOnMarkerClickListener(this);
        initData();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            Log.d("TAG_LOG", "onConnected err=" + connectionResult.getErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        try {
            Log.d("TAG_LOG", "onConnectionSuspended=" + cause);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // The last known fix may be null when the device has none yet. In that case only the
            // subscription below can move the marker.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                Log.d("TAG_LOG", "mLastLocation  getLatitude==" + mLastLocation.getLatitude() + "   " + mLastLocation.getLongitude());
                // If this runs before onMapReady, mGoogleMap is still null. The exception is
                // caught inside updateLocation and locationInited stays false, so the camera can
                // still be moved later.
                updateLocation();
            }
            mLocationRequest = LocationRequest.create();
            // Asks for a fix about every 10 s, accepts them as often as every 3 s, and uses
            // balanced power accuracy.
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(3000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // The callback is kept in a field so onDestroy can unregister it. The main looper
            // makes updateLocation run on the UI thread.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        mLastLocation = location;
                        updateLocation();
                    }
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // location permission not granted
        } catch (Exception e) {
            Log.d("TAG_LOG", "onConnected err=" + e.getMessage());
            e.printStackTrace();
        } catch (Throwable e) {
        }
    }

    private void updateLocation() {
        try {
            // Zoom 15, with tilt and bearing 0, centred on the latest fix.
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 15f, 0f, 0f));

            if (!locationInited) {
                mGoogleMap.moveCamera(update);
                locationInited = true;
            }
            LatLng center = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            if (null == markerMyLocation) {
                markerMyLocation = mGoogleMap.addMarker(new MarkerOptions()
                        .position(center)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.core)));
            } else {
                markerMyLocation.setPosition(center);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        try {
            // Any exception here, such as a null request object, skips the starting marker and
            // camera move on this path.
            LatLng center = new LatLng(MainActivity.mainActivity.getSellerRequest.latitude, MainActivity.mainActivity.getSellerRequest.longitude);
            if (null == markerMyLocation) {
                markerMyLocation = mGoogleMap.addMarker(new MarkerOptions()
                        .position(center)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.core)));
            } else {
                markerMyLocation.setPosition(center);
            }
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(MainActivity.mainActivity.getSellerRequest.latitude, MainActivity.mainActivity.getSellerRequest.longitude), 15f, 0f, 0f));
            if (!locationInited) {
                locationInited = true;
                mGoogleMap.moveCamera(update);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A separate try, so a missing or mistyped extra does not undo the location marker placed
        // above.
        try {
            GetSellerResponse sellerInfo = (GetSellerResponse)getIntent().getSerializableExtra(TAG_SELLER_INFO);
            LatLng center = new LatLng(sellerInfo.latitude, sellerInfo.longitude);
            MarkerOptions markerOptions = new MarkerOptions().position(center)
                    .title(sellerInfo.name).snippet(sellerInfo.addr)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon));
            Marker marker = mGoogleMap.addMarker(markerOptions);
            // The tag lets onMarkerClick read the seller back. The location marker has no tag, so
            // its clicks yield null.
            marker.setTag(sellerInfo);
        } catch (Exception e) {
            Log.d("TAG_LOG", "GetSellerResponse err=" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void requestLocation() {
        // Cleared before connecting so the first usable fix or map position moves the camera.
        locationInited = false;
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
        Log.d("TAG_LOG", "requestLocation");
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The callback is set only if onConnected reached requestLocationUpdates, so nothing is
        // removed when the connection never succeeded.
        if (mLocationCallback != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationCallback);
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        GetSellerResponse getSellerResponse = null;
        try {
            getSellerResponse = (GetSellerResponse) marker.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getSellerResponse != null) {
            Log.d("TAG_LOG", "getSellerResponse ==" + new Gson().toJson(getSellerResponse));
        }
        // Returning false keeps the map's default click behaviour, such as opening the info window
        // with the seller's name and address.
        return false;
    }

    /**
     * Only the back arrow is handled. Other ids fall through with no effect.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.arrow_finish:
                finish();
                break;
        }
    }
}
