/*
 * Drives Settings.refresh against a stubbed backend and checks what lands in the LitePal tables.
 * The server's hashes are compared with stored SettingHashData rows, and settings/list is asked
 * only for lists whose hash changed, or for every list when nothing is stored or the cities are
 * gone. After that the rows are written and the city ids are posted to settings/city-area for
 * their areas. Refresh finishes in the background, so the tests wait for rows to appear and count
 * requests through the backend's request log.
 */
package com.brarato.common;

import com.brarato.AppTest;
import com.brarato.service.entity.litepal.BankData;
import com.brarato.service.entity.litepal.CityAreaData;
import com.brarato.service.entity.litepal.CityData;
import com.brarato.service.entity.litepal.IdCardTypeData;
import com.brarato.service.entity.litepal.JobData;
import com.brarato.service.entity.litepal.SettingHashData;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings lists (cities, banks, id card types…) kept in SQLite and refreshed by hash. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    /**
     * One city, one job, one bank and two id card types: the counts refreshAndWaitForAllLists
     * waits for.
     */
    private static final String LISTS = "{\"citylist\":[{\"id\":\"330100\",\"name\":\"杭州\",\"chName\":\"杭州\","
            + "\"enName\":\"Hangzhou\",\"parentId\":33}],\"job\":{\"1\":\"教师\"},"
            + "\"idcardtypes\":{\"1\":\"身份证\",\"2\":\"护照\"},\"bank\":{\"102\":\"工商银行\"}}";

    @Before
    public void answerSettings() throws Exception {
        // The "other" hash has no list behind it and is not stored, as the four-key assertion in
        // the first test shows.
        answer("GET", "settings/hash", "{\"citylist\":\"c1\",\"job\":\"j1\",\"idcardtypes\":\"i1\",\"bank\":\"b1\",\"other\":\"o1\"}");
        answer("GET", "settings/list", LISTS);
        // The nesting is city id, then area id, then the area's name and its roads, giving one
        // area with one road.
        answer("POST", "settings/city-area", "{\"330100\":{\"330106\":{\"name\":\"西湖区\",\"distinctList\":{\"7\":\"文三路\"}}}}");
    }

    private static <T> List<T> rows(Class<T> table) {
        return LitePal.INSTANCE.findAll(table);
    }

    /**
     * Compares only the path, so the same endpoint counts once per call whatever its query.
     */
    private int requests(String path) {
        int n = 0;
        for (backend.Backend.Request r : backend.requests()) if (r.path.equals("/api/v1/" + path)) n++;
        return n;
    }

    /**
     * Waits on all four tables because they fill at different moments.
     */
    private void refreshAndWaitForAllLists() {
        new Settings().refresh();
        waitFor(() -> rows(CityAreaData.class).size() == 1 && rows(JobData.class).size() == 1
                && rows(IdCardTypeData.class).size() == 2 && rows(BankData.class).size() == 1);
    }

    @Test
    public void firstRefreshAsksForEveryListAndSavesThem() {
        refreshAndWaitForAllLists();

        // A TreeSet makes the check independent of row order.
        Set<String> keys = new TreeSet<>();
        for (SettingHashData hash : rows(SettingHashData.class)) keys.add(hash.getKey());
        assertEquals(new TreeSet<>(Arrays.asList("bank", "citylist", "idcardtypes", "job")), keys);
        String query = backend.last("GET", "/api/v1/settings/list").query;
        // The query also names lists the hash answer never mentioned, such as contags, so a first
        // refresh asks for every list it knows.
        assertTrue(query, query.contains("keys=citylist") && query.contains("keys=contags"));

        CityData city = rows(CityData.class).get(0);
        assertEquals("330100", city.getCityId());
        assertEquals(33, city.getParentId());
        CityAreaData area = rows(CityAreaData.class).get(0);
        assertEquals("西湖区", area.getName());
        // The area points at the city's local row id, not at the server code "330100".
        assertEquals(city.getId(), area.getCityId());
        assertEquals("文三路", area.getCityAreaRoadDataList().get(0).getName());
        assertTrue(backend.last("POST", "/api/v1/settings/city-area").body.contains("330100"));
        assertEquals("身份证", IdCardTypeData.Companion.findByKey(1).getName());
        assertEquals("工商银行", BankData.Companion.findByKey(102).getName());
    }

    @Test
    public void unchangedHashesAskForNothingAndAChangedOneOnlyForItsList() throws Exception {
        refreshAndWaitForAllLists();

        new Settings().refresh();
        // The hash is fetched again on every refresh. The sleep gives any unwanted list request
        // time to arrive, so the count staying at 1 shows none was sent.
        waitFor(() -> requests("settings/hash") == 2);
        Thread.sleep(300);
        assertEquals(1, requests("settings/list"));

        // Only the job hash moves, from j1 to j2.
        answer("GET", "settings/hash", "{\"citylist\":\"c1\",\"job\":\"j2\",\"idcardtypes\":\"i1\",\"bank\":\"b1\"}");
        answer("GET", "settings/list", "{\"job\":{\"2\":\"医生\"}}");
        new Settings().refresh();
        waitFor(() -> JobData.Companion.findByKey(2) != null);

        assertEquals("keys=job", backend.last("GET", "/api/v1/settings/list").query);
        // The job table is replaced rather than appended to: one row, with key 2.
        assertEquals(1, rows(JobData.class).size());
        // Lists whose hash did not change keep their rows.
        assertEquals(2, rows(IdCardTypeData.class).size());
        // One hash per list, the newest.
        assertEquals(4, rows(SettingHashData.class).size());
    }

    @Test
    public void aChangedListThatFailsToLoadIsAskedForAgain() throws Exception {
        refreshAndWaitForAllLists();
        answer("GET", "settings/hash", "{\"citylist\":\"c1\",\"job\":\"j2\",\"idcardtypes\":\"i1\",\"bank\":\"b1\"}");
        // This answer makes the changed list fail to load.
        answer("GET", "settings/list", "{\"$status\":500}");
        new Settings().refresh();
        // Waits for the failing request and then sleeps, so the failure is fully handled before
        // the next refresh.
        waitFor(() -> requests("settings/list") == 2);
        Thread.sleep(300);

        // The failed load did not store j2, so this refresh still sees job as changed and asks for
        // it alone.
        answer("GET", "settings/list", "{\"job\":{\"2\":\"医生\"}}");
        new Settings().refresh();
        waitFor(() -> JobData.Companion.findByKey(2) != null);
        assertEquals("keys=job", backend.last("GET", "/api/v1/settings/list").query);
    }

    @Test
    public void missingLocalCitiesForceAFullRefresh() throws Exception {
        refreshAndWaitForAllLists();
        // The hashes stay stored but the cities are gone, and that alone must trigger a full
        // refresh.
        LitePal.INSTANCE.deleteAll(CityData.class);

        new Settings().refresh();
        waitFor(() -> requests("settings/list") == 2 && rows(CityData.class).size() == 1);
        // country is in the query, which a job-only refresh would not ask for.
        assertTrue(backend.last("GET", "/api/v1/settings/list").query.contains("keys=country"));
    }

    @Test
    public void refreshLambdaForgetsTheHashesSoTheNextRefreshIsFull() {
        refreshAndWaitForAllLists();
        // Invoking the lambda with any key and value clears every stored hash.
        SettingsRefreshLambda.INSTANCE.invoke("bank", "changed");
        waitFor(() -> rows(SettingHashData.class).isEmpty());
        // The test ends with this call, so it passes as long as onFinish returns without throwing.
        SettingsRefreshCallback.INSTANCE.onFinish(4);
    }

    @Test
    public void saveDataTasksWriteTheRowsTheirTaskGives() throws Exception {
        Settings settings = new Settings();
        // invokeSuspend runs the task's body directly, without a coroutine scope.
        new SaveDataTask7(settings, JobData.class, () -> Collections.singletonList(new JobData(3, "律师"))).invokeSuspend();
        assertEquals("律师", JobData.Companion.findByKey(3).getName());

        // The table is cleared first, so only the new rows stay.
        SaveData1 save = new SaveData1(settings, BankData.class, () -> Arrays.asList(new BankData(1, "农业银行"), "not a row"));
        // Run twice. The "not a row" entry is not saved, so one bank remains rather than two or
        // more.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> save.invoke(scope, continuation));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> save.invoke(scope, continuation));
        assertEquals(1, rows(BankData.class).size());

        // A null task result saves nothing, and the table stays cleared.
        new SaveDataTask8(settings, JobData.class, () -> null).invokeSuspend();
        assertTrue(rows(JobData.class).isEmpty());
    }

    @Test
    public void saveMapListTurnsAStringMapIntoRows() {
        // Shaped like parsed JSON: bank maps string keys to strings, while job's value is a
        // Double.
        Map<String, Object> settings = new HashMap<>();
        Map<String, Object> banks = new HashMap<>();
        banks.put("5", "招商银行");
        settings.put("bank", banks);
        settings.put("job", Collections.singletonMap("1", 2.0));

        // Each entry of the named map goes through the given function. The key "5" becomes a
        // BankData with key 5, and the comparison relies on BankData's equals.
        List<?> rows = new SaveMapList(settings, "bank", e -> new BankData((String) e.getKey(), (String) e.getValue())).invoke();
        assertEquals(Collections.singletonList(new BankData(5, "招商银行")), rows);
        // null comes back both when the values are not strings (job holds 2.0) and when the key is
        // absent (country).
        assertNull(new SaveMapList(settings, "job", e -> e).invoke());
        assertNull(new SaveMapList(settings, "country", e -> e).invoke());
    }
}
