/*
 * Sends requests on the net channel as Dart would and checks both the reply map and what reached
 * the backend. request fills in method, url, parameters and empty headers, then waits, because the
 * reply arrives only after the HTTP round trip.
 */
package faraday;

import backend.Backend;
import com.brarato.AppTest;
import com.brarato.flutter.g_faraday.Faraday;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Dart's requests on the net channel go through Net to the backend and come back as a map. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNetTest extends AppTest {
    /** Sends a request as Dart does and waits for the reply. */
    private static Map<?, ?> request(String method, String url, Map<String, Object> parameters) {
        Map<String, Object> args = new HashMap<>();
        args.put("method", method);
        args.put("url", url);
        args.put("parameters", parameters);
        args.put("headers", new HashMap<String, String>());
        AtomicReference<Object> reply = new AtomicReference<>();
        assertTrue(Faraday.INSTANCE.getEngine().getDartExecutor().send(Faraday.NET_CHANNEL, "request", args, reply::set));
        waitFor(() -> reply.get() != null);
        return (Map<?, ?>) reply.get();
    }

    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void requestReachesTheBackendAndTheBodyComesBackAsJsonText() throws Exception {
        answer("GET", "house/list", "{\"total\":1,\"rows\":[{\"id\":12}]}");
        Map<?, ?> reply = request("get", "house/list", params("page", 2));

        // A successful answer comes back as code 200 with the body left as JSON text, not parsed;
        // the lower-case get is sent as GET with its parameters in the query.
        assertEquals(200, reply.get("code"));
        assertEquals("{\"total\":1,\"rows\":[{\"id\":12}]}", reply.get("data"));
        Backend.Request sent = backend.last("GET", "/api/v1/house/list");
        assertEquals("page=2", sent.query);
    }

    @Test
    public void errorAnswerComesBackAsCode500WithTheBackendsCodeAndMessage() throws Exception {
        // The envelope makes the backend answer status 400 with the inner object as body; the
        // reply turns that into code 500 and a data map whose code and message come from errorCode
        // and message.
        answer("POST", "house/save", "{\"$status\":400,\"$body\":{\"errorCode\":\"E1\",\"message\":\"房号已存在\"}}");
        Map<?, ?> reply = request("POST", "house/save", params("roomNo", "101"));

        assertEquals(500, reply.get("code"));
        Map<?, ?> data = (Map<?, ?>) reply.get("data");
        assertEquals("E1", data.get("code"));
        assertEquals("房号已存在", data.get("message"));
        // For POST the parameters go as a JSON body instead of a query.
        assertEquals("{\"roomNo\":\"101\"}", backend.last("POST", "/api/v1/house/save").body);
    }
}
