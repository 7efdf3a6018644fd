/*
 * Sends POST requests through one shared OkHttp client and Gson instance. Callers build the body
 * either from an object that Gson turns into JSON or from a map of form fields, and both paths
 * meet in enqueue. When the reply arrives, its body is read whole and converted to the type the
 * callback's constructor captured. Both outcomes are then posted to the main looper, so callbacks
 * may touch views directly.
 */
package com.zh.sdx.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Posts requests with OkHttp and hands the parsed reply to a ResultCallback on the main thread.
 */
public class OkHttpClientManager {
    private static final MediaType    MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Every call shares this one client, and with it one connection pool and one set of settings.
     */
    private static final OkHttpClient client          = new OkHttpClient();
    private static final Gson         gson            = new Gson();

    public enum RequestType {
        JSON
    }

    /**
     * Posts params as a JSON body.
     */
    public static void postAsyn(String url, Object params, RequestType type, ResultCallback<?> callback) {
        // Gson writes each non-static, non-transient field of params, inherited ones included; a
        // null params object becomes the text null.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, gson.toJson(params));
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    /**
     * Posts params as form fields.
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<?> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Entries go into the form in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    private static void enqueue(final Request request, final ResultCallback callback) {
        // OkHttp runs the call and both of these callbacks off the main thread; the send methods
        // move the result back to it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status is not treated as an error here: its body is parsed like
                    // any other.
                    String body = response.body().string();
                    // A String callback gets the raw body, every other type is parsed by Gson.
                    Object result = callback.mType == String.class ? body : gson.fromJson(body, callback.mType);
                    // Gson returns null for an empty body, so onResponse can receive null.
                    sendSuccess(result, callback);
                } catch (Exception e) {
                    // Read and parse failures, such as malformed JSON, reach onError with the
                    // original request.
                    sendFailed(response.request(), e, callback);
                }
            }
        });
    }

    private static void sendFailed(final Request request, final Exception e, final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void sendSuccess(final Object result, final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }

    /**
     * The reply type is the full type argument of the anonymous subclass, e.g. List<GetSellerResponse>.
     */
    public static abstract class ResultCallback<T> {
        Type mType;

        public ResultCallback() {
            // The direct superclass must be a parameterized ResultCallback, as with an anonymous
            // new ResultCallback<SmsCodeResponse>() {...}; a raw subclass makes the cast throw.
            Type superclass = getClass().getGenericSuperclass();
            mType = TypeToken.get(((ParameterizedType) superclass).getActualTypeArguments()[0]).getType();
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
