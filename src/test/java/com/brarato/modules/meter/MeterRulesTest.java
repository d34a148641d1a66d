/*
 * Checks the rules behind the device screens piece by piece. These are the presenter's choice of
 * type tabs from house counts, the effect of the lock filter panel on the lock request, the
 * reading-status strip, and the numeric keypad helper. The presenter is driven through proxy views
 * that only record method names. The other pieces run in real activities or in a bare
 * AppCompatActivity. The keypad's listener is read from a private static field by reflection, so
 * that test depends on the field's name.
 */
package com.brarato.modules.meter;

import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.modules.meter.service.presenter.BaseEstateListPresenter;
import com.brarato.modules.meter.service.presenter.view.EstateListView;
import com.brarato.modules.meter.ui.activity.DeviceManageActivity;
import com.brarato.modules.meter.ui.widget.MeterRadioGroupHorList;
import com.brarato.modules.meter.util.KeyboardDeviceHelper;
import com.brarato.service.entity.response.HouseCountResponse;
import com.trello.rxlifecycle3.LifecycleProvider;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static com.brarato.modules.device.Ui.find;
import static com.brarato.modules.device.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules behind the device screens: offered types, filters, the reading strip and the keypad. */
@RunWith(RobolectricTestRunner.class)
public class MeterRulesTest extends AppTest {

    /**
     * Returns a proxy of the interface. Every call on it appends the method name to calls and
     * returns null, which suits view methods with no return value.
     */
    @SuppressWarnings("unchecked")
    private static <T> T record(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        });
    }

    @Test
    public void theTypesOfferedFollowTheHousesCounted() {
        List<String> calls = new ArrayList<>();
        BaseEstateListPresenter presenter = new BaseEstateListPresenter(record(EstateListView.class, calls),
                record(LifecycleProvider.class, new ArrayList<>()));
        // One showTypes call per triple, in order, so the recorded names line up with the triples.
        // The all-zero triple still leads to showTypeRoom.
        int[][] counts = {{1, 1, 1}, {1, 1, 0}, {1, 0, 1}, {0, 1, 1}, {1, 0, 0}, {0, 0, 1}, {0, 0, 0}};
        for (int[] c : counts) presenter.showTypes(new HouseCountResponse(c[0], c[1], c[2]));
        assertEquals(List.of("showTypeAll", "showTypeAptRoom", "showTypeAptBuilding", "showTypeRoomBuilding",
                "showTypeApt", "showTypeBuilding", "showTypeRoom"), calls);
    }

    private boolean asked(String query) {
        return backend.requests().stream().anyMatch(r -> r.path.equals("/api/v1/devices/locks")
                && r.query != null && r.query.contains(query));
    }

    @Test
    public void theFilterPanelOfTheShownKindReachesItsRequest() throws Exception {
        // Only rooms are counted, and the lock request is then expected with bizType=2.
        answer("GET", "devices/house-count", "{\"roomCount\":1}");
        answer("GET", "devices/estates", "{\"data\":[]}");
        answer("GET", "devices/locks", DeviceTest.LOCKS);
        for (String kind : new String[]{"ele-meters", "water-meters", "hot-water-meters"}) {
            answer("GET", "devices/" + kind, "{\"data\":[]}");
        }
        ActivityController<DeviceManageActivity> controller = Robolectric.buildActivity(DeviceManageActivity.class).setup();
        DeviceManageActivity screen = controller.get();
        waitFor(() -> asked("bizType=2"));

        screen.findViewById(R.id.filterBtn).performClick();
        // The filter opens as a popup whose content view is the list of filter rows.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = (RecyclerView) pop.getContentView();
        // The lock panel has the connection row and the battery row.
        assertEquals(2, rows.getAdapter().getItemCount());
        View battery = row(rows, "电量状态");
        // On the battery row, the off button is labelled 低电.
        assertEquals("低电", ((TextView) battery.findViewById(R.id.rb_off)).getText().toString());

        // A normal battery is asked for as lowPower 2, offline as onoffline 2; 全部 drops the key.
        battery.findViewById(R.id.rb_on).performClick();
        waitFor(() -> asked("lowPower=2"));
        row(rows, "连接状态").findViewById(R.id.rb_off).performClick();
        waitFor(() -> asked("onoffline=2"));
        battery.findViewById(R.id.rb_all).performClick();
        // Only the newest lock request is checked. The battery key must be gone, while the
        // connection filter set just before remains.
        waitFor(() -> backend.requests().stream().filter(r -> r.path.equals("/api/v1/devices/locks")).reduce((a, b) -> b)
                .map(r -> !r.query.contains("lowPower") && r.query.contains("onoffline=2")).orElse(false));
        // Tears the screen down so none of its requests run on after the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theReadingStripReportsThePickAndCountsWhatIsUnread() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The strip comes from the companion factory and holds its list as its first child.
        MeterRadioGroupHorList strip = MeterRadioGroupHorList.Companion.createCustomListItem(screen);
        screen.setContentView(strip);
        List<Integer> picked = new ArrayList<>();
        strip.setSelectedCallback(picked::add);
        // The unread count shows in the 本月未抄 label.
        strip.setMoRecordSum(3);
        RecyclerView list = (RecyclerView) strip.getChildAt(0);
        assertNotNull(row(list, "本月未抄(3)"));
        // Tapping 已交割 reports 2 through the callback.
        row(list, "已交割").performClick();
        assertEquals(List.of(2), picked);
    }

    @Test
    public void theKeypadTakesOneDecimalPointAndDeletesFromTheEnd() throws Exception {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout page = new LinearLayout(screen);
        page.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(screen);
        // A fixed-height list above the inflated keypad layout. That layout holds the label and
        // the custom view checked at the end.
        page.addView(list, new LinearLayout.LayoutParams(-1, 600));
        page.addView(View.inflate(screen, R.layout.view_keyboard_device, null));
        screen.setContentView(page);
        EditText edit = new EditText(screen);
        // The helper is a shared singleton. init binds it to the list, and setEditText chooses the
        // field that the keys write to.
        KeyboardDeviceHelper.INSTANCE.init(list);
        KeyboardDeviceHelper.INSTANCE.setEditText(edit);
        Field field = KeyboardDeviceHelper.class.getDeclaredField("listener");
        field.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) field.get(null);

        // A point is dropped on an empty field and a second point is ignored, so the keys . 1 2 .
        // . 5 leave 12.5.
        for (int code : new int[]{'.', '1', '2', '.', '.', '5'}) keys.onKey(code, new int[]{code});
        assertEquals("12.5", edit.getText().toString());
        // Text is centred while the field has input.
        assertEquals(Gravity.CENTER, edit.getGravity());
        // Code -5 deletes one character from the end. Four presses clear all four characters,
        // after which the gravity returns to start.
        for (int i = 0; i < 4; i++) keys.onKey(-5, new int[]{-5});
        assertEquals("", edit.getText().toString());
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, edit.getGravity());

        List<String> moves = new ArrayList<>();
        KeyboardDeviceHelper.INSTANCE.setOnMoveDownListener(() -> {
            moves.add("down");
            return null;
        });
        // This key code fires the move-down listener.
        keys.onKey(555556, new int[]{555556});
        assertEquals(List.of("down"), moves);
        // A null value resets the label to 请输入, hides the custom view and empties the field.
        KeyboardDeviceHelper.INSTANCE.setInputValue(null);
        assertEquals("请输入", ((TextView) screen.findViewById(R.id.tv_use)).getText().toString());
        assertFalse(screen.findViewById(R.id.custom).isShown());
        assertTrue(edit.getText().toString().isEmpty());
    }
}
