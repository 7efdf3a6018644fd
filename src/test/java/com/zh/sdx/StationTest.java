package com.zh.sdx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.wxh.zxinglibrary.android.CaptureActivity;
import com.zh.sdx.activity.BorrowTipActivity;
import com.zh.sdx.activity.MainActivity;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The map screen with the device's position, scans of a station's code, and the price screens they open. */
public abstract class StationTest extends AppTest {
    static final double LAT = 22.5431, LNG = 114.0579;
    private final List<ActivityController<BorrowTipActivity>> tips = new ArrayList<>();

    /** Stops the price screens, which would otherwise hear later tests' WeChat answers. */
    @After
    public void stopTips() {
        for (ActivityController<BorrowTipActivity> tip : tips) tip.pause().stop().destroy();
    }

    /** The map screen, once it has asked for its permissions. */
    static MainActivity openMain() {
        MainActivity main = open(MainActivity.class);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        return main;
    }

    /** Grants the location the map screen asked for and gives the device its first position; waits for the shops. */
    static MainActivity located(MainActivity main) {
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(6001, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        move(LAT, LNG);
        until(() -> markers(main).size() == 5);
        return main;
    }

    /** The device's next position, after the 10 s the map screen asks between updates. */
    static void move(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Marker> markers(Activity screen) {
        List<Marker> markers = new ArrayList<>();
        ViewGroup map = screen.findViewById(R.id.map);
        for (int i = 0; i < map.getChildCount(); i++) if (map.getChildAt(i) instanceof Marker) markers.add((Marker) map.getChildAt(i));
        return markers;
    }

    /** The next screen asked for, not started. */
    static Intent started() {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    static void assertStarted(Class<?> type) {
        assertEquals(type.getName(), started().getComponent().getClassName());
    }

    /** Scans text with the scanner stand-in the screen starts, and hands its result back as Android does. */
    static void scan(Activity screen, String text) {
        click(screen, R.id.sacn_code);
        Intent request = started();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        type(capture, android.R.id.edit, text);
        click(capture, android.R.id.button1);
        shadowOf(screen).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** The price screen a scan opened. */
    ActivityController<BorrowTipActivity> tip() {
        Intent intent = started();
        assertEquals(BorrowTipActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BorrowTipActivity> tip = Robolectric.buildActivity(BorrowTipActivity.class, intent).setup();
        tips.add(tip);
        return tip;
    }

    /** The rows a refreshing list shows, laid out. */
    static List<View> rows(Activity screen, int list) {
        RecyclerView view = ((SwipeRefreshRecyclerView) screen.findViewById(list)).getScrollView();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) rows.add(view.getChildAt(i));
        return rows;
    }

    /** The list of a refreshing list laid out one row high, so that scrolling it shows the next rows. */
    static RecyclerView oneRowHigh(Activity screen, int list) {
        RecyclerView view = ((SwipeRefreshRecyclerView) screen.findViewById(list)).getScrollView();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 60);
        return view;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
