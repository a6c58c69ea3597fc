// Stand-in for the Zoom SDK's service registry (not served here): one instance of each service
// class, made with its no-argument constructor on first request.
package us.zoom.androidlib.services;

import java.util.HashMap;
import java.util.Map;

public class ZmContextServices {
    private static final ZmContextServices instance = new ZmContextServices();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ZmContextServices getInstance() {
        return instance;
    }

    public synchronized <T> T getService(Class<T> type) {
        if (!services.containsKey(type)) {
            try {
                services.put(type, type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create service " + type.getName(), e);
            }
        }
        return type.cast(services.get(type));
    }
}
