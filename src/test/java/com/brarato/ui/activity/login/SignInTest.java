/*
 * Drives the sign-in screens of the login package under Robolectric. Each test sets canned backend
 * replies with answer, then builds a screen, types into its fields and clicks. It then uses
 * waitFor until the asynchronous request has settled before it checks the started Intent,
 * UserCache.INSTANCE and the recorded request bodies. Multi-screen flows pass the Intent one
 * screen started into the next buildActivity call, so the extras written by one screen reach the
 * next.
 */
package com.brarato.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.brarato.AppTest;
import com.brarato.MainActivity;
import com.brarato.R;
import com.brarato.base.cache.UserCache;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
    /**
     * The reply carries both headers and body. The tests expect token-1, the part after "Bearer "
     * in the Authorization header, and userId 7 from the body to end up in UserCache.
     */
    private static final String USER = "{\"$headers\":{\"Authorization\":\"Bearer token-1\"},"
            + "\"$body\":{\"userId\":7,\"userName\":\"小王\",\"mobilePhone\":\"13800138000\",\"activityFlag\":1}}";

    /**
     * setText fires the field's text watchers, so typing alone can trigger screen logic. The SMS
     * test relies on this: filling the last code cell submits without any click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the Intent it returns, so each call yields the next started
        // activity, or null when there is none, as the error test asserts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpened(Class<?> expected, Intent intent) {
        // Compares only the target class name; extras and flags are not checked.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Answers the picture-code dialog that the screen opened, which then requests the SMS code. */
    private void sendPicCode() {
        // Takes the most recently shown dialog, so this must run right after the click that opened
        // the picture-code dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.codeTxt)).setText("a1b2");
        // Confirms the picture code; callers read the sms_code request straight after the dialog
        // has closed.
        dialog.findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void passwordSignInSavesTheTokenAndOpensTheHomeContainer() throws Exception {
        // The reply is registered before the screen exists, so it is already in place when the
        // click sends the request.
        answer("POST", "sys/login", USER);
        LoginPsdActivity screen = Robolectric.buildActivity(LoginPsdActivity.class).setup().get();
        type(screen, R.id.phoneTxt, "13800138000");
        type(screen, R.id.passwordTxt, "secret1");
        screen.findViewById(R.id.loginBtn).performClick();
        // The screen finishes only after a successful sign-in, so waiting on it also covers the
        // token being saved and the home container being started.
        waitFor(screen::isFinishing);

        assertOpened(MainActivity.class, next(screen));
        assertEquals("token-1", UserCache.INSTANCE.getToken());
        assertEquals(7, UserCache.INSTANCE.getUserId());
        // last takes the full path with the /api/v1/ prefix, while answer takes the relative one.
        // The login body is JSON here, whereas the sms_code body is checked as form fields.
        Backend.Request login = backend.last("POST", "/api/v1/sys/login");
        assertTrue(login.body, login.body.contains("\"mobile\":\"13800138000\""));
    }

    @Test
    public void passwordSignInRefusesEmptyFieldsWithoutRequest() {
        LoginPsdActivity screen = Robolectric.buildActivity(LoginPsdActivity.class).setup().get();
        // With both fields empty the phone prompt comes first, so the phone is validated before
        // the password.
        screen.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入手机号", latestToast());
        type(screen, R.id.phoneTxt, "13800138000");
        screen.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入密码", latestToast());
        // Validation failures stop the flow before any request is recorded.
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void smsSignInRequestsTheCodeThenSignsIn() throws Exception {
        answer("POST", "sys/sms_code", "{}");
        answer("POST", "sys/check_sms_code", "{}");
        answer("POST", "sys/login", USER);
        LoginActivity phone = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty number only gives the toast; the picture-code dialog opens on the second click,
        // once the number is typed.
        phone.findViewById(R.id.loginCheckCodeBtn).performClick();
        assertEquals("请输入手机号", latestToast());
        type(phone, R.id.loginInput, "13800138000");
        phone.findViewById(R.id.loginCheckCodeBtn).performClick();
        sendPicCode();
        assertTrue(backend.last("POST", "/api/v1/sys/sms_code").body.contains("mobile=13800138000"));

        // Building the code screen from the Intent that LoginActivity started hands over the phone
        // extra it put there.
        LoginCheckActivity code = Robolectric.buildActivity(LoginCheckActivity.class, next(phone)).setup().get();
        int[] cells = {R.id.codeTxt1, R.id.codeTxt2, R.id.codeTxt3, R.id.codeTxt4, R.id.codeTxt5, R.id.codeTxt6};
        // The cells get 1 to 6 in order, which the login body later shows as the code 123456.
        for (int i = 0; i < cells.length; i++) type(code, cells[i], String.valueOf(i + 1));
        waitFor(code::isFinishing);

        assertOpened(MainActivity.class, next(code));
        assertTrue(backend.last("POST", "/api/v1/sys/login").body.contains("\"code\":\"123456\""));
        assertEquals("token-1", UserCache.INSTANCE.getToken());
    }

    @Test
    public void theCodeCanBeSentAgainAfterAMinuteAlsoWhenTheUserLeftToReadIt() {
        // Only the phoneNum extra is supplied, which is all this screen is given here.
        ActivityController<LoginCheckActivity> controller = Robolectric.buildActivity(LoginCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginCheckActivity.class).putExtra("phoneNum", "13800138000")).setup();
        // The user leaves and comes back; the countdown must keep running across stop and restart.
        controller.pause().stop().restart().start().resume();
        // Advances the paused main looper clock by 61 seconds, past the one-minute wait, so the
        // resend text must be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重发短信验证码", ((TextView) controller.get().findViewById(R.id.resetTxt)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetThenBackToSignIn() throws Exception {
        answer("POST", "sys/sms_code", "{}");
        answer("POST", "sys/check_sms_code", "{}");
        answer("POST", "sys/reset_password", "{}");
        ForgetPsdActivity forget = Robolectric.buildActivity(ForgetPsdActivity.class).setup().get();
        type(forget, R.id.phoneTxt, "13800138000");
        forget.findViewById(R.id.nextBtn).performClick();
        sendPicCode();
        // The forgotten-password flow marks its SMS request with type=2; the sign-in flow's
        // sms_code body is not checked for this.
        assertTrue(backend.last("POST", "/api/v1/sys/sms_code").body.contains("type=2"));

        LoginCheckActivity code = Robolectric.buildActivity(LoginCheckActivity.class, next(forget)).setup().get();
        for (int id : new int[]{R.id.codeTxt1, R.id.codeTxt2, R.id.codeTxt3, R.id.codeTxt4, R.id.codeTxt5, R.id.codeTxt6}) {
            type(code, id, "9");
        }
        // This screen starts the reset screen instead of finishing. peek leaves the Intent queued,
        // so next(code) below still receives it.
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next(code)).setup().get();
        type(reset, R.id.psdTxt, "newpass");
        type(reset, R.id.repeatTxt, "newpass");
        reset.findViewById(R.id.saveBtn).performClick();
        waitFor(reset::isFinishing);

        // After a reset the flow returns to the primary sign-in screen rather than the home
        // container.
        assertOpened(PrimaryLoginActivity.class, next(reset));
        String body = backend.last("POST", "/api/v1/sys/reset_password").body;
        assertTrue(body, body.contains("mobile=13800138000") && body.contains("password=newpass"));
    }

    @Test
    public void registrationUnderReviewShowsItsState() {
        RegisterWaitingActivity waiting = Robolectric.buildActivity(RegisterWaitingActivity.class).setup().get();
        assertEquals("Hola，欢迎", waiting.getSupportActionBar().getTitle().toString());
        assertTrue(waiting.findViewById(R.id.previewBtn).isShown());
    }

    @Test
    public void unauthorizedAnswerClearsTheTokenAndOpensSignIn() throws Exception {
        // A 401 status with an error body.
        answer("POST", "sys/login", "{\"$status\":401,\"$body\":{\"errorCode\":\"401\",\"message\":\"登录已过期\"}}");
        // A non-empty token is stored first so that its clearing can be observed.
        UserCache.INSTANCE.saveToken("stale");
        LoginPsdActivity screen = Robolectric.buildActivity(LoginPsdActivity.class).setup().get();
        type(screen, R.id.phoneTxt, "13800138000");
        type(screen, R.id.passwordTxt, "secret1");
        screen.findViewById(R.id.loginBtn).performClick();
        // Waits for both effects: the token is emptied and an activity is started through the
        // application.
        waitFor(() -> UserCache.INSTANCE.getToken().isEmpty() && shadowOf(screen.getApplication()).peekNextStartedActivity() != null);

        assertOpened(PrimaryLoginActivity.class, shadowOf(screen.getApplication()).getNextStartedActivity());
    }

    @Test
    public void otherErrorsReachTheErrorHandler() throws Exception {
        // A non-401 error; its message should reach the user as a toast, and no screen should be
        // opened.
        answer("POST", "sys/login", "{\"$status\":400,\"$body\":{\"errorCode\":\"E1\",\"message\":\"密码错误\"}}");
        LoginPsdActivity screen = Robolectric.buildActivity(LoginPsdActivity.class).setup().get();
        type(screen, R.id.phoneTxt, "13800138000");
        type(screen, R.id.passwordTxt, "wrong");
        screen.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "密码错误".equals(latestToast()));
        assertNull(next(screen));
    }
}
