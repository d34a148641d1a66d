/*
 * Robolectric checks of the user centre screens, each built on a Form adapter in the RecyclerView
 * with id recyclerView. row() drains the main looper and returns the item view at a position.
 * loaded() builds an activity and waits until its form has items, because the content comes from
 * the GET users/info and users/company replies. Tests edit form fields, press the toolbar item
 * itemSingle, wait for the screen to finish, then inspect the PUT body, the latest toast and
 * UserCache. signOut() seeds a token and a SUPER permission code, confirms the sign-out dialog,
 * and checks that both are cleared.
 */
package com.brarato.modules.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.base.cache.UserCache;
import com.brarato.common.UserManager;
import com.brarato.form.helper.Form;
import com.brarato.modules.usercenter.ui.activity.MineAboutActivity;
import com.brarato.modules.usercenter.ui.activity.MineAccountActivity;
import com.brarato.modules.usercenter.ui.activity.MineAccountManagerActivity;
import com.brarato.modules.usercenter.ui.activity.MineAptActivity;
import com.brarato.modules.usercenter.ui.activity.MineFeedBackActivity;
import com.brarato.service.entity.litepal.CityData;
import com.brarato.ui.activity.WebActivity;
import com.brarato.ui.activity.login.PrimaryLoginActivity;
import com.brarato.ui.activity.login.RegisterWaitingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account screens of the user centre: profile, apartment, account manager with sign-out, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AppTest {
    /**
     * Gender 0 in this reply shows as "男" in profile row 5, and firstName fills the edit box in
     * row 3.
     */
    private static final String USER_INFO = "{\"id\":7,\"userName\":\"小王\",\"firstName\":\"王五\",\"gender\":0,"
            + "\"mobilePhone\":\"13800138000\"}";
    /**
     * cityId 330100 is resolved to a city name only when a matching CityData row exists, as the
     * apartment test arranges.
     */
    private static final String COMPANY = "{\"id\":3,\"flatName\":\"小二公寓\",\"flatDesc\":\"近地铁\",\"cityId\":330100}";

    /**
     * Package-private and static so other code in this package can reuse it. The position must
     * already be laid out, or the holder is null.
     */
    static View row(Activity screen, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Form form(Activity screen) {
        // The list's adapter is the Form; it is null until the screen sets it, which loaded()
        // allows for.
        return (Form) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private <T extends Activity> T loaded(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // The form is filled after asynchronous loads, so a non-null adapter with at least one
        // item marks the data as arrived.
        waitFor(() -> form(screen) != null && form(screen).getItemCount() > 0);
        return screen;
    }

    @Test
    public void accountManagerOpensTheProfileWhichLoadsAndSaves() throws Exception {
        answer("GET", "users/info", USER_INFO);
        answer("GET", "users/company", COMPANY);
        answer("PUT", "users/info", "{\"userId\":7,\"userName\":\"老王\"}");
        MineAccountManagerActivity manager = Robolectric.buildActivity(MineAccountManagerActivity.class).setup().get();
        assertEquals("个人资料", text(row(manager, 1), R.id.titleTxt));
        // Row 1 is the profile entry. Its click starts MineAccountActivity, and that intent is
        // reused below to build the profile screen.
        row(manager, 1).performClick();
        Intent opened = next(manager);
        assertEquals(MineAccountActivity.class.getName(), opened.getComponent().getClassName());

        MineAccountActivity profile = loaded(MineAccountActivity.class, opened);
        assertEquals("王五", ((EditText) row(profile, 3).findViewById(R.id.elementEdit)).getText().toString());
        assertEquals("男", text(row(profile, 5), R.id.elementValue));
        ((EditText) row(profile, 4).findViewById(R.id.elementEdit)).setText("老王");
        shadowOf(profile).clickMenuItem(R.id.itemSingle);
        waitFor(profile::isFinishing);

        String body = backend.last("PUT", "/api/v1/users/info").body;
        assertTrue(body, body.contains("\"userName\":\"老王\"") && body.contains("\"firstName\":\"王五\"")
                && body.contains("\"gender\":0"));
        assertEquals("修改成功", latestToast());
        // A successful save also updates the cached user name.
        assertEquals("老王", UserCache.INSTANCE.getUserName());
    }

    @Test
    public void profileRefusesAnInvalidIdCard() throws Exception {
        answer("GET", "users/info", USER_INFO);
        answer("GET", "users/company", COMPANY);
        MineAccountActivity profile = loaded(MineAccountActivity.class, new Intent());
        ((EditText) row(profile, 7).findViewById(R.id.elementEdit)).setText("12345");
        shadowOf(profile).clickMenuItem(R.id.itemSingle);
        assertEquals("请输入有效的证件号码", latestToast());
        assertNull(backend.last("PUT", "/api/v1/users/info"));
    }

    @Test
    public void apartmentShowsTheCityByNameAndSavesItsId() throws Exception {
        CityData city = new CityData();
        city.setCityId("330100");
        city.setChName("杭州");
        // save() stores the city locally so the apartment form can show "杭州" for cityId 330100.
        city.save();
        answer("GET", "users/company", COMPANY);
        answer("PUT", "users/company", "{}");
        MineAptActivity apt = loaded(MineAptActivity.class, new Intent());
        assertEquals("小二公寓", ((EditText) row(apt, 1).findViewById(R.id.elementEdit)).getText().toString());
        assertEquals("杭州", text(row(apt, 2), R.id.elementValue));
        ((EditText) row(apt, 1).findViewById(R.id.elementEdit)).setText("二号公寓");
        shadowOf(apt).clickMenuItem(R.id.itemSingle);
        waitFor(apt::isFinishing);

        String body = backend.last("PUT", "/api/v1/users/company").body;
        // cityId goes out as the string "330100" although the reply held a number, and the
        // untouched flatDesc is sent back as well.
        assertTrue(body, body.contains("\"flatName\":\"二号公寓\"") && body.contains("\"cityId\":\"330100\"")
                && body.contains("\"flatDesc\":\"近地铁\""));
    }

    /**
     * The demo flag decides where sign-out leads, login or the waiting page.
     */
    private Intent signOut(boolean demo) throws Exception {
        answer("POST", "sys/logout", "{}");
        UserCache.INSTANCE.setDemo(demo);
        UserCache.INSTANCE.saveToken("token-1");
        // The permission JSON is written to the preferences file that UserManager reads, as the
        // next assertion confirms. commit() writes synchronously, so the read sees it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_permissionCodes", 0).edit()
                .putString("sp_permissionCodes", "{\"codeList\":[\"SUPER\"]}").commit();
        assertTrue(UserManager.INSTANCE.isSuperPermission());
        MineAccountManagerActivity manager = Robolectric.buildActivity(MineAccountManagerActivity.class).setup().get();
        // Row 7 is sign-out; it opens an AlertDialog, and the positive button confirms.
        row(manager, 7).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity does not consume the intent, so next() can still return it at
        // the end.
        waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null);
        assertTrue(UserCache.INSTANCE.getToken().isEmpty());
        // The next user starts without this one's permissions.
        assertFalse(UserManager.INSTANCE.isSuperPermission());
        assertTrue(backend.last("POST", "/api/v1/sys/logout") != null);
        return next(manager);
    }

    @Test
    public void signOutClearsTheTaskAndOpensSignInOrTheDemoWaitingPage() throws Exception {
        Intent login = signOut(false);
        assertEquals(PrimaryLoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking with both flags checks that NEW_TASK and CLEAR_TASK are both set, whatever other
        // flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // A second sign-out in the same test, now in demo mode, lands on the waiting page instead
        // of login.
        assertEquals(RegisterWaitingActivity.class.getName(), signOut(true).getComponent().getClassName());
    }

    @Test
    public void aboutOpensTheTermsAndFeedbackThanks() {
        MineAboutActivity about = Robolectric.buildActivity(MineAboutActivity.class).setup().get();
        // The about screen has five rows; row 2 opens WebActivity on the terms page, with the app
        // name as a query parameter.
        assertEquals(5, form(about).getItemCount());
        row(about, 2).performClick();
        Intent web = next(about);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getDataString(), web.getDataString().contains("about-service?appName=寓小二"));

        MineFeedBackActivity feedback = Robolectric.buildActivity(MineFeedBackActivity.class).setup().get();
        // Feedback thanks the user on the save item; no backend answer is set for it here.
        shadowOf(feedback).clickMenuItem(R.id.itemSingle);
        assertEquals("感谢您百忙之中提出您的建议!", latestToast());
    }
}
