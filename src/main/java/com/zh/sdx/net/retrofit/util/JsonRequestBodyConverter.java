/*
 * Retrofit converter that turns request objects into application/json UTF-8 bodies. Subclasses of
 * the retrofit-package BaseRequest are serialized by Gson and then passed through org.json;
 * everything else goes through the supplied TypeAdapter. Both branches check connectivity and
 * throw ResultException 1003 when offline.
 */
package com.zh.sdx.net.retrofit.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.net.retrofit.request.BaseRequest;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * Convert a request object to a JSON {@link RequestBody}.
 */
public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset   UTF_8      = Charset.forName("UTF-8");

    private final Gson             gson;
    private final TypeAdapter<T>   adapter;

    public JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {

        this.gson = gson;

        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // This is the BaseRequest from the retrofit request package. The bean BaseRequest in
        // requst declares no superclass, so its subclasses take the adapter branch.
        if (value instanceof BaseRequest) {
            String json = gson.toJson(value);
            try {
                // Parsing Gson's output with JSONObject turns malformed JSON into a JSONException,
                // which the catch rethrows as ResultException 1003.
                JSONObject jsonObject = new JSONObject(json);
                if (!NetWorkUtil.isNetConnected(MyApplication.myApplication)){
                    throw new ResultException(1003, "无网络连接，请检查网络！");
                }

                return RequestBody.create(MEDIA_TYPE, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                throw new ResultException(1003, "RequestBody Json请求封装失败！");
            }
        } else {
            // Serializes into an okio Buffer through the TypeAdapter.
            Buffer                buffer = new Buffer();
            OutputStreamWriter    writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the OutputStreamWriter, so every byte is in the
            // buffer before readByteString drains it.
            jsonWriter.close();
            gson.toJson(value);
            if (!NetWorkUtil.isNetConnected(MyApplication.myApplication)){
                throw new ResultException(1003, "无网络连接，请检查网络！");
            }
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}
