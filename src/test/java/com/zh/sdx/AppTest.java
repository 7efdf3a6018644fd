package com.zh.sdx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.util.SharePreferencesUtil;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import chargeserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app against the replacement server, which starts once on 127.0.0.1 for all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;
    private static int accounts;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = ApiServer.start(0, Paths.get("stubs/server/seed.json"));
            System.setProperty("api.domain", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    /**
     * SharePreferencesUtil keeps the preferences of the first application it meets, and screens of earlier tests stay
     * subscribed to the shared EventBus; each test has a new application, so it starts with both forgotten.
     */
    @Before
    public void forgetProcessState() throws Exception {
        for (String name : new String[]{"sharedPreferences", "editor"}) {
            Field field = SharePreferencesUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds: the server's replies come on OkHttp's threads. */
    protected static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the app has no request in flight and has handled every reply. */
    protected static void settle() {
        until(() -> {
            try {
                Field client = OkHttpClientManager.class.getDeclaredField("client");
                client.setAccessible(true);
                return ((OkHttpClient) client.get(null)).getDispatcher().getRunningCallCount() == 0;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen the app asks for next, checks it and starts it as Android would. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static void waitToast(String start) {
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Runs the action with System.exit stopped; returns the status it exited with, or -1. */
    protected static int exitStatus(Runnable action) {
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            if (exit[0] == -1) throw e;
        } finally {
            System.setSecurityManager(null);
        }
        return exit[0];
    }

    /** Posts JSON to the replacement server as the app does and returns its reply. */
    protected static JsonObject post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.domain") + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(in.next()).getAsJsonObject();
        }
    }

    /** A new account by phone on the server; returns its phone number. */
    protected static String newPhone(String password) throws IOException {
        String phone = "1390000" + (1000 + accounts++);
        post("user/Verificationcode/sendsmscode", "{\"mobile\":\"" + phone + "\",\"country_code\":\"86\"}");
        post("user/user/register", "{\"mobile\":\"" + phone + "\",\"country_code\":\"86\",\"password\":\"" + password
                + "\",\"code\":\"" + server.lastCode("86 " + phone) + "\"}");
        return phone;
    }

    /** A new account, logged in as the app stores a login; returns its token. */
    protected static String loggedIn() throws IOException {
        String phone = newPhone("secret1");
        String token = post("user/user/login", "{\"mobile\":\"" + phone + "\",\"country_code\":\"86\",\"password\":\"secret1\"}")
                .getAsJsonObject("0").get("data").getAsString();
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, token);
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, phone);
        SharePreferencesUtil.saveBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM, true);
        return token;
    }
}
