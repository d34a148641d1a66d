/*
 * Robolectric checks of the promotion module's list adapters, its per-channel state helper, the
 * not-opened notice view and the no-sign dialog. One plain Activity hosts every view. rows() binds
 * items to an adapter inside a real RecyclerView, drains the main looper so layout creates the
 * view holders, and hands back the item views. text() and shown() then read those views. Each test
 * builds its own data with house() or setters and checks rendered text, visibility, a started
 * dialog, the clipboard or the latest toast.
 */
package com.brarato.modules.promotion;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.modules.house.service.entity.response.HouseItemRep;
import com.brarato.modules.promotion.data.PromotionFlavorEnum;
import com.brarato.modules.promotion.data.PromotionStatusEnum;
import com.brarato.modules.promotion.data.response.PromotionOnlineOfflineRep;
import com.brarato.modules.promotion.ui.adapter.PromotionAdapter;
import com.brarato.modules.promotion.ui.adapter.PromotionOnlineOfflineAdapter;
import com.brarato.modules.promotion.ui.widget.NotOpenedTipView;
import com.brarato.modules.promotion.ui.widget.XianYuNoSignDialog;
import com.brarato.modules.promotion.utils.PromotionFlavorUtil;
import com.brarato.ui.widget.dialog.CustomerService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promotion lists, the not-opened notice, the Xianyu sign-up dialog and the channel states. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest extends AppTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own resumed
     * activity, and a content view set in one test never reaches another.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @SafeVarargs
    private final <T> View[] rows(BaseQuickAdapter<T, ?> adapter, T... items) {
        // Data is replaced before the adapter is attached, so the first layout pass binds every
        // given item.
        adapter.setNewData(Arrays.asList(items));
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        // The list must be attached to the window to be measured and laid out; a detached list has
        // no view holders, and the lookup below would return null.
        screen.setContentView(list);
        // Draining the main looper runs the pending layout pass that creates and binds the
        // holders.
        shadowOf(Looper.getMainLooper()).idle();
        View[] rows = new View[adapter.getItemCount()];
        // Every item must fit in the laid-out viewport; a position that was never laid out has no
        // holder and would throw here. Two items give rows[0] and rows[1].
        for (int i = 0; i < rows.length; i++) rows[i] = list.findViewHolderForAdapterPosition(i).itemView;
        return rows;
    }

    /**
     * The cast needs the id to name a TextView or a subclass such as CheckBox.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Commission is a boxed Float so callers can pass null to mean no commission, which renders
     * differently from 0f.
     */
    private static PromotionOnlineOfflineRep house(Float commission, int status, int vacantDays) {
        PromotionOnlineOfflineRep house = new PromotionOnlineOfflineRep();
        house.setAddressFull("文一路1号");
        house.setCommissionValue(commission);
        house.setHouseStatus(status);
        house.setVacantDays(vacantDays);
        return house;
    }

    @Test
    public void listsShowStateCommissionWhatIsMissingAndTheChannelProgress() {
        // Status 1 with 3 vacant days renders as "空置3天", so the day count is appended to the state
        // text.
        PromotionOnlineOfflineRep listing = house(null, 1, 3);
        listing.setUncompletedItem("缺少房源图片");
        // With the XIANYU flavour set below, channel state 2 shows the loading strip labelled
        // "上架中".
        listing.setXianyuState(2);
        PromotionOnlineOfflineRep let = house(5.5f, 5, 0);
        PromotionOnlineOfflineAdapter unfinished = new PromotionOnlineOfflineAdapter(PromotionStatusEnum.UNFINISH, true);
        unfinished.setPromotionFlavorEnum(PromotionFlavorEnum.XIANYU);
        View[] rows = rows(unfinished, listing, let);
        assertEquals("空置3天", text(rows[0], R.id.tv_state));
        // Without a commission the unfinished list shows none; selection is for the other lists.
        assertFalse(shown(rows[0], R.id.tv_commission) || shown(rows[0], R.id.cb_choice));
        assertEquals("缺少房源图片", text(rows[0], R.id.tv_extra));
        assertEquals("上架中", text(rows[0], R.id.tv_loading));
        assertTrue(shown(rows[0], R.id.ll_loading));
        // Status 5 maps to "在租中", and commission 5.5f renders as "佣金5.5%".
        assertEquals("在租中", text(rows[1], R.id.tv_state));
        assertEquals("佣金5.5%", text(rows[1], R.id.tv_commission));
        assertTrue(shown(rows[1], R.id.tv_commission));
        // This row has no uncompleted item and no channel state, so both the extra line and the
        // loading strip stay hidden.
        assertFalse(shown(rows[1], R.id.tv_extra) || shown(rows[1], R.id.ll_loading));

        // A zero commission in the FAILED list is shown as "佣金面议" rather than hidden, and the
        // failure reason takes the extra line.
        PromotionOnlineOfflineRep failed = house(0f, 2, 0);
        failed.setFailedReason("地址不完整");
        View row = rows(new PromotionOnlineOfflineAdapter(PromotionStatusEnum.FAILED, true), failed)[0];
        assertEquals("空房不可租", text(row, R.id.tv_state));
        assertEquals("地址不完整", text(row, R.id.tv_extra));
        assertEquals("佣金面议", text(row, R.id.tv_commission));
        assertTrue(shown(row, R.id.cb_choice) && shown(row, R.id.tv_commission));

        // PromotionAdapter works on HouseItemRep. Status 1 there renders as "空置" with no day
        // count, and the checked flag drives the row's checkbox.
        HouseItemRep vacant = new HouseItemRep();
        vacant.setHouseStatus(1);
        vacant.setActivityStr("首月立减500");
        vacant.setCheck(true);
        // Status 9 has no label, so the state text is empty; with no activity string, the
        // reduction strip stays hidden.
        HouseItemRep unknown = new HouseItemRep();
        unknown.setHouseStatus(9);
        View[] houses = rows(new PromotionAdapter(true), vacant, unknown);
        assertEquals("空置", text(houses[0], R.id.tv_state));
        assertEquals("首月立减500", text(houses[0], R.id.tv_reduction));
        assertTrue(((CheckBox) houses[0].findViewById(R.id.cb_choice)).isChecked());
        assertEquals("", text(houses[1], R.id.tv_state));
        assertFalse(shown(houses[1], R.id.ll_reduction));
    }

    @Test
    public void eachChannelReadsItsOwnStateAndIsBusyWhileListingOrDelisting() {
        // Each flavour reads its own field. BEIKE reads the lianjia state (4 gives "下架中"), and
        // SHOP reads the tappAgent state (2 gives "上架中"). JINGDONG state 3 has no label. TAPP
        // yields null even though tappAgent state is 2, and a null flavour yields null.
        PromotionOnlineOfflineRep house = house(null, 1, 0);
        house.setLianjiaState(4);
        house.setTappAgentState(2);
        house.setJingdongState(3);
        assertEquals("下架中", PromotionFlavorUtil.getStateStr(house, PromotionFlavorEnum.BEIKE));
        assertEquals("上架中", PromotionFlavorUtil.getStateStr(house, PromotionFlavorEnum.SHOP));
        assertNull(PromotionFlavorUtil.getStateStr(house, PromotionFlavorEnum.JINGDONG));
        assertNull(PromotionFlavorUtil.getStateStr(house, PromotionFlavorEnum.TAPP));
        assertNull(PromotionFlavorUtil.getStateStr(house, null));
        // isUseState is false while a channel is listing (2) or delisting (4). It is true for
        // state 3 and for WUBA, whose state was never set.
        assertFalse(PromotionFlavorUtil.isUseState(house, PromotionFlavorEnum.BEIKE));
        assertFalse(PromotionFlavorUtil.isUseState(house, PromotionFlavorEnum.SHOP));
        assertTrue(PromotionFlavorUtil.isUseState(house, PromotionFlavorEnum.JINGDONG));
        assertTrue(PromotionFlavorUtil.isUseState(house, PromotionFlavorEnum.WUBA));
    }

    @Test
    public void notOpenedTipNamesTheChannelAndOffersContactOrTheMeterApprovalSetting() {
        // The view is built in code with a null AttributeSet; setPromotionFlavor puts the channel
        // name into the hint.
        NotOpenedTipView channel = new NotOpenedTipView(screen, null);
        channel.setPromotionFlavor(PromotionFlavorEnum.BEIKE);
        assertEquals("未开通服务", text(channel, R.id.tv_title));
        assertTrue(text(channel, R.id.tv_hint).startsWith("您未开通贝壳租房服务"));
        // ShadowDialog records the last dialog shown, so the connect click must have opened a
        // CustomerService.
        channel.findViewById(R.id.tv_connect).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerService);

        NotOpenedTipView meter = new NotOpenedTipView(screen, null);
        // The meter variant swaps the title and shows the extra tip. It hides connect as
        // INVISIBLE, which keeps its layout space, unlike GONE.
        meter.setApprovalMeterTip();
        assertEquals("功能未开启", text(meter, R.id.tv_title));
        assertTrue(shown(meter, R.id.tv_tip));
        assertEquals(View.INVISIBLE, meter.findViewById(R.id.tv_connect).getVisibility());
    }

    @Test
    public void xianyuDialogCallsThroughTheCallerOrCopiesTheContact() {
        // A one-element array lets the lambda record the call, because captured locals must be
        // effectively final.
        boolean[] called = {false};
        // The callback is a Kotlin function type returning Unit, so the Java lambda must return
        // Unit.INSTANCE.
        XianYuNoSignDialog dialog = new XianYuNoSignDialog(screen, () -> {
            called[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        dialog.show();
        // show() must come first so the dialog's content is inflated and findViewById can reach
        // its buttons.
        dialog.findViewById(R.id.txt_call_phone).performClick();
        assertTrue(called[0]);
        dialog.findViewById(R.id.txt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_contact", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", latestToast());
    }
}
