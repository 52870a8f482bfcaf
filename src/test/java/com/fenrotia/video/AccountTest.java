/*
 * Drives the account screens under Robolectric against the API server that AppTestBase starts: the
 * welcome screen leads to the choose screen, and from there to register, login, third-party login
 * and binding. Each test reaches its screen through choose, follow or launch, acts with click, tap
 * and type, and then checks toasts, started intents, saved preferences and the server's own
 * answers to member posts. The helpers sendCode and codeLines read the server's log to learn the
 * verification code it sent. Static fields on the activities and on the QQ and Weibo login classes
 * outlive a single test, so they are reset around each one.
 */
package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrotia.video.ui.BindingActivity;
import com.fenrotia.video.ui.ChooseActivity;
import com.fenrotia.video.ui.ImprovePersonInforActivity;
import com.fenrotia.video.ui.LoginActivity;
import com.fenrotia.video.ui.MainActivity;
import com.fenrotia.video.ui.RegisterActivity;
import com.fenrotia.video.ui.WebActivity;
import com.fenrotia.video.ui.WelcomeActivity;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The choose screen, register, login, third-party login and binding. */
public class AccountTest extends AppTestBase {

    /**
     * Static fields keep their values from one test to the next in the same run, so a value left
     * by an earlier test's send is cleared to zero before each test.
     */
    @Before
    public void resetCountdowns() {
        RegisterActivity.currntTime = 0;
        BindingActivity.currntTime = 0;
    }

    @After
    public void resetStandIns() {
        // Clears the scripted QQ and Weibo login replies so that a later test's tap does not reuse
        // a token set here; null is the unset state.
        Tencent.loginAnswer = null;
        SsoHandler.authorizeAnswer = null;
    }

    /**
     * Launches the welcome screen, moves the looper clock on by 1000 ms so that its delayed start
     * can run, then follows to the choose screen. follow throws if a different activity starts, or
     * if none starts within waitUntil's 10 seconds.
     */
    static ChooseActivity choose() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        idleFor(1000);
        return follow(welcome, ChooseActivity.class);
    }

    /** Waits until the newest toast reads text. */
    static void toast(String text) {
        // waitUntil gives up after 500 rounds of about 20 ms each, and the message then shows the
        // toast that was seen instead. The reset afterwards means a later call passes only on a
        // new toast, not on this one again.
        assertTrue("toast " + text + ", got " + lastToast(), waitUntil(() -> text.equals(lastToast())));
        ShadowToast.reset();
    }

    /** Waits for the next started activity and returns its intent. */
    static Intent next(Activity a) {
        // The one-element array lets the lambda keep the intent: getNextStartedActivity removes it
        // from the queue, so it has to be stored at the moment it is seen.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    /** Taps the screen's send-code button and returns the new code that the server logged for account. */
    static String sendCode(Activity a, String account) {
        // Counting the log lines before the tap and waiting for the count to grow means codeFor
        // reads the code from this send, not an older one logged for the same account.
        long before = codeLines(account);
        tap(a, R.id.send_code_btn);
        assertTrue(waitUntil(() -> codeLines(account) > before));
        return codeFor(account);
    }

    static long codeLines(String account) {
        // Only lines that begin exactly with "code for <account>:" are counted, so lines logged
        // for other accounts are not.
        return server.log().stream().filter(l -> l.startsWith("code for " + account + ":")).count();
    }

    @Test
    public void chooseOpensRegisterLoginAndAgreement() {
        ChooseActivity choose = choose();
        click(choose, R.id.regist_btn);
        assertEquals("注册", title(follow(choose, RegisterActivity.class)));
        click(choose, R.id.login_btn);
        assertEquals("登录", title(follow(choose, LoginActivity.class)));
        click(choose, R.id.ll_agree);
        WebActivity web = follow(choose, WebActivity.class);
        Intent i = web.getIntent();
        assertEquals("用户协议", i.getStringExtra(WebActivity.WEB_TITLE));
        assertTrue(texts(web.getWindow().getDecorView()).contains("用户协议"));
        // the page sits in main_content under its title bar; Robolectric's WebView only records the address
        ViewGroup column = (ViewGroup) ((ViewGroup) web.findViewById(R.id.main_content)).getChildAt(0);
        // main_content's first child is a column whose child 0 is the title bar and whose child 1
        // is the WebView.
        assertEquals(i.getStringExtra(WebActivity.WEB_URL), shadowOf((WebView) column.getChildAt(1)).getLastLoadedUrl());
        ((ViewGroup) column.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(web.isFinishing());
        // turned, the page comes back at the address it shows (Robolectric's WebView records no history itself)
        ActivityController<WebActivity> turned = Robolectric.buildActivity(WebActivity.class, i).setup();
        column = (ViewGroup) ((ViewGroup) turned.get().findViewById(R.id.main_content)).getChildAt(0);
        shadowOf((WebView) column.getChildAt(1)).pushEntryToHistory(i.getStringExtra(WebActivity.WEB_URL));
        // recreate saves and restores the activity's instance state, so getUrl afterwards shows
        // the address the recreated activity brought back.
        column = (ViewGroup) ((ViewGroup) turned.recreate().get().findViewById(R.id.main_content)).getChildAt(0);
        assertEquals(i.getStringExtra(WebActivity.WEB_URL), ((WebView) column.getChildAt(1)).getUrl());
    }

    @Test
    public void registerWithCodeNicknameAndPhotoOpensMain() {
        ChooseActivity choose = choose();
        click(choose, R.id.regist_btn);
        RegisterActivity reg = follow(choose, RegisterActivity.class);
        type(reg, R.id.account_et, "13900000001");
        String code = sendCode(reg, "13900000001");
        // Right after a code is sent, the send button stops taking clicks.
        assertFalse(reg.findViewById(R.id.send_code_btn).isClickable());
        type(reg, R.id.code_et, code);
        type(reg, R.id.pwd_et, "abc123");
        tap(reg, R.id.regist_btn);
        ImprovePersonInforActivity improve = follow(reg, ImprovePersonInforActivity.class);
        // The profile screen gets the phone number and password as extras; the account is created
        // only when that screen is done.
        assertEquals("13900000001", improve.getIntent().getStringExtra("userphone"));
        assertEquals("abc123", improve.getIntent().getStringExtra("userpw"));

        // head picture: camera, then crop
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(improve, R.id.iv_userPic);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_takePhoto).performClick();
        assertFalse(picker.isShowing());
        Intent camera = shadowOf(improve).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result comes back with no data, and the app's answer is to start a crop
        // intent; the crop result then carries a 250 by 250 bitmap in its "data" extra.
        shadowOf(improve).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(improve).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cut = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        cut.eraseColor(0xFF3366CC);
        shadowOf(improve).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));

        // With a Chinese character counted as two, "新人ab" counts as 2×2+2 = 6, which is inside the
        // allowed range of 4 to 15.
        type(improve, R.id.et_nickname, "新人ab");
        click(improve, R.id.bt_done);
        assertEquals(MainActivity.class.getName(), next(improve).getComponent().getClassName());
        assertTrue(improve.isFinishing() && reg.isFinishing() && choose.isFinishing());
        assertEquals("13900000001", pref("username"));
        assertEquals("13900000001", pref("mobile"));
        assertEquals("新人ab", pref("nickname"));

        // Logging in on the server directly with the new credentials proves that the account
        // exists; the querry array holds the user row.
        JsonObject user = member("login", "username", "13900000001", "password", "abc123")
                .getAsJsonArray("querry").get(0).getAsJsonObject();
        assertEquals(pref("id"), user.get("id").getAsString());
        // The uploaded head picture is stored under the new user's id.
        assertTrue(user.get("photo").getAsString().endsWith("/files/photo" + pref("id") + ".jpg"));
    }

    @Test
    public void registerRefusesBadInput() {
        ChooseActivity choose = choose();
        click(choose, R.id.regist_btn);
        RegisterActivity reg = follow(choose, RegisterActivity.class);
        tap(reg, R.id.send_code_btn);
        toast("请输入手机号或邮箱");
        type(reg, R.id.account_et, "12345");
        tap(reg, R.id.send_code_btn);
        toast("请输入正确的手机号或邮箱");
        // the number has an account: refused, and the button may send again
        type(reg, R.id.account_et, "13800000000");
        tap(reg, R.id.send_code_btn);
        toast("该账号已被注册");
        TextView send = reg.findViewById(R.id.send_code_btn);
        assertTrue(send.isClickable());
        assertEquals("获取验证码", send.getText().toString());

        type(reg, R.id.account_et, "new@example.com");
        String code = sendCode(reg, "new@example.com");
        type(reg, R.id.pwd_et, "abc123");
        tap(reg, R.id.regist_btn);
        toast("请输入验证码");
        type(reg, R.id.code_et, code);
        // "abc12" is 5 characters, under the minimum of 6; the next password, "abcdefghijklmnopq",
        // is 17, over the maximum of 16.
        type(reg, R.id.pwd_et, "abc12");
        tap(reg, R.id.regist_btn);
        toast("密码不能少于6位");
        type(reg, R.id.pwd_et, "abcdefghijklmnopq");
        tap(reg, R.id.regist_btn);
        toast("密码不能多于16位");
        type(reg, R.id.pwd_et, "abc123");
        // Picks a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(reg, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        tap(reg, R.id.regist_btn);
        toast("验证码错误");
        assertNull(shadowOf(reg).getNextStartedActivity());

        // the nickname counts a Chinese character as two: 4 to 15
        ImprovePersonInforActivity improve = launch(ImprovePersonInforActivity.class,
                new Intent(reg, ImprovePersonInforActivity.class).putExtra("userphone", "new@example.com")
                        .putExtra("userpw", "abc123"));
        click(improve, R.id.bt_done);
        toast("请输入昵称");
        // "新a" counts as 2+1 = 3, under 4; "新新新新新新新新" counts as 8×2 = 16, over 15.
        type(improve, R.id.et_nickname, "新a");
        click(improve, R.id.bt_done);
        toast("昵称不能少于4个字符");
        type(improve, R.id.et_nickname, "新新新新新新新新");
        click(improve, R.id.bt_done);
        toast("昵称不能多于15个字符");
        // A result of 0 from the login means that none of the refused steps created the account.
        assertEquals(0, member("login", "username", "new@example.com", "password", "abc123").get("result").getAsInt());
    }

    @Test
    public void loginSavesUserAndOpensMain() {
        ChooseActivity choose = choose();
        click(choose, R.id.login_btn);
        LoginActivity login = follow(choose, LoginActivity.class);
        type(login, R.id.account_et, "13800000000");
        type(login, R.id.pwd_et, "123456");
        click(login, R.id.login_btn);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing() && choose.isFinishing());
        assertEquals("1", pref("id"));
        assertEquals("13800000000", pref("username"));
        assertEquals("13800000000", pref("mobile"));
        assertEquals("xiaoming@example.com", pref("email"));
        assertEquals("小明", pref("nickname"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        // Launched directly with an empty intent, without going through the choose screen.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        click(login, R.id.login_btn);
        toast("请输入手机号或邮箱");
        type(login, R.id.account_et, "13800000000");
        click(login, R.id.login_btn);
        toast("请输入密码");
        type(login, R.id.pwd_et, "654321");
        click(login, R.id.login_btn);
        toast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        // The empty string is pref's default, so no user id was saved.
        assertEquals("", pref("id"));
    }

    @Test
    public void thirdPartyLoginBindsOrLogsIn() throws Exception {
        ChooseActivity choose = choose();
        click(choose, R.id.login_btn);
        LoginActivity login = follow(choose, LoginActivity.class);
        click(login, R.id.iv_weiChat);
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());

        // QQ: an open id that no account has yet goes to binding
        Tencent.loginAnswer = new JSONObject().put("access_token", "t").put("expires_in", "7776000").put("openid", "qq-new");
        click(login, R.id.iv_qq);
        Intent bind = next(login);
        assertEquals(BindingActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(1, bind.getIntExtra(BindingActivity.TITLE_STATE, -1));
        assertEquals("qq-new", bind.getStringExtra(BindingActivity.OPEN_ID));

        // Weibo: an open id bound to the seed user logs in
        assertEquals(1, member("thirdBind", "username", "13800000000", "password", "123456",
                "openid", "wb-1", "type", "weibo").get("result").getAsInt());
        Bundle token = new Bundle();
        token.putString("uid", "wb-1");
        token.putString("access_token", "t");
        token.putString("expires_in", "7776000");
        SsoHandler.authorizeAnswer = token;
        click(login, R.id.iv_weibo);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing() && choose.isFinishing());
        assertEquals("1", pref("id"));
        assertEquals("13800000000", pref("username"));
    }

    @Test
    public void bindingThirdPartyAccountOpensMain() {
        ChooseActivity choose = choose();
        click(choose, R.id.login_btn);
        LoginActivity login = follow(choose, LoginActivity.class);
        Bundle token = new Bundle();
        // wb-new is bound to no account, so the Weibo login leads to the binding screen instead of
        // the main screen.
        token.putString("uid", "wb-new");
        token.putString("access_token", "t");
        token.putString("expires_in", "7776000");
        SsoHandler.authorizeAnswer = token;
        click(login, R.id.iv_weibo);
        BindingActivity bind = follow(login, BindingActivity.class);
        assertEquals("绑定微博账号", title(bind));
        type(bind, R.id.account_et, "13800000000");
        type(bind, R.id.code_et, sendCode(bind, "13800000000"));
        type(bind, R.id.pwd_et, "123456");
        tap(bind, R.id.tv_binding);
        assertEquals(MainActivity.class.getName(), next(bind).getComponent().getClassName());
        assertTrue(bind.isFinishing() && login.isFinishing() && choose.isFinishing());
        assertEquals("1", pref("id"));
        assertEquals("13800000000", pref("mobile"));
        // The server's thirdLogin for wb-new now returns the seed user's id, which shows the
        // binding was saved.
        assertEquals("1", member("thirdLogin", "openid", "wb-new", "type", "weibo")
                .getAsJsonArray("querry").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void bindingRefusesBadInput() {
        BindingActivity bind = launch(BindingActivity.class, new Intent().putExtra(BindingActivity.TITLE_STATE, 1)
                .putExtra(BindingActivity.OPEN_ID, "qq-x"));
        // TITLE_STATE 1 gives the QQ title.
        assertEquals("绑定QQ账号", title(bind));
        tap(bind, R.id.send_code_btn);
        toast("请输入手机号或邮箱");
        type(bind, R.id.account_et, "13911112222");
        tap(bind, R.id.send_code_btn);
        // Binding needs an account that already exists, so this unregistered number is refused.
        toast("该账号不存在");
        type(bind, R.id.account_et, "13800000000");
        String code = sendCode(bind, "13800000000");
        type(bind, R.id.pwd_et, "123456");
        tap(bind, R.id.tv_binding);
        toast("请输入验证码");
        type(bind, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        // The wrong code is paired with a 5-character password, and the toast that comes back is
        // the password one: password length is checked before the code.
        type(bind, R.id.pwd_et, "12345");
        tap(bind, R.id.tv_binding);
        toast("密码不能少于6位");
        type(bind, R.id.pwd_et, "123456");
        tap(bind, R.id.tv_binding);
        toast("验证码错误");
        type(bind, R.id.code_et, code);
        // The right code with a wrong password is refused by the server's account check.
        type(bind, R.id.pwd_et, "1234567");
        tap(bind, R.id.tv_binding);
        toast("账号或密码错误");
        assertNull(shadowOf(bind).getNextStartedActivity());
        // A result of 0 shows that no refused attempt bound qq-x.
        assertEquals(0, member("thirdLogin", "openid", "qq-x", "type", "qq").get("result").getAsInt());
    }
}
