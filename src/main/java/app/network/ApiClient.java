/*
 * Builds a Retrofit instance for the lessons API, with a lenient Gson converter for JSON bodies
 * and an HTTP client that has 10-second connect, read and write timeouts. Each buildRetrofit call
 * creates a new instance and overwrites the static retrofit field, so that field stays null until
 * the first build.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static Retrofit retrofit;
    /**
     * The per-call client is derived from this one through newBuilder, so it shares this client's
     * connection pool and dispatcher instead of opening separate connections.
     */
    public static OkHttpClient httpClient = new OkHttpClient();

    public static Retrofit buildRetrofit() {
        // Build JSON object
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Initializing retrofit object
        Retrofit.Builder builder = new Retrofit.Builder();

        builder.baseUrl("https://api.lessons.example");
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        Converter.Factory converterFactory = GsonConverterFactory.create(gson);
        builder.addConverterFactory(converterFactory);

        // Client derived from the shared one, with 10-second timeouts
        OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
        // All three timeouts get the same 10-second value.
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(10L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10L, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();
        builder.client(client);

        // Save retrofit
        retrofit = builder.build();

        return retrofit;
    }
}
