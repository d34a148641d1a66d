/*
 * Drives the common channel from the engine's Dart side, as Dart code would, and checks the native
 * handler's replies. The call helper builds the argument map, sends it through the Dart executor
 * and expects exactly one reply before send returns, so every method tested this way must answer
 * synchronously. The second test also calls defaultHandle directly, for unknown methods and
 * missing arguments.
 */
package faraday;

import com.brarato.AppTest;
import com.brarato.base.cache.ThemeCache;
import com.brarato.base.cache.UserCache;
import com.brarato.flutter.g_faraday.Faraday;
import com.brarato.service.entity.litepal.JobData;
import faraday.bridge.Common;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Dart's calls on the common channel, answered by CommonHandler. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCommonTest extends AppTest {
    /**
     * Collects the handler's answers for both tests; call clears it before each send, so a reply
     * left by an earlier call is never counted.
     */
    private final List<Object> replies = new ArrayList<>();

    /** Calls [method] as Dart does and returns its reply (the call must answer at once). */
    private Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Pairs alternate arguments as key then value, so call("Data#getData", "key", "filter")
        // sends {key=filter}; an odd count fails with ArrayIndexOutOfBoundsException and a
        // non-String key with ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        replies.clear();
        BinaryMessenger dart = Faraday.INSTANCE.getEngine().getDartExecutor();
        assertTrue(dart.send(Faraday.COMMON_CHANNEL, method, args, replies::add));
        assertEquals(method + " answers once", 1, replies.size());
        return replies.get(0);
    }

    @Test
    public void dartReadsAndWritesNativeDataThroughTheCommonChannel() {
        assertEquals("8.0.4", call("Data#getAppVersion"));
        assertEquals(true, call("Data#setData", "key", "filter", "value", "{\"city\":1}"));
        assertEquals("{\"city\":1}", call("Data#getData", "key", "filter"));

        // A toast answers null but still answers, so call's count of one holds.
        assertEquals(null, call("UI#toast", "msg", "已保存"));
        assertEquals("已保存", latestToast());

        new JobData(2, "教师").save();
        new JobData(1, "工程师").save();
        List<?> jobs = (List<?>) call("Data#job");
        assertEquals(2, jobs.size());
        // Jobs are saved with id 2 first, so containsAll leaves the reply's order unchecked while
        // the size check rules out extras; each job comes back as a map of id and name.
        assertTrue(jobs.toString(), jobs.containsAll(Arrays.asList(job(1, "工程师"), job(2, "教师"))));

        UserCache.INSTANCE.setDemo(true);
        assertEquals(true, call("Account#isDemoAccount"));
        assertEquals(ThemeCache.INSTANCE.getDefaultThemeData(), call("Data#getThemeData"));
        String theme = "{\"themeBgColor\":\"#ff3366\"}";
        assertEquals(true, call("Data#updateNativeThemeData", "themeDataStr", theme));
        assertEquals(theme, call("Data#getThemeData"));
    }

    private static Map<String, Object> job(int id, String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        return map;
    }

    @Test
    public void unknownMethodsAreNotHandledAndMissingArgumentsAreNamed() {
        Common handler = (Common) Faraday.INSTANCE.getCommonHandler();
        // defaultHandle returns false for a method it does not know; through the channel the same
        // call ends in notImplemented, and the one-item list checked below also shows the direct
        // call added no reply.
        assertFalse(handler.defaultHandle(new MethodCall("Data#nothing", null), replies::add));
        assertTrue(Faraday.INSTANCE.getEngine().getDartExecutor()
                .send(Faraday.COMMON_CHANNEL, "Data#nothing", null, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        replies.add(result);
                    }

                    @Override
                    public void notImplemented() {
                        replies.add("not implemented");
                    }
                }));
        assertEquals(Arrays.asList("not implemented"), replies);

        // A missing key is thrown out of defaultHandle as IllegalArgumentException naming the
        // argument, not answered as an error reply.
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
                () -> handler.defaultHandle(new MethodCall("Data#getData", new HashMap<>()), replies::add));
        assertEquals("Invalid argument: key", missing.getMessage());

        call("Data#setData", "key", "filter", "value", "a");
        // Setting null answers true and clears the value, which then reads back as an empty
        // string.
        assertEquals(true, call("Data#setData", "key", "filter", "value", null));
        assertEquals("", call("Data#getData", "key", "filter"));
    }
}
