/*
 * Runs the app's home map screen. It asks for location and camera permission, connects a Google
 * API client for fused location updates, and shows the user's position and nearby sellers on a
 * Google map. Each fix goes through updateLocation, which moves the user's marker and, when the
 * fix is far enough from the last query point, posts the position to the seller API. The reply's
 * sellers replace the previous markers in updateSeller, and tapping one posts a stock query. The
 * activity forwards its lifecycle to the map view, turns scanned QR results into a box id for
 * borrowing, and needs two back presses within two seconds to quit.
 */
package com.zh.sdx.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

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
import com.squareup.okhttp.Request;
import com.wxh.zxinglibrary.android.CaptureActivity;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.apiUtil.LoginUtil;
import com.zh.sdx.dialog.PushMessageDialog;
import com.zh.sdx.firbase.CloudMessage;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetSellerRequest;
import com.zh.sdx.net.bean.requst.GetSellerStockRequest;
import com.zh.sdx.net.bean.response.GetSellerResponse;
import com.zh.sdx.net.bean.response.GetSellerStockResponose;
import com.zh.sdx.net.bean.response.HelpListResponse;
import com.zh.sdx.uiPlugin.RoundImageViewNoBorder;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.NumberUtil;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own map-ready, marker-click and API-client callbacks, so the listeners registered
 * in onMapReady and requestLocation all call back into this instance.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    public static final String MAIN_TAG = "TAG_LOG";
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * Request code passed to the scanner in onClick and matched in onActivityResult. It is public,
     * static and not final, so other code can read or change it.
     */
    public static int REQUEST_CODE_SCAN = 111;
    /**
     * Null until the first fix that reaches a ready map. After that the same marker is only moved.
     */
    private Marker markerMyLocation;
    /**
     * Code for the combined location and camera permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUESTCODE = 6001;

    /**
     * Message code the handler receives two seconds after the first back press, to reset isExit.
     */
    private static final int EXIT_CODE = 118;
    /**
     * Static handle to the live screen. initView sets it and finish clears it.
     */
    public static MainActivity mainActivity;
    private RoundImageViewNoBorder user;
    /**
     * Stays null until the first fix reaches the else-free branch of updateLocation, so its
     * null-ness tells whether any seller query was made.
     */
    public GetSellerRequest getSellerRequest;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Kept so releaseLocation can unregister this exact callback from the client.
     */
    private LocationCallback mLocationCallback;
    private Location mLastLocation;
    /**
     * Reset by requestLocation and set once the camera has moved, so each new client recenters
     * once.
     */
    private boolean locationInited = false;
    /**
     * Where the last seller query was made. Each fix is measured from here.
     */
    private LatLng sellerLatLng;
    /**
     * Markers of the latest seller reply, kept so the next reply can remove them.
     */
    private List<Marker> sellerMarkers = new ArrayList<>();
    /**
     * Filled by initData's customer service reply. Stays null until then, or if that call fails.
     */
    public static HelpListResponse helpListResponse;

    /**
     * True during the two seconds after a first back press. During that window a second press
     * quits.
     */
    private boolean isExit = false;
    /**
     * Bound to the main looper, so the delayed reset runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == EXIT_CODE) {
                isExit = false;
            }
        }

    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initializes the Maps SDK so BitmapDescriptorFactory can build the marker icons used in
        // updateLocation and updateSeller.
        MapsInitializer.initialize(getApplicationContext());
        // Until this runs mGoogleMap is null. Any fix before then makes updateLocation throw
        // inside its try, so it neither moves the camera nor queries sellers, and locationInited
        // stays false.
        mGoogleMap = googleMap;
        mGoogleMap.setOnMarkerClickListener(this);
    }

    private void checkPermission() {
        try {
            // If either permission is missing, both are requested together. The answer arrives
            // later in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, REQUESTCODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        try {
            // Can be null when the provider has no cached fix. In that case the first position
            // comes from the update callback instead.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                Log.d(MAIN_TAG, "mLastLocation  getLatitude==" + mLastLocation.getLatitude() + "   " + mLastLocation.getLongitude());
                updateLocation(false);
            }
            mLocationRequest = LocationRequest.create();
            // Updates every 10 s at most every 3 s, at balanced power accuracy.
            mLocationRequest.setInterval(10000);//10 seconds, in milliseconds
            mLocationRequest.setFastestInterval(3000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // The callback is stored in mLocationCallback as it is registered, so releaseLocation
            // can remove it. Its results are delivered on the main looper.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    Location location = locationResult.getLastLocation();
                    if (location == null) return;
                    mLastLocation = location;
                    updateLocation(false);
                }
            }, Looper.getMainLooper());

        } catch (SecurityException securityException) {

        } catch (Exception e) {
            Log.d(MAIN_TAG, "onConnected err=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Recenters the camera only on the first fix after requestLocation() that finds the map ready,
     * or when recenter is true (the position button). Later fixes just move the marker, so the
     * user's panning is not undone.
     */
    private void updateLocation(boolean recenter) {
        try {
            // Zoom 15, tilt 0, bearing 0, centered on the latest fix.
            CameraPosition cameraPosition = new CameraPosition(
                    new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()),
                    15, 0, 0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            if (!locationInited || recenter) {
                mGoogleMap.moveCamera(cameraUpdate);
                locationInited = true;
            }

            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            if (markerMyLocation == null)
                markerMyLocation = mGoogleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.core)));
            else
                markerMyLocation.setPosition(latLng);
            // First fix of this screen: the request takes this point and always falls through to a
            // query.
            if (getSellerRequest == null) {
                getSellerRequest = new GetSellerRequest();
                getSellerRequest.latitude = mLastLocation.getLatitude();
                getSellerRequest.longitude = mLastLocation.getLongitude();
            } else {
                // The request point follows every fix, while the distance is measured from the
                // point of the last seller query, so slow steps add up.
                double length = NumberUtil.getDistance(mLastLocation.getLongitude(), mLastLocation.getLatitude(), sellerLatLng.longitude, sellerLatLng.latitude);
                getSellerRequest.latitude = mLastLocation.getLatitude();
                getSellerRequest.longitude = mLastLocation.getLongitude();
                // A result of 100 or less from NumberUtil.getDistance skips the seller query. Only
                // the very first fix always queries.
                if (length <= 100)
                    return;
            }
            // The query point moves only when a query is actually sent. For example, ten fixes of
            // 20 each from here add up, and the query fires once the total passes 100.
            sellerLatLng = latLng;
            getSeller();
        } catch (Exception e) {
            // Also catches the null map before onMapReady and a null mLastLocation when the
            // position button is pressed before any fix.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            Log.d(MAIN_TAG, "onConnected err=" + connectionResult.getErrorMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        try {
            Log.d(MAIN_TAG, "onConnectionSuspended=" + i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(MAIN_TAG, "Environment.getExternalStorageDirectory()==" + Environment.getExternalStorageDirectory().getAbsolutePath());
        setContentView(R.layout.activity_main);
        // The permission request is asynchronous, so reLoad below runs at once anyway. If
        // permissions are missing, its location calls fail until the grant runs reLoad again.
        checkPermission();
        reLoad();
        // Sends this device's messaging token to the server at every creation of the screen.
        CloudMessage.fetchTokenToUpload();
    }

    /**
     * Called from onCreate and again after a permission grant. A second run repeats the map view
     * setup and replaces the location client.
     */
    private void reLoad() {
        initView();
        requestLocation();
        initData();
    }

    private void initView() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_main);
        user = findViewById(R.id.user);
        // Only the user view gets its listener here. onClick also handles ids that are not wired
        // in this code.
        user.setOnClickListener(this::onClick);
        mMapView = findViewById(R.id.map);
        // The map view is created with no saved state, so the bundle written in
        // onSaveInstanceState is not read back here.
        mMapView.onCreate(null);
        mMapView.getMapAsync(this);
        mainActivity = this;
    }


    private void setMapLocation() {
    }

    private void requestLocation() {
        // Clears the flag first, so the first fix of the new client recenters the camera.
        locationInited = false;
        // Stops the previous client before the field is overwritten. Otherwise its updates would
        // keep coming with no way to remove them.
        releaseLocation();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
        Log.d(MainActivity.MAIN_TAG, "requestLocation");
    }

    /**
     * Stops the updates of the current client and disconnects it, before it is replaced or the
     * screen is destroyed.
     */
    private void releaseLocation() {
        if (mLocationCallback != null) {
            // Updates are removed while the client is still connected, so this must come before
            // disconnect.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationCallback);
            mLocationCallback = null;
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    private void initData() {
        // Loads the customer service list at startup into the static field, so other screens can
        // read it without their own request.
        ApiUrlUtIL.getCustomerService(this, new ApiCallback<HelpListResponse>() {
            @Override
            public void onError(int status, String msg) {
                Log.d(MainActivity.MAIN_TAG, "getCustomerService fail=" + msg);
            }

            @Override
            public void onResponse(HelpListResponse response) {
                MainActivity.helpListResponse = response;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE: {
                // Only the first result, the location permission, is checked. A refused camera
                // permission still reloads the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    reLoad();
                } else {
                    Toast.makeText(this, "please check the permissions", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }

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
        // Marks the app as in the foreground, then shows any stored push text and refreshes the
        // user info.
        MyApplication.myApplication.isAlive = true;
        showPushIfNeed();
        MyApplication.myApplication.updateUserInfo();
    }

    /**
     * Shows the dialog on every resume while "push_body" holds text. The dialog's OK clears the
     * stored value.
     */
    private void showPushIfNeed() {
        String content = SharePreferencesUtil.getStringData("push_body");
        if (!TextUtils.isEmpty(content)) {
            PushMessageDialog pushMessageDialog = PushMessageDialog.newInstance(content);
            pushMessageDialog.setListener(()->{
                pushMessageDialog.dismiss();
            });
            pushMessageDialog.show(getSupportFragmentManager(),null);
        }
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
        releaseLocation();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a nested bundle if one is already there, so the map view always writes into its
        // own key.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mMapView.onSaveInstanceState(mapViewBundle);
    }

    public void onStatusUpdate(String provider, int status, String desc) {
    }

    @Override
    // 扫码封装
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the scanner that finished with OK are handled. Cancelled scans are
        // ignored silently.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    String result = data.getStringExtra("codedContent");
                    Log.d(MAIN_TAG, "RESULT========="+result);
                    String id = "";
                    // The id is the segment right after "boxid" or "scan". For example,
                    // "a/boxid/42" splits into "a", "boxid", "42", which gives id "42".
                    String[] strArray = result.split("/");
                    for(int i = 0; i < strArray.length; ++i) {
                        if(strArray[i].equals("boxid") || strArray[i].equals("scan")) {
                            // If the keyword is the last segment, i+1 is out of range. The
                            // exception is swallowed below and the failure toast is shown.
                            id = strArray[i+1];
                            break;
                        }
                    }
                    Log.d(MainActivity.MAIN_TAG,"id=="+id);
                    if (!TextUtils.isEmpty(id)) {
                        // Starts the borrow flow with the box id and returns, so the failure toast
                        // is skipped.
                        BorrowUtil.getPriceInfo(MainActivity.this, id);
                        return;
                    }
                } catch (Exception e) {

                }
                // Reached when no id was found, when the scan text was null, or when parsing threw
                // an exception.
                Toast.makeText(this, getResources().getString(R.string.toast_qr_code_data_parse_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the static handle, so other code stops reaching this screen after it finishes.
        mainActivity = null;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user: {
                // Opening the user center, the wallet or the scanner needs a login. Without one,
                // the register screen opens instead.
                if (LoginUtil.isLogined()) {
                    Intent intent = new Intent(this, UserCenterActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.id.wallet: {
                if (LoginUtil.isLogined()) {
                    Intent intent = new Intent(this, WalletActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.id.service: {
                Intent intent = new Intent(this, CustomerServiceActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.sacn_code: {
                if (LoginUtil.isLogined()) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                } else {
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.id.position: {
                try {
                    // Forces a recenter on the latest fix even after the first one. Any fresh
                    // seller query still follows the distance rule.
                    updateLocation(true);
                } catch (Exception e) {

                }
            }
            break;
            case R.id.list:
                Intent i = new Intent(this, ShopListActivity.class);
                startActivity(i);
                break;
        }
    }

    private void getSeller() {
        Log.d(MainActivity.MAIN_TAG, "API_GET_SELLER start");
        String requestUrl = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER);
        // Posts the current getSellerRequest as JSON. The reply is a list of sellers, and a null
        // list is ignored.
        OkHttpClientManager.postAsyn(requestUrl, getSellerRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<List<GetSellerResponse>>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.d(MainActivity.MAIN_TAG, "API_GET_SELLER e ==" + e.getMessage());

            }

            @Override
            public void onResponse(List<GetSellerResponse> response) {
                Log.d(MainActivity.MAIN_TAG, "API_GET_SELLER response");
                if (response != null) {
                    Log.d(MainActivity.MAIN_TAG, "API_GET_SELLER response ==" + new Gson().toJson(response));
                    updateSeller(response);
                }
            }
        });
    }

    /**
     * The markers of the previous response are removed before this one's are added. Each marker
     * carries its seller as the tag read in onMarkerClick.
     */
    private void updateSeller(List<GetSellerResponse> list) {
        try {
            // Clears the old markers first. Because of this, a reply that lists fewer sellers
            // leaves no stale pins on the map.
            for (Marker old : sellerMarkers) {
                old.remove();
            }
            sellerMarkers.clear();
            for (int i = 0; i < list.size(); ++i) {
                GetSellerResponse item = list.get(i);
                LatLng latLng = new LatLng(item.latitude, item.longitude);
                // Each marker shows the seller's name as title and address as snippet in the
                // default info window.
                Marker m = mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(item.name).snippet(item.addr).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon)));
                m.setTag(item);
                sellerMarkers.add(m);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        GetSellerResponse getSellerResponse = null;
        try {
            // The user's own marker has no tag, so it yields null and makes no request.
            getSellerResponse = (GetSellerResponse) marker.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getSellerResponse != null) {
            Log.d(MainActivity.MAIN_TAG, "getSellerResponse ==" + new Gson().toJson(getSellerResponse));
            getSellerInfo(getSellerResponse);
        }
        // Returning false keeps the map's default behavior: it centers on the marker and opens its
        // info window.
        return false;
    }

    private void getSellerInfo(GetSellerResponse getSellerResponse) {
        Log.d(MainActivity.MAIN_TAG, "API_GET_SELLER_STOCK start");
        // Queries stock by the tapped seller's id. The reply is only logged.
        GetSellerStockRequest getSellerStockRequest = new GetSellerStockRequest(getSellerResponse.id);
        String requestUrl = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_STOCK);
        OkHttpClientManager.postAsyn(requestUrl, getSellerStockRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.d(MainActivity.MAIN_TAG, "API_GET_SELLER_STOCK e ==" + e.getMessage());

            }

            @Override
            public void onResponse(GetSellerStockResponose response) {
                Log.d(MainActivity.MAIN_TAG, "API_GET_SELLER_STOCK response");
                if (response != null) {
                    Log.d(MainActivity.MAIN_TAG, "API_GET_SELLER_STOCK response ==" + new Gson().toJson(response));

                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the screen never closes through the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        try {
            // A first press only shows the tip and arms isExit for 2000 ms. A second press within
            // that time finishes the screen and ends the process.
            if (!isExit) {
                isExit = true;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_exit_tip), Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(EXIT_CODE, 2000);
            } else {
                finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
