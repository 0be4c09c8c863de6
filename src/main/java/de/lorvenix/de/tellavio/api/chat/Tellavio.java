/*
 * Declares Retrofit endpoints for tracked items and profile components, and builds a client for
 * them in getTellavioAPI. Each returned Call passes through an OkHttp interceptor that adds basic
 * auth, a Device header carrying getDeviceId_2 and a JSON Accept header, so callers pass only refs
 * and bodies. Responses are parsed with the application's shared Gson, and asynchronous callbacks
 * run through a main-looper Handler.
 */
package de.lorvenix.de.tellavio.api.chat;

import android.os.Handler;
import android.os.Looper;

import de.lorvenix.gba.GbaApplication;
import de.tellavio.api.ProfileComponent;
import de.lorvenix.portal.dto.component.itemtracker.TrackedItem;

import java.io.IOException;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The item tracker and profile API of the portal server, with the app's credentials.
 */
public interface Tellavio {

    /**
     * The ref is substituted into the path, the item is sent as the JSON body, and the answer is
     * parsed back into a TrackedItem.
     */
    @POST("tracker/{ref}/register")
    Call<TrackedItem> registerToTrackedItem(@Path("ref") String ref, @Body TrackedItem item);

    @POST("tracker/position")
    Call<String> postCurrentPosition(@Body TrackedItem item);

    @GET("tracker/{ref}/items")
    Call<List<TrackedItem>> loadAllItems(@Path("ref") String ref);

    @GET("profileComponent/{ref}")
    Call<ProfileComponent> loadProfileComponent(@Path("ref") String ref);

    /**
     * Builds a new OkHttpClient and Retrofit instance on every call. It needs
     * GbaApplication.onCreate to have run, because the application supplies the base URL, the
     * credentials and the Gson.
     */
    static Tellavio getTellavioAPI() {
        final GbaApplication application = GbaApplication.getInstance();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // User, password and device id are read each time a request is sent, not when the
                // client is built. header() replaces any earlier value under the same name.
                Request request = chain.request().newBuilder()
                        .header("Authorization", Credentials.basic(application.getUser(), application.getAppPassword()))
                        .header("Device", application.getDeviceId_2())
                        .header("Accept", "application/json")
                        .build();
                return chain.proceed(request);
            }
        }).build();
        return new Retrofit.Builder().baseUrl(application.getServerUrl()).client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post) // callbacks on the main thread, as on Android
                .addConverterFactory(GsonConverterFactory.create(application.getGson())).build().create(Tellavio.class);
    }
}
