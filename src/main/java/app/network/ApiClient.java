package app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import j.j0.c_2;
import j.x;

import java.util.List;
import java.util.concurrent.TimeUnit;

import m.e0;
import m.i0;
import m.j_2;

/**
 * Keeps the most recently built Retrofit instance in a static field.
 */
public class ApiClient {

    public static e0 retrofit;
    public static x httpClient = new x();

    public static e0 buildRetrofit() {
        // Build JSON object
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Initializing retrofit object
        e0.b_2 builder = new e0.b_2();

        builder.a("https://api.lessons.example");
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        m.j0.a.a converterFactory = new m.j0.a.a(gson);
        List<j_2.a> converterFactories = builder.d;
        i0.a(converterFactory, "factory == null");
        converterFactories.add(converterFactory);

        // Client derived from the shared one, with 10-second timeouts
        x.b_2 clientBuilder = new x.b_2(httpClient);
        // All three fields get the same 10-second value.
        clientBuilder.y = c_2.a("timeout", 10L, TimeUnit.SECONDS);
        clientBuilder.z = c_2.a("timeout", 10L, TimeUnit.SECONDS);
        clientBuilder.A = c_2.a("timeout", 10L, TimeUnit.SECONDS);
        x client = new x(clientBuilder);
        i0.a(client, "client == null");
        i0.a(client, "factory == null");
        builder.b = client;

        // Save retrofit
        retrofit = builder.a();

        return retrofit;
    }
}
