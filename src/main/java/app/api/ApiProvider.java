package app.api;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.vivino.retrofit.VivinoGoRestInterface;
import com.android.vivino.retrofit.VivinoRestInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.soltator.android.CoreApplication;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit clients of the app's backend. The backend's address is the setting
 * {@link #BASE_URL_PROPERTY} (a system property), read by {@link #setup}; each request carries the
 * signed-in user's id in the {@code X-User-Id} header.
 */
public class ApiProvider {

    /** System property naming the backend's base URL, such as http://127.0.0.1:8089. */
    public static final String BASE_URL_PROPERTY = "soltator.api.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089";

    /** Dates are ISO 8601 with milliseconds and zone, as the backend writes them; URIs are strings. */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
            .registerTypeHierarchyAdapter(Uri.class, new TypeAdapter<Uri>() {
                @Override
                public void write(JsonWriter out, Uri value) throws IOException {
                    out.value(value.toString());
                }

                @Override
                public Uri read(JsonReader in) throws IOException {
                    return Uri.parse(in.nextString());
                }
            }.nullSafe()).create();
    public static boolean debug;

    private static ApiProvider instance;

    /** Base URL without the trailing slash. */
    public final String baseUrl;
    public final VivinoGoRestInterface goRestApi;
    public final VivinoRestInterface restApi;

    private ApiProvider(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("X-User-Id", String.valueOf(CoreApplication.getCurrentUserId())).build()))
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Answers of enqueued calls reach their callbacks on the main thread, as on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        VivinoGoRestInterface calls = retrofit.create(VivinoGoRestInterface.class);
        // getCartService() is answered here with the client itself; every other method is a call.
        goRestApi = (VivinoGoRestInterface) Proxy.newProxyInstance(VivinoGoRestInterface.class.getClassLoader(),
                new Class<?>[]{VivinoGoRestInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getCartService")) return proxy;
                    try {
                        return method.invoke(calls, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        restApi = retrofit.create(VivinoRestInterface.class);
    }

    /** Builds the clients for the base URL of the setting, or the default; called at app start. */
    public static synchronized void setup(boolean debugMode) {
        debug = debugMode;
        instance = new ApiProvider(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
    }

    public static synchronized ApiProvider getInstance() {
        if (instance == null) {
            setup(debug);
        }
        return instance;
    }

    public static VivinoGoRestInterface getApi() {
        return getInstance().goRestApi;
    }

    public VivinoGoRestInterface getGoRestApi() {
        return goRestApi;
    }

    public VivinoGoRestInterface getGoRestInterface() {
        return goRestApi;
    }

    public VivinoGoRestInterface getRestInterface() {
        return goRestApi;
    }

    public VivinoGoRestInterface getApiService() {
        return goRestApi;
    }

    public VivinoGoRestInterface getService() {
        return goRestApi;
    }

    /** The app's preferences ("wine_list"). */
    public SharedPreferences getPreferences() {
        return CoreApplication.getPreferences();
    }

    public long getUserId() {
        return CoreApplication.getCurrentUserId();
    }

    /** The chosen country code, "us" when none is stored. */
    public static String getCountryCode() {
        return CoreApplication.getPreferences().getString("pref_key_country", "us");
    }
}
