/*
 * Robolectric tests that drive the account screens against StandInServer: code and password login,
 * setting, resetting and changing a password, a three-step phone change, nickname and avatar
 * edits, feedback, sign-out, withdrawal, links and failure replies. Multi-screen flows are walked
 * by hand: each next screen is built from the Intent its predecessor queued on its shadow, and
 * results are passed back with receiveResult. Signed-in state is read from the UserInfor
 * preferences, which several tests clear to force a fresh login. Each test uses a phone number
 * that no other test uses.
 */
package com.brirono.idphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirono.idphoto.activity.AboutUsActivity;
import com.brirono.idphoto.activity.AccountSecurityActivity;
import com.brirono.idphoto.activity.AgreementActivity;
import com.brirono.idphoto.activity.ChangePasswordActivity;
import com.brirono.idphoto.activity.ChangePhoneFirstActivity;
import com.brirono.idphoto.activity.ChangePhoneSecondActivity;
import com.brirono.idphoto.activity.ChangePhoneSuccessActivity;
import com.brirono.idphoto.activity.ChangePhoneThirdActivity;
import com.brirono.idphoto.activity.ForgetPassword1Activity;
import com.brirono.idphoto.activity.ForgetPassword2Activity;
import com.brirono.idphoto.activity.LoginPasswordActivity;
import com.brirono.idphoto.activity.LoginPhoneActivity;
import com.brirono.idphoto.activity.ModifyDataActivity;
import com.brirono.idphoto.activity.PhotoGuideActivity;
import com.brirono.idphoto.activity.SetPasswordActivity;
import com.brirono.idphoto.api.MyApis;
import com.brirono.idphoto.stub.StandInServer;
import com.brirono.idphoto.utils.PublicUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class AccountTest extends TestSupport {

    /**
     * Gives every test the same ANDROID_ID, so any code that reads the device id sees one fixed
     * value.
     */
    @Before
    public void androidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * UserInfor holds what the tests check after sign-in: phone, token, password digest, nickname,
     * uhead and user_id.
     */
    static SharedPreferences user() {
        return prefs("UserInfor");
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready for
     * clicks.
     */
    static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Pops the next plain startActivity from the sender's shadow, checks its class and starts that
     * same Intent, so any extras the sender added reach the new screen.
     */
    static <T extends Activity> T open(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return start(c, intent);
    }

    /**
     * Waits for a startActivityForResult to be queued before popping it; the kept intent is later
     * handed to receiveResult to deliver the result.
     */
    static IntentForResult forResult(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).getNextStartedActivityForResult();
    }

    static String txt(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static void agree(Activity a) {
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
    }

    /**
     * The code button turning disabled is taken as the sign that sending the code has started.
     */
    static void sendCode(Activity a, int field, String phone) {
        set(a, field, phone);
        click(a, R.id.phone_code);
        waitFor(() -> !a.findViewById(R.id.phone_code).isEnabled());
    }

    static void newPassword(Activity a, String pwd, String again) {
        set(a, R.id.et_newpwd, pwd);
        set(a, R.id.et_newpwd_again, again);
        click(a, R.id.complete);
    }

    /**
     * The test treats the screen finishing as the sign that the new password was accepted.
     */
    static void setPassword(Activity a, String pwd) {
        newPassword(a, pwd, pwd);
        waitFor(a::isFinishing);
    }

    /**
     * Logs in by SMS code on a fresh LoginPhoneActivity, typing the last code StandInServer
     * recorded for the phone, and leaves UserInfor filled.
     */
    static void codeLogin(String phone) {
        LoginPhoneActivity a = start(LoginPhoneActivity.class, null);
        sendCode(a, R.id.phone, phone);
        set(a, R.id.et_code, StandInServer.lastCode(phone));
        agree(a);
        click(a, R.id.ok);
        waitFor(a::isFinishing);
        // the started-activity queues are shared: drop SetPasswordActivity so later reads see their own
        while (shadowOf(a).getNextStartedActivityForResult() != null | shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    /**
     * Returns as soon as the button is clicked, so each caller checks the outcome itself, by a
     * toast or by the screen finishing.
     */
    static LoginPasswordActivity pwdLogin(String phone, String pwd) {
        LoginPasswordActivity a = start(LoginPasswordActivity.class, null);
        set(a, R.id.et_phone, phone);
        set(a, R.id.et_password, pwd);
        agree(a);
        click(a, R.id.ok);
        return a;
    }

    /**
     * Clearing UserInfor first means the phone read back can only have been written by this
     * password login.
     */
    static void relogin(String phone, String pwd) {
        user().edit().clear().commit();
        waitFor(pwdLogin(phone, pwd)::isFinishing);
        assertEquals(phone, user().getString("phone", null));
    }

    @Test
    public void feedbackChat() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rl_main_customer);
        // While signed out, the customer tab shows only the login prompt rl_nologin and hides the
        // chat rl_all.
        assertEquals(View.VISIBLE, shown(main, R.id.rl_nologin));
        assertEquals(View.GONE, shown(main, R.id.rl_all));
        click(main, R.id.rl_nologin);
        open(main, LoginPasswordActivity.class);

        codeLogin("13900030001");
        // The MainActivity opened before login switches to the chat by itself after codeLogin.
        waitFor(() -> shown(main, R.id.rl_all) == View.VISIBLE);
        click(main, R.id.commit);
        // The empty-message toast is checked without waiting, right on the click.
        assertEquals("请输入您要咨询的问题", toast());
        set(main, R.id.et_content, "能换底色吗");
        click(main, R.id.commit);
        waitFor(() -> "提交成功".equals(toast()));
        assertEquals("", txt(main, R.id.et_content));
        waitFor(() -> texts(main.findViewById(R.id.lv_feed)).contains("能换底色吗"));

        // A second MainActivity shows the question too, so the list is loaded again rather than
        // only kept in the first screen's views.
        MainActivity again = start(MainActivity.class, null);
        click(again, R.id.rl_main_customer);
        waitFor(() -> texts(again.findViewById(R.id.lv_feed)).contains("能换底色吗"));
    }

    @Test
    public void loginByCodeSetPasswordThenByPassword() {
        String phone = "13900030002";
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rl_main_mine);
        click(main, R.id.rl_login);
        LoginPasswordActivity pwd = open(main, LoginPasswordActivity.class);
        click(pwd, R.id.code_login);
        // The code-login link closes the password screen before opening the code screen.
        assertTrue(pwd.isFinishing());
        LoginPhoneActivity code = open(pwd, LoginPhoneActivity.class);
        sendCode(code, R.id.phone, phone);
        set(code, R.id.et_code, StandInServer.lastCode(phone));
        agree(code);
        click(code, R.id.ok);
        waitFor(code::isFinishing);
        assertEquals("登录成功", toast());
        String token = user().getString("token", null);
        assertNotNull(token);
        assertEquals(phone, user().getString("phone", null));
        assertEquals(View.GONE, shown(main, R.id.rl_login));
        assertEquals(phone, text(main.findViewById(R.id.rl_login_success), R.id.tv_name));

        // After the code login, the code screen has also queued SetPasswordActivity, titled 设置密码.
        SetPasswordActivity set = open(code, SetPasswordActivity.class);
        assertEquals("设置密码", txt(set, R.id.tv_titile_name));
        setPassword(set, "abc12345");
        // The stored password value equals the digest, not the plain password.
        assertEquals(PublicUtils.passwordDigest("abc12345"), user().getString("password", null));
        relogin(phone, "abc12345");
        // The old token is passed as the default, so a missing token fails this check as well as
        // an unchanged one.
        assertNotEquals(token, user().getString("token", token));
        assertEquals(PublicUtils.passwordDigest("abc12345"), user().getString("password", null));
        String newToken = user().getString("token", null);
        // No log line may contain the new token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(newToken)));
    }

    @Test
    public void agreementAndPrivacyPages() {
        String[] titles = {"用户协议", "隐私政策"};
        String[] urls = {MyApis.INDEX_URL, MyApis.POLICY_URL};
        int[] links = {R.id.useragreement, R.id.privacy};
        // Both login screens must open the same two pages, with each title and WebView URL paired
        // by index.
        for (Class<? extends Activity> c : Arrays.asList(LoginPasswordActivity.class, LoginPhoneActivity.class)) {
            Activity login = start(c, null);
            for (int i = 0; i < 2; i++) {
                click(login, links[i]);
                AgreementActivity page = open(login, AgreementActivity.class);
                assertEquals(titles[i], txt(page, R.id.tv_titile_name));
                WebView web = page.findViewById(R.id.webView);
                assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void forgottenPassword() {
        String phone = "13900030003";
        codeLogin(phone);
        // Clearing UserInfor signs out on this device only, so the reset starts from the login
        // screen.
        user().edit().clear().commit();
        LoginPasswordActivity login = start(LoginPasswordActivity.class, null);
        click(login, R.id.forget_password);
        ForgetPassword1Activity first = open(login, ForgetPassword1Activity.class);
        sendCode(first, R.id.et_mobile, phone);
        set(first, R.id.et_code, StandInServer.lastCode(phone));
        click(first, R.id.next_step);
        IntentForResult next = forResult(first);
        ForgetPassword2Activity second = start(ForgetPassword2Activity.class, next.intent);
        setPassword(second, "found123");
        // Hands the second screen's result code back to the first screen, which closes on it.
        shadowOf(first).receiveResult(next.intent, shadowOf(second).getResultCode(), null);
        assertTrue(first.isFinishing());
        relogin(phone, "found123");
    }

    @Test
    public void modifyNicknameAndAvatar() throws Exception {
        String phone = "13900030004";
        codeLogin(phone);
        ModifyDataActivity data = start(ModifyDataActivity.class, null);
        set(data, R.id.et_username, "小林");
        click(data, R.id.preservation);
        // The test waits on the preference rather than on the toast.
        waitFor(() -> "小林".equals(user().getString("nickname", null)));
        assertEquals("修改成功", toast());
        // settle(100) lets posted work run before the screen is expected to have closed.
        settle(100);
        assertTrue(data.isFinishing());

        ModifyDataActivity head = start(ModifyDataActivity.class, null);
        assertEquals("小林", txt(head, R.id.et_username));
        // Clears earlier toasts, so the later 修改成功 check can only match the avatar save.
        ShadowToast.reset();
        click(head, R.id.rl_head);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.photo).performClick();
        IntentForResult pick = forResult(head);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Bytes from jpeg() are written to the cache and returned as the picked image's file Uri.
        File jpeg = new File(head.getCacheDir(), "me.jpg");
        Files.write(jpeg.toPath(), jpeg());
        shadowOf(head).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // Success is seen when uhead holds a URL under the server's files/ path.
        waitFor(() -> user().getString("uhead", "").startsWith(MyApis.BASE + "files/"));
        String url = user().getString("uhead", null);
        ImageView iv = head.findViewById(R.id.iv_head);
        // Once the upload is done, the avatar view no longer shows the default mine_head drawable.
        waitFor(() -> shadowOf(iv.getDrawable()).getCreatedFromResId() != R.mipmap.mine_head);
        waitFor(() -> "修改成功".equals(toast()));
        settle(100);
        assertTrue(head.isFinishing());

        // A fresh code login must bring back the same nickname and avatar URL, so both were saved
        // on the server and not only in UserInfor.
        user().edit().clear().commit();
        codeLogin(phone);
        assertEquals("小林", user().getString("nickname", null));
        assertEquals(url, user().getString("uhead", null));
    }

    @Test
    public void setThenChangePassword() {
        String phone = "13900030005";
        codeLogin(phone);
        AccountSecurityActivity sec = start(AccountSecurityActivity.class, null);
        assertEquals(View.VISIBLE, shown(sec, R.id.rl_set_pwd));
        assertEquals(View.GONE, shown(sec, R.id.rl_change_pwd));
        click(sec, R.id.rl_set_pwd);
        IntentForResult toSet = forResult(sec);
        // Setting a password is started for a result with request code 11.
        assertEquals(11, toSet.requestCode);
        SetPasswordActivity set = start(SetPasswordActivity.class, toSet.intent);
        setPassword(set, "first123");
        // Feeding the set screen's result back makes AccountSecurityActivity swap the set row for
        // the change row.
        shadowOf(sec).receiveResult(toSet.intent, shadowOf(set).getResultCode(), null);
        assertEquals(View.GONE, shown(sec, R.id.rl_set_pwd));
        assertEquals(View.VISIBLE, shown(sec, R.id.rl_change_pwd));

        click(sec, R.id.rl_change_pwd);
        ChangePasswordActivity change = open(sec, ChangePasswordActivity.class);
        set(change, R.id.et_oldpwd, "first123");
        setPassword(change, "second123");
        assertEquals(PublicUtils.passwordDigest("second123"), user().getString("password", null));
        relogin(phone, "second123");
    }

    @Test
    public void changePhoneInThreeSteps() {
        String oldPhone = "13900030006";
        String newPhone = "13900030007";
        codeLogin(oldPhone);
        // user_id is kept so that, after logging in with the new number, the test can show the
        // same account was changed.
        String id = user().getString("user_id", null);
        AccountSecurityActivity sec = start(AccountSecurityActivity.class, null);
        assertEquals(oldPhone, txt(sec, R.id.tv_phone));
        click(sec, R.id.rl_phone);
        IntentForResult toFirst = forResult(sec);
        ChangePhoneFirstActivity first = start(ChangePhoneFirstActivity.class, toFirst.intent);
        assertEquals(oldPhone, txt(first, R.id.tv_phone));
        click(first, R.id.complete);
        IntentForResult toSecond = forResult(first);
        ChangePhoneSecondActivity second = start(ChangePhoneSecondActivity.class, toSecond.intent);
        assertEquals(oldPhone, txt(second, R.id.et_mobile));
        sendCode(second, R.id.et_mobile, oldPhone);
        set(second, R.id.et_code, StandInServer.lastCode(oldPhone));
        click(second, R.id.determine);
        IntentForResult toThird = forResult(second);
        ChangePhoneThirdActivity third = start(ChangePhoneThirdActivity.class, toThird.intent);
        sendCode(third, R.id.et_mobile, newPhone);
        set(third, R.id.et_code, StandInServer.lastCode(newPhone));
        click(third, R.id.complete);
        waitFor(third::isFinishing);
        assertEquals(newPhone, user().getString("phone", null));
        ChangePhoneSuccessActivity done = open(third, ChangePhoneSuccessActivity.class);
        assertEquals("当前手机号：" + newPhone, txt(done, R.id.tv_phone));

        // Results are fed back from the last step to the first. The second and first screens each
        // close on their successor's result, and the security screen then shows the new number.
        shadowOf(second).receiveResult(toThird.intent, shadowOf(third).getResultCode(), null);
        assertTrue(second.isFinishing());
        shadowOf(first).receiveResult(toSecond.intent, shadowOf(second).getResultCode(), null);
        assertTrue(first.isFinishing());
        shadowOf(sec).receiveResult(toFirst.intent, shadowOf(first).getResultCode(), null);
        assertEquals(newPhone, txt(sec, R.id.tv_phone));

        user().edit().clear().commit();
        codeLogin(newPhone);
        assertEquals(id, user().getString("user_id", null));
    }

    @Test
    public void withdrawAccount() {
        codeLogin("13900030008");
        String token = user().getString("token", null);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rl_main_mine);
        AccountSecurityActivity sec = start(AccountSecurityActivity.class, null);
        click(sec, R.id.rl_log_off);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("确定注销？", text(popup, R.id.tv_tips));
        popup.findViewById(R.id.tv_determine).performClick();
        waitFor(sec::isFinishing);
        assertEquals("账号已注销", toast());
        // Withdrawal leaves UserInfor empty and puts the already open MainActivity back on its
        // login row.
        assertTrue(user().getAll().isEmpty());
        assertEquals(View.VISIBLE, shown(main, R.id.rl_login));

        // Putting the old token back shows that, after withdrawal, it is rejected with the
        // expired-login toast.
        user().edit().putString("token", token).commit();
        ModifyDataActivity data = start(ModifyDataActivity.class, null);
        set(data, R.id.et_username, "还在吗");
        click(data, R.id.preservation);
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
    }

    @Test
    public void mineSignOut() {
        String phone = "13900030009";
        codeLogin(phone);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rl_main_customer);
        assertEquals(View.VISIBLE, shown(main, R.id.rl_all));
        click(main, R.id.rl_main_mine);
        assertEquals(View.GONE, shown(main, R.id.rl_login));
        assertEquals(phone, text(main.findViewById(R.id.rl_login_success), R.id.tv_name));
        click(main, R.id.rl_sign_out);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("您确定要退出登录", text(popup, R.id.tv_explain));
        popup.findViewById(R.id.tv_determine).performClick();
        waitFor(() -> shown(main, R.id.rl_login) == View.VISIBLE);
        // Sign-out empties UserInfor and resets the mine tab: the login row is shown, and the
        // sign-out row and signed-in header are hidden. The customer tab goes back to the login
        // prompt.
        assertTrue(user().getAll().isEmpty());
        assertEquals(View.GONE, shown(main, R.id.rl_sign_out));
        assertEquals(View.GONE, shown(main, R.id.rl_login_success));
        assertEquals(View.VISIBLE, shown(main, R.id.rl_nologin));
    }

    @Test
    public void mineLinksAndPhotoGuide() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.iv_banner);
        assertEquals("照片拍摄指南", txt(open(main, PhotoGuideActivity.class), R.id.tv_titile_name));
        click(main, R.id.rl_main_mine);
        assertEquals("1.0.0", txt(main, R.id.tv_version));
        click(main, R.id.rl_version_number);
        assertEquals("版本 1.0.0", txt(open(main, AboutUsActivity.class), R.id.tv_version));

        click(main, R.id.rl_favorable_comments);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.brirono.idphoto", rate.getDataString());

        click(main, R.id.rl_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing goes through a chooser that wraps an ACTION_SEND whose subject is the app name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void codeReplyAfterLeavingTheScreen() {
        // Each screen with a code button is destroyed before its reply arrives; the test passes
        // only if the late reply is still handled and shows a toast.
        for (Class<? extends Activity> c : Arrays.asList(LoginPhoneActivity.class, ForgetPassword1Activity.class,
                ChangePhoneSecondActivity.class, ChangePhoneThirdActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c).setup();
            set(screen.get(), c == LoginPhoneActivity.class ? R.id.phone : R.id.et_mobile, "13900030011");
            // The reset ensures that the toast waited for below can only come from this screen's
            // late reply.
            ShadowToast.reset();
            screen.get().findViewById(R.id.phone_code).performClick();
            screen.pause().stop().destroy();
            waitFor(() -> toast() != null);
        }
    }

    @Test
    public void errorPagesShowAFailure() {
        String phone = "13900030012";
        codeLogin(phone);
        // After StandInServer.fail on these six account paths, each screen that calls one is
        // checked with failed().
        for (String path : Arrays.asList("user/sendcode", "user/login", "user/retrieve", "user/uppassword",
                "user/combination", "user/withdraw")) {
            StandInServer.fail(path, false);
        }
        ForgetPassword1Activity first = start(ForgetPassword1Activity.class, null);
        set(first, R.id.et_mobile, phone);
        click(first, R.id.phone_code);
        failed();
        // After a failed send, the code button is enabled again, so the user can retry.
        assertTrue(first.findViewById(R.id.phone_code).isEnabled());
        pwdLogin(phone, "whatever1");
        failed();
        // ForgetPassword2Activity is given the mobile and code extras directly.
        Intent reset = new Intent().putExtra("mobile", phone).putExtra("code", "123456");
        for (Activity screen : Arrays.asList(start(ForgetPassword2Activity.class, reset), start(ChangePasswordActivity.class, null))) {
            if (screen.findViewById(R.id.et_oldpwd) != null) {
                set(screen, R.id.et_oldpwd, "old12345");
            }
            newPassword(screen, "abc123", "abc123");
            failed();
            assertFalse(screen.isFinishing());
        }
        ModifyDataActivity data = start(ModifyDataActivity.class, null);
        set(data, R.id.et_username, "小林");
        click(data, R.id.preservation);
        failed();
        AccountSecurityActivity sec = start(AccountSecurityActivity.class, null);
        click(sec, R.id.rl_log_off);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_determine).performClick();
        failed();
        // A failed withdrawal keeps the screen open and the phone in UserInfor.
        assertFalse(sec.isFinishing());
        assertEquals(phone, user().getString("phone", null));
    }

    @Test
    public void feedbackReplyAfterLeavingTheApp() {
        codeLogin("13900030013");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.rl_main_customer);
        waitFor(() -> main.get().findViewById(R.id.rl_all).getVisibility() == View.VISIBLE);
        set(main.get(), R.id.et_content, "能换底色吗");
        ShadowToast.reset();
        main.get().findViewById(R.id.commit).performClick();
        // The screen is destroyed right after submitting, and the success toast must still appear.
        main.pause().stop().destroy();
        waitFor(() -> "提交成功".equals(toast()));
    }

    @Test
    public void avatarWithoutAFileOrCamera() {
        codeLogin("13900030014");
        ModifyDataActivity head = start(ModifyDataActivity.class, null);
        click(head, R.id.rl_head);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.take).performClick();
        denyCamera(head);

        click(head, R.id.rl_head);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.photo).performClick();
        // pickWithoutAFile feeds back a pick result; the screen answers with 找不到图片 and stays open.
        pickWithoutAFile(head, forResult(head).intent);
        assertEquals("找不到图片", toast());
        assertFalse(head.isFinishing());
    }

    @Test
    public void accountErrorPaths() {
        String phone = "13900030010";
        // 12900030010 fails the mobile check at its second digit, which must be 3 to 9.
        LoginPasswordActivity pwd = pwdLogin("12900030010", "whatever1");
        settle(300);
        assertEquals("请输入正确的手机号", toast());
        // Exactly one toast is shown, so the bad number stops the login before anything else is
        // reported.
        assertEquals(1, ShadowToast.shownToastCount());

        set(pwd, R.id.et_phone, phone);
        ((CheckBox) pwd.findViewById(R.id.checkbox)).setChecked(false);
        click(pwd, R.id.ok);
        // An unticked agreement box is refused with an immediate toast.
        assertEquals("请勾选用户协议", toast());
        agree(pwd);
        click(pwd, R.id.ok);
        // With a valid number and the box ticked, the wrong password is reported after a wait as
        // 手机号或密码错误.
        waitFor(() -> "手机号或密码错误".equals(toast()));

        LoginPhoneActivity code = start(LoginPhoneActivity.class, null);
        sendCode(code, R.id.phone, phone);
        set(code, R.id.et_code, "12345");
        agree(code);
        click(code, R.id.ok);
        // A five-digit code is answered with 验证码错误, the screen stays open and no token is stored.
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(code.isFinishing());
        assertNull(user().getString("token", null));

        for (Class<? extends Activity> c : Arrays.asList(ChangePasswordActivity.class, ForgetPassword2Activity.class)) {
            Activity screen = start(c, null);
            if (screen.findViewById(R.id.et_oldpwd) != null) {
                set(screen, R.id.et_oldpwd, "old12345");
            }
            // On both password screens, a five-character password and mismatched entries are each
            // refused with a toast checked at once, without waiting.
            newPassword(screen, "abc12", "abc12");
            assertEquals(screen.getString(R.string.new_password_length), toast());
            newPassword(screen, "abc123", "abc124");
            assertEquals(screen.getString(R.string.password_inconsistency), toast());
            assertFalse(screen.isFinishing());
        }
    }
}
