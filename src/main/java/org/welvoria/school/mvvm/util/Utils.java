package org.welvoria.school.mvvm.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.util.TypedValue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.welvoria.school.controller.MApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Request helpers of the old API (ApiService): the user's auth headers, the sealed method names of
 * getData, the device id, the result/data/message envelope of a JsonObject answer, and small dialogs.
 */
public class Utils {
    public static final Utils instance = new Utils();

    public static Utils getInstance() {
        return instance;
    }

    /** Auth headers of every ApiService call (as AuthInterceptor's): the mobile sealed with the app key, the device. */
    public Map<String, String> getuserToken(String mobile, String appKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", encrypt(appKey, mobile));
        headers.put("deviceId", getDeviceID());
        return headers;
    }

    /** The name of a getData method, sealed with the app key. */
    public String getMethode(String appKey, String method) {
        return encrypt(appKey, method);
    }

    /** AES of text under a key made from the SHA-256 of key, Base64 (URL-safe, no padding). */
    public String encrypt(String key, String text) {
        try {
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressLint("HardwareIds")
    public String getDeviceID() {
        String id = Settings.Secure.getString(MApp.Companion.applicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Reads the server envelope {result, message, data}: error holds the message when result is below 1. */
    public static ResultResponse getResultResponse(JsonObject json) {
        ResultResponse res = new ResultResponse();
        JsonElement result = json.get("result");
        JsonElement message = json.get("message");
        JsonElement data = json.get("data");
        if (result == null || result.isJsonNull() || result.getAsInt() < 1) {
            res.error = message == null || message.isJsonNull() ? "" : message.getAsString();
        }
        if (data != null && data.isJsonObject()) res.data = data.getAsJsonObject();
        return res;
    }

    public static class ResultResponse {
        public String error;
        public JsonObject data;
    }

    public int dipToPixels(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public void showMessage(Context context, String title, String message, String positive) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positive, null).show();
    }

    public void confirmDialog(Context context, String message, String positive, String negative, Function0<Unit> onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positive, (d, w) -> onPositive.invoke());
        if (negative != null && !negative.isEmpty()) builder.setNegativeButton(negative, null);
        builder.show();
    }
}
