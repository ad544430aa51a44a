package net.pelvoza.enterprisedevicekiosklockdown;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: Volley requests are kept here instead of being sent, so a test can hand a request's
 * own response handler the server answer it needs (use with instrumentedPackages "com.android.volley").
 */
@Implements(RequestQueue.class)
public class ShadowRequestQueue {
    public static final List<Request<?>> requests = new ArrayList<>();

    @Implementation
    protected <T> Request<T> add(Request<T> request) {
        requests.add(request);
        return request;
    }

    /** The last request kept, answered with {@code response} through its own listener. */
    public static void answerLast(String response) throws Exception {
        call(requests.get(requests.size() - 1), "deliverResponse", response);
    }

    /** The form parameters the code puts in {@code request}. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> params(Request<?> request) throws Exception {
        return (Map<String, String>) call(request, "getParams");
    }

    private static Object call(Request<?> request, String name, Object... args) throws Exception {
        for (Class<?> c = request.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length && !m.isBridge()) {
                    m.setAccessible(true);
                    return m.invoke(request, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
