/*
 * Checks small app helpers under Robolectric with no server involved. Both AES encrypt and decrypt
 * pairs must give back a sample text. The JSON request-body converter must write request beans and
 * plain objects as UTF-8 JSON, and refuse when no network is active. NumberUtil must format
 * distances, durations, clock times and timestamps the way the screens show them. Two private
 * helpers build a Gson-backed converter and read a request body back as text.
 */
package com.zh.sdx;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.zh.sdx.net.bean.response.helpList.HelpItem;
import com.zh.sdx.net.retrofit.request.BaseRequest;
import com.zh.sdx.net.retrofit.util.AES;
import com.zh.sdx.net.retrofit.util.JsonRequestBodyConverter;
import com.zh.sdx.net.retrofit.util.ResultException;
import com.zh.sdx.util.NumberUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import okhttp3.RequestBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private static final String TEXT = "A rental of two hours at Seaview Cafe, paid with the card ending 4242; deposit held: $50.00.";

    /**
     * Writes the body into an in-memory buffer and reads it back as UTF-8. It also checks that
     * each body carries the JSON content type with its charset.
     */
    private static String json(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        assertEquals("application/json; charset=UTF-8", body.contentType().toString());
        return buffer.readUtf8();
    }

    private static <T> JsonRequestBodyConverter<T> converter(Class<T> type) {
        Gson gson = new Gson();
        return new JsonRequestBodyConverter<>(gson, gson.getAdapter(type));
    }

    @Test
    public void bothAesPairsGiveBackTheInput() throws Exception {
        // Each pair takes its own kind of key: the first a 16-character key, the second a free
        // phrase. The test only needs the sealed text to differ from the input and to decrypt back
        // to it.
        String sealed = AES.aesEncrypt(TEXT, "0123456789abcdef");
        assertNotEquals(TEXT, sealed);
        assertEquals(TEXT, AES.aesDecrypt(sealed, "0123456789abcdef"));
        sealed = AES.encrypt(TEXT, "test key");
        assertNotEquals(TEXT, sealed);
        assertEquals(TEXT, AES.decrypt(sealed, "test key"));
    }

    @Test
    public void theConverterTurnsARequestBeanAndAPlainObjectIntoJson() throws Exception {
        // A new BaseRequest already carries oid 1. Gson leaves out the null fields of HelpItem, so
        // only question appears.
        assertEquals("{\"oid\":1}", json(converter(BaseRequest.class).convert(new BaseRequest())));
        HelpItem item = new HelpItem();
        item.question = "Where?";
        assertEquals("{\"question\":\"Where?\"}", json(converter(HelpItem.class).convert(item)));
    }

    @Test
    public void theConverterRefusesWithoutANetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the converter refuses before writing anything. Neither the
        // adapter type nor the value matters: both kinds of value fail with code 1003 and the
        // no-network message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (Object value : new Object[]{new BaseRequest(), new HelpItem()}) {
            try {
                converter(Object.class).convert(value);
                fail();
            } catch (ResultException e) {
                assertEquals(1003, e.code);
                assertEquals("无网络连接，请检查网络！", e.getMessage());
            }
        }
    }

    @Test
    public void distancesShowInMilesFromAMileAndInFeetBelow() {
        Context context = RuntimeEnvironment.getApplication();
        // 0.1 degree of latitude is about 11.1 km, shown as 6.92 mi. 0.01 degree is about 1113 m,
        // which is under a mile, so the result switches to whole feet: 3652 ft.
        assertEquals("6.92 mi", NumberUtil.checkDistance(context, 114.0, 22.0, 114.0, 22.1));
        assertEquals("3652 ft", NumberUtil.checkDistance(context, 114.0, 22.0, 114.0, 22.01));
    }

    @Test
    public void timesAndDatesAsTheScreensShowThem() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("00:01:05", NumberUtil.secondToTime(context, 65));
        // 90061 seconds is 86400 plus 3661, which gives one day and 01:01:01. 172800 is exactly
        // two days, shown with the plural word.
        assertEquals("1 day  01:01:01", NumberUtil.secondToTime(context, 90061));
        assertEquals("2 days  00:00:00", NumberUtil.secondToTime(context, 172800));
        // A three-digit time is padded to four digits, so 930 reads 09:30.
        assertEquals("09:30", NumberUtil.formatTime("930"));
        assertEquals("22:00", NumberUtil.formatTime("2200"));
        TimeZone zone = TimeZone.getDefault();
        // The stamp is in seconds, not milliseconds. Pinning UTC makes the expected text
        // independent of the host's zone, and the finally block restores the old zone for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2023-11-14 22:13:20", NumberUtil.stampToDate(1700000000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
