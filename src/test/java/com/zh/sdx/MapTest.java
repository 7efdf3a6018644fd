/*
 * Drives the map screen under Robolectric. It checks that a permission grant and a first position
 * centre the camera and place five markers, one for the device and four for the shops, and that
 * the shops are fetched again only after a large enough move. It also covers marker taps, the
 * buttons whose target depends on login, the double-back exit, and QR scans that either open a
 * station's price screen or explain in a toast why not.
 */
package com.zh.sdx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wxh.zxinglibrary.android.CaptureActivity;
import com.zh.sdx.activity.CustomerServiceActivity;
import com.zh.sdx.activity.GuideActivity;
import com.zh.sdx.activity.LauncherActivity;
import com.zh.sdx.activity.MainActivity;
import com.zh.sdx.activity.PolicyActivity;
import com.zh.sdx.activity.RegisterActivity;
import com.zh.sdx.activity.ShopListActivity;
import com.zh.sdx.activity.UserCenterActivity;
import com.zh.sdx.activity.WalletActivity;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends StationTest {

    @Test
    public void launcherAsksALoggedInUserToConfirmTheAgreement() throws Exception {
        loggedIn();
        // The flag is cleared after logging in, so the launcher sees a token with no recorded
        // agreement and must divert to the policy screen with type 3 instead of the map.
        SharePreferencesUtil.saveBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM, false);
        open(LauncherActivity.class);
        PolicyActivity policy = next(PolicyActivity.class);
        assertEquals(3, policy.getIntent().getIntExtra("TAG_POLICY_TYPE", 0));
        assertTrue(policy.findViewById(R.id.ll_confirm).isShown());
    }

    @Test
    public void mapCentresOnMeAndShowsTheShopsNearMe() {
        MainActivity main = openMain();
        // Before any grant, the screen's latest permission request must list fine location first;
        // located answers that same request later.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        MainActivity ready = located(main);
        assertEquals(LAT, camera(ready).latitude, 1e-9);
        List<Marker> markers = markers(ready);
        // The first marker is the device, at its position with no text; the other four are the
        // shops, nearest first.
        assertEquals("", markers.get(0).getText().toString());
        assertEquals(LAT, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Seaview Cafe", markers.get(1).getText().toString());
        assertEquals(5, markers.size());

        // Each step of 0.0004 degrees of latitude is about 0.0004 × 111 km ≈ 45 m, and move idles
        // 11 s first so that each step is a separate update.
        move(LAT + 0.0004, LNG);   // about 45 m
        move(LAT + 0.0008, LNG);   // about 90 m, in slow steps
        // After two steps, 90 m from where the shops were fetched, only the first request is
        // logged, so small moves do not fetch again.
        assertEquals(1, ShadowLog.getLogsForTag("TAG_LOG").stream().filter(l -> l.msg.equals("API_GET_SELLER start")).count());
        move(LAT + 0.0012, LNG);   // about 135 m from where the shops were asked
        // At 135 m a second response arrives, so the threshold lies between 90 and 135 m, measured
        // from the last fetch point and not from the last step.
        until(() -> ShadowLog.getLogsForTag("TAG_LOG").stream().filter(l -> l.msg.equals("API_GET_SELLER response")).count() == 2);
        // The device marker follows the position while the camera stays where it first centred;
        // only the position button recentres it.
        assertEquals(LAT + 0.0012, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(LAT, camera(ready).latitude, 1e-9);
        click(ready, R.id.position);
        assertEquals(LAT + 0.0012, camera(ready).latitude, 1e-9);
        assertEquals(5, markers(ready).size());
    }

    @Test
    public void mapsCentreOnMeWhenMyPositionComesBeforeTheMap() {
        // Permission and a first fix exist before the screen is created, so the position is there
        // before the map is ready.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        move(LAT, LNG);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // Calling onConnected before any looper idle makes the connection come before the map
        // callback; the screen must still centre and place markers once the map arrives.
        main.onConnected(null);   // the client connects before the map is ready
        until(() -> markers(main).size() == 5);
        assertEquals(LAT, camera(main).latitude, 1e-9);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).create().get();
        guide.onConnected(null);
        assertEquals(LAT, camera(guide).latitude, 1e-9);
    }

    @Test
    public void closedMapsStopFollowingMe() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);   // not yet the camera
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        located(main.get());
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        guide.pause().stop().destroy();
        main.pause().stop().destroy();
        // Once both screens are destroyed, no location listener may remain registered.
        assertEquals(0, shadowOf((LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE)).getRequestLocationUpdateListeners().size());
    }

    @Test
    public void tappingAShopMarkerAsksItsStock() {
        MainActivity main = located(openMain());
        // The expected surplus is derived from the server's live stock, e.g. a stock of 5 on 12
        // slots gives a surplus of 7.
        int gym = server.stock("CB4001");   // Riverside Gym's one station, of 12 slots
        markers(main).get(4).performClick();
        until(() -> ShadowLog.getLogsForTag("TAG_LOG").stream().anyMatch(l -> l.msg.endsWith("{\"stock\":" + gym + ",\"surplus\":" + (12 - gym) + "}")));
    }

    @Test
    public void buttonsOpenTheirScreensOrRegistration() throws Exception {
        MainActivity main = openMain();
        int[] buttons = {R.id.user, R.id.wallet, R.id.sacn_code, R.id.service, R.id.list};
        // Logged out, the first three buttons lead to registration while service and the shop list
        // open as usual; logged in, each button opens its own screen.
        Class<?>[] out = {RegisterActivity.class, RegisterActivity.class, RegisterActivity.class, CustomerServiceActivity.class, ShopListActivity.class};
        Class<?>[] in = {UserCenterActivity.class, WalletActivity.class, CaptureActivity.class, CustomerServiceActivity.class, ShopListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertStarted(out[i]);
        }
        loggedIn();
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertStarted(in[i]);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() {
        MainActivity main = openMain();
        back(main);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_exit_tip), ShadowToast.getTextOfLatestToast());
        // 2.1 s passes, beyond the 2 s window, so the next press counts as a first press again and
        // shows a second toast instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // The third press falls within the window, so the app exits with status 0 and the screen
        // finishes.
        assertEquals(0, exitStatus(() -> back(main)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void scanningAStationOpensItsPrice() throws Exception {
        loggedIn();
        MainActivity main = openMain();
        // Both the boxid and the scan path forms are accepted, and each station shows its own
        // price: 1.00 for CB1001 and 0.50 for CB3001.
        scan(main, "https://chargebox.example/boxid/CB1001");
        assertEquals("1.00", text(tip().get(), R.id.tv_price_borrow));
        scan(main, "https://chargebox.example/scan/CB3001");
        assertEquals("0.50", text(tip().get(), R.id.tv_price_borrow));
    }

    @Test
    public void scansThatOpenNoPriceSayWhy() throws Exception {
        loggedIn();
        MainActivity main = openMain();
        // The first text has no recognised path segment, the second has one but no station id, and
        // the third names a station the server does not know, whose error text is appended to the
        // toast.
        String[] texts = {"https://chargebox.example/CB1001", "https://chargebox.example/boxid", "https://chargebox.example/scan/CB9999"};
        String[] toasts = {"Unrecognized QR code", "Unrecognized QR code", "Could not get the station's details. device not found"};
        for (int i = 0; i < texts.length; i++) {
            scan(main, texts[i]);
            waitToast(toasts[i]);
            assertEquals(i + 1, ShadowToast.shownToastCount());
        }
        click(main, R.id.sacn_code);
        Intent scanner = started();
        // The login is dropped after the scanner starts, so the check must happen when the result
        // returns: it shows a toast and starts no screen.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, "");   // logged out meanwhile
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", "x/boxid/CB1001"));
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deniedLocationAsksToCheckThePermissions() {
        MainActivity main = openMain();
        main.onRequestPermissionsResult(6001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("please check the permissions", ShadowToast.getTextOfLatestToast());
    }

    private static LatLng camera(Activity screen) {
        // A one-element array holds the map because the lambda cannot assign a local; the callback
        // runs on the main looper, which is idled before reading.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) screen.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0].getCameraPosition().target;
    }

    private static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
