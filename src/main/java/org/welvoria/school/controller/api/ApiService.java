package org.welvoria.school.controller.api;

import android.os.Handler;
import android.os.Looper;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.welvoria.school.controller.core.DataParser;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holder of the old Call-based client: baseUrl and file (the audio/file address) come from
 * DataParser; a fixed host the code names (*.example) is sent to baseUrl's host instead.
 */
public class ApiService {
    public static final String baseUrl = DataParser.Companion.getInstance().getBaseUrl();
    public static final String file = DataParser.Companion.getInstance().getFile();
    public static final ApiInterface apiInterface = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                HttpUrl base = HttpUrl.get(baseUrl);
                if (url.host().endsWith(".example")) {
                    url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }).build())
            .addConverterFactory(GsonConverterFactory.create())
            // callbacks on the main thread, as Retrofit gives them on a device
            .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
            .build()
            .create(ApiInterface.class);

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getFile() {
        return file;
    }

    public static ApiInterface getApiInterface() {
        return apiInterface;
    }
}
