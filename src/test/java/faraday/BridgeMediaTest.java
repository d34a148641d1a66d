/*
 * Covers two native services reached from Dart: the media channel's upload, answered by the
 * recording backend, and bill printing started on the common channel. send delivers a call through
 * the engine's Dart executor and returns whatever was answered by then, or null. Printing goes
 * through printThroughThePicker, which opens a container, asks to print, lets the printer-search
 * activity finish and hands its result back; the printed lines then collect in PrintUtil.printed,
 * which each test reads or waits on.
 */
package faraday;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import backend.Backend;
import com.brarato.AppTest;
import com.brarato.flutter.g_faraday.Faraday;
import com.printer.SearchBtActivity;
import com.printer.utils.PrintUtil;
import faraday.activity.FlutterContainerActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media channel's upload, and bill printing through the common channel. */
@RunWith(RobolectricTestRunner.class)
public class BridgeMediaTest extends AppTest {
    /**
     * The address uses middle dots as separators; the receipt is expected to print it with them
     * removed.
     */
    private static final String BILL = "{\"userName\":\"张三\",\"addressFull\":\"幸福里·3幢·101\",\"amount\":1500.5,"
            + "\"payDateStr\":\"2024-05-01\",\"receTypeStr\":\"微信\",\"commitUser\":\"李四\"}";
    /**
     * Two fees, the first with a rent period and the second without, which gets a different second
     * line on the receipt.
     */
    private static final String FEES = "[{\"feeTypeName\":\"房租\",\"amount\":1400,\"rentStart\":\"2024-05-01\","
            + "\"rentEnd\":\"2024-05-31\"},{\"feeTypeName\":\"水费\",\"amount\":100.5}]";

    @Before
    public void noPrintYet() {
        // PrintUtil.printed is static and outlives a test, so it is emptied before each one.
        PrintUtil.printed.clear();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static Object send(String channel, String method, Object arguments) {
        AtomicReference<Object> reply = new AtomicReference<>();
        // The reply is kept in an AtomicReference because a lambda can only capture an effectively
        // final local.
        assertTrue(Faraday.INSTANCE.getEngine().getDartExecutor().send(channel, method, arguments, reply::set));
        return reply.get();
    }

    @Test
    public void uploadSendsTheLocalFileToCloudStorageWithTheBackendsToken() throws Exception {
        answer("GET", "qiniu/uptoken", "{\"uptoken\":\"tok-9\"}");
        // answer("GET", "qiniu/uptoken") serves /api/v1/qiniu/uptoken, as the path check at the
        // end shows, while the upload goes to /upload, so its reply file is written straight into
        // the data folder, where the backend looks up POST /upload as POST/upload.json.
        File answer = new File(data.getRoot(), "POST/upload.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"key\":\"house/a.png\"}".getBytes(StandardCharsets.UTF_8));
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), "PNG-BYTES".getBytes(StandardCharsets.UTF_8));
        List<Object> medias = new ArrayList<>();
        medias.add(map("type", 0, "location", map("path", photo.getPath()), "ext", map("url", "house/a.png")));
        // The channel answers true at once; the upload itself runs later, hence the wait on the
        // backend's record.
        assertEquals(true, send("flutter_reborn/media", "upload", medias));

        waitFor(() -> backend.last("POST", "/upload") != null);
        Backend.Request upload = backend.last("POST", "/upload");
        assertTrue(upload.body, upload.body.contains("tok-9") && upload.body.contains("house/a.png")
                && upload.body.contains("PNG-BYTES"));
        // The token request is the first one recorded, so the token is fetched before the file is
        // sent.
        assertEquals("/api/v1/qiniu/uptoken", backend.requests().get(0).path);
    }

    /** Asks to print as Dart does, then lets the printer picker answer the current page. */
    private static FlutterContainerActivity printThroughThePicker() {
        FlutterContainerActivity page = Robolectric.buildActivity(FlutterContainerActivity.class).setup().get();
        assertEquals(true, send(Faraday.COMMON_CHANNEL, "Print#printTransation", map("source", BILL, "billList", FEES)));
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SearchBtActivity.class.getName(), picker.getComponent().getClassName());
        SearchBtActivity search = Robolectric.buildActivity(SearchBtActivity.class, picker).create().get();
        // The search activity is already finishing after create, so its result is ready to hand
        // back to the container.
        assertTrue(search.isFinishing());
        shadowOf(page).receiveResult(picker, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return page;
    }

    private static BluetoothDevice bondedPrinter() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    @Test
    public void printingABillSendsTheReceiptToTheFirstBondedPrinter() {
        bondedPrinter();
        printThroughThePicker();
        // Printing runs after the picker's result is handled, not inside send, so the test waits
        // until the line it looks for has been printed.
        waitFor(() -> PrintUtil.printed.contains("签字："));

        List<String> printed = new ArrayList<>(PrintUtil.printed);
        // Fees are numbered from 1, whole amounts such as 1400 print without a trailing .0, and
        // the fee without rent dates gets its own line in place of the period.
        assertTrue(printed.toString(), printed.contains("客户：张三") && printed.contains("地址：幸福里3幢101"));
        assertTrue(printed.toString(), printed.contains("1 房租  1400") && printed.contains("2024-05-01 至 2024-05-31  "));
        assertTrue(printed.toString(), printed.contains("2 水费  100.5") && printed.contains("无关联周期  "));
        assertTrue(printed.toString(), printed.contains("本次支付：1500.5") && printed.contains("  经办人：李四"));
    }

    @Test
    public void nothingIsPrintedWithoutAPrinterOrWhenItCannotConnect() {
        // No bonded device is set here, so nothing is printed and no wait is needed.
        printThroughThePicker();
        assertTrue(PrintUtil.printed.isEmpty());

        // With a bonded printer whose calls throw SecurityException, connecting fails; the test
        // waits for the failure toast and then checks that nothing was printed.
        shadowOf(bondedPrinter()).setShouldThrowSecurityExceptions(true);
        printThroughThePicker();
        waitFor(() -> "打印机连接失败".equals(latestToast()));
        assertTrue(PrintUtil.printed.isEmpty());
    }
}
