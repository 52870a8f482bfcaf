/*
 * Drives the settings screen and the screens it opens through the AppTestBase helpers. Each test
 * seeds a logged-in user, launches or follows an activity, then taps and types into its views. It
 * checks the result in up to four places: toasts, saved preferences, broadcasts, and the API
 * server's own records, read back with member requests such as getUserInfo. A change is therefore
 * proved both in the app and on the server. confirm and answer are static so that other tests can
 * answer the same DialogTips question dialogs.
 */
package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrotia.video.common.Constants;
import com.fenrotia.video.dialog.DialogTips;
import com.fenrotia.video.ui.ChooseActivity;
import com.fenrotia.video.ui.WebActivity;
import com.fenrotia.video.ui.person.AdviceFeedbackActivity;
import com.fenrotia.video.ui.person.ChangePasswordActivity;
import com.fenrotia.video.ui.person.PersonalPagesSaveNameActivity;
import com.fenrotia.video.ui.person.SettingActivity;
import com.fenrotia.video.utils.FileUtils;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Settings, change password, feedback and real name, opened as the personal page opens them. */
public class SettingsTest extends AppTestBase {

    /** Waits for the question dialog with this message and confirms it. */
    static void confirm(String message) {
        // Presses the dialog's positive button. Use answer with another button id to refuse
        // instead.
        answer(message, R.id.dialog_positivebutton);
    }

    /**
     * Fails unless a DialogTips is showing within waitUntil's wait and its message matches
     * exactly. A question worded differently fails the test instead of being answered.
     */
    static void answer(String message, int button) {
        // The latest dialog can be an earlier one that has already been dismissed, so the check
        // needs both its type and isShowing.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogTips && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        d.findViewById(button).performClick();
    }

    /**
     * Reads the user's record from the server's getUserInfo answer as the first object of its
     * "querry" array. An empty array makes get(0) throw.
     */
    static JsonObject user(String uid) {
        return member("getUserInfo", "uid", uid).getAsJsonArray("querry").get(0).getAsJsonObject();
    }

    /**
     * The seeded user is saved before launch, so the screen opens with a logged-in user in the
     * preferences.
     */
    private static SettingActivity openSettings() {
        saveSeedUser();
        return launch(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    @Test
    public void settingsSwitchesStorageAndCache() {
        // the live tab's pictures, loaded afresh by the app's image loader, fill its cache folder
        File cache = new File(Constants.CACHE_PATH);
        ImageLoader images = ImageLoader.getInstance();
        // Emptying the disk folder and the memory cache first means any size shown later comes
        // only from the pictures this test loads.
        FileUtils.deleteFile(cache);
        images.clearMemoryCache();
        MainAndLiveTabTest.openMain();
        assertTrue(waitUntil(() -> images.getMemoryCache().keys().size() >= 5)); // the grid's five shown cells
        SettingActivity s = openSettings();
        // Files now sit in the cache folder, so the size label must show something other than
        // "0M".
        assertNotEquals("0M", text(s, R.id.tv_clear_data));
        assertEquals("当前版本：1.0", ((TextView) s.findViewById(R.id.tv_version)).getText().toString());

        // Each switch is tapped once from its default. Each check reads its key with the opposite
        // default, so a key that was never written fails the check.
        tap(s, R.id.swith_play);
        tap(s, R.id.switch_notwifiremind);
        tap(s, R.id.switch_push);
        assertTrue(SharedPreferencesUtil.getPrefBoolean("com.fenrotia.video.common.SettingInfo.is_wifi_play", false));
        assertTrue(SharedPreferencesUtil.getPrefBoolean("com.fenrotia.video.common.SettingInfo.wifi_warn", false));
        assertTrue(SharedPreferencesUtil.getPrefBoolean("com.fenrotia.video.common.SettingInfo.is_push", false));
        // The push stub only keeps a static stopped flag. Turning push on leaves it running, and
        // the second tap below stops it.
        assertFalse(JPushInterface.isPushStopped(s));
        tap(s, R.id.switch_push);
        // A default of true makes this pass only when false was actually stored.
        assertFalse(SharedPreferencesUtil.getPrefBoolean("com.fenrotia.video.common.SettingInfo.is_push", true));
        assertTrue(JPushInterface.isPushStopped(s));

        // no choice saved yet: SD card; each choice unchecks the other and moves the photo path
        RadioButton sd = (RadioButton) s.findViewById(R.id.rbtn_sd), phone = (RadioButton) s.findViewById(R.id.rbtn_phone);
        assertTrue(sd.isChecked());
        tap(s, R.id.rbtn_phone);
        assertFalse(sd.isChecked());
        // A stored "sd-phone" of true means phone storage was chosen.
        assertTrue(SharedPreferencesUtil.getPrefBoolean("sd-phone", false));
        // PHOTO_PATH is a static that the choice rewrites. Phone storage gives the app's files dir
        // plus "/video/photo/", and the SD card gives external storage plus the same suffix.
        assertEquals(s.getFilesDir().getAbsolutePath() + "/video/photo/", Constants.PHOTO_PATH);
        tap(s, R.id.rbtn_sd);
        assertFalse(phone.isChecked());
        assertFalse(SharedPreferencesUtil.getPrefBoolean("sd-phone", true));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/video/photo/", Constants.PHOTO_PATH);

        // After the confirmation, all three caches must be gone: the label reads "0M", the folder
        // no longer exists and the memory cache has no keys.
        tap(s, R.id.iv_clear);
        confirm("是否清空缓存");
        assertEquals("0M", text(s, R.id.tv_clear_data));
        assertFalse(cache.exists());
        assertTrue(images.getMemoryCache().keys().isEmpty());
    }

    @Test
    public void settingsAboutVersionAndLogout() {
        SettingActivity s = openSettings();
        tap(s, R.id.rl_seting_aboutme);
        // The about entry starts WebActivity with its title passed in the WEB_TITLE extra.
        Intent about = shadowOf(s).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra(WebActivity.WEB_TITLE));

        // the server offers versioncde 2 over the app's 1
        tap(s, R.id.rl_seting_checkversion);
        // Answering with the negative button turns down the offered update.
        answer("有新版，是否更新下载？", R.id.dialog_negativebutton);

        // Logging out must do four things: broadcast the close actions of the main and personal
        // pages, empty the saved "id", start ChooseActivity and finish the settings screen.
        tap(s, R.id.exit_login_btn);
        confirm("是否退出当前登录？");
        List<String> sent = new ArrayList<String>();
        // Collects the action of every broadcast the application has sent during the test, so both
        // close actions can be looked for.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) sent.add(i.getAction());
        assertTrue(sent.contains("com.fenrotia.video.ui.MainActivity.closetag"));
        assertTrue(sent.contains("com.fenrotia.video.ui.PersonalPageActivity.closetag"));
        assertEquals("", pref("id"));
        follow(s, ChooseActivity.class);
        assertTrue(s.isFinishing());
    }

    @Test
    public void changePasswordThenLogsInWithIt() {
        SettingActivity s = openSettings();
        tap(s, R.id.rl_changePassword);
        ChangePasswordActivity c = follow(s, ChangePasswordActivity.class);
        // "123456" is the seeded password, the same one StartTest logs in with.
        type(c, R.id.pwd_old, "123456");
        type(c, R.id.pwd_et_new, "newpass88");
        type(c, R.id.pwd_et_again, "newpass88");
        tap(c, R.id.done_btn);
        // The change is checked only after the screen finishes, since the request answers later.
        assertTrue(waitUntil(c::isFinishing));
        assertEquals("密码修改成功", lastToast());
        assertEquals("newpass88", pref("password"));
        // Logging in against the server with the new password and getting result 1 proves the
        // server changed the password, not just the preference.
        JsonObject login = member("login", "username", "13800000000", "password", "newpass88");
        assertEquals(1, login.get("result").getAsInt());
    }

    /**
     * The checks run in a fixed order, and each step clears only the check before it. First the
     * old password is empty. Then the new one is too short ("abc" is 3 characters, under 6). Then
     * the two new entries differ ("abcdefgh" against "abc"). Only then is the wrong old password
     * "000000" sent and refused by the server.
     */
    @Test
    public void changePasswordRefusals() {
        saveSeedUser();
        ChangePasswordActivity c = launch(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        tap(c, R.id.done_btn);
        assertEquals("请输入原密码", lastToast());
        type(c, R.id.pwd_old, "000000");
        type(c, R.id.pwd_et_new, "abc");
        type(c, R.id.pwd_et_again, "abc");
        tap(c, R.id.done_btn);
        assertEquals("新密码不能少于6位", lastToast());
        type(c, R.id.pwd_et_new, "abcdefgh");
        tap(c, R.id.done_btn);
        assertEquals(c.getString(R.string.judge_password_again_not), lastToast());
        type(c, R.id.pwd_et_again, "abcdefgh");
        tap(c, R.id.done_btn);
        // The server's refusal arrives later, so the toast is polled rather than read at once.
        assertTrue(waitUntil(() -> "原密码错误".equals(lastToast())));
        assertFalse(c.isFinishing());
        // The refused request leaves the stored password as it was after seeding, which is empty.
        assertEquals("", pref("password"));
    }

    @Test
    public void feedbackRefusedEmptyThenSent() {
        SettingActivity s = openSettings();
        tap(s, R.id.rl_seting_feedback);
        AdviceFeedbackActivity f = follow(s, AdviceFeedbackActivity.class);
        // With empty content the screen refuses with a toast and stays open.
        tap(f, R.id.ll_right);
        assertEquals("请写下您的意见或建议", lastToast());
        assertFalse(f.isFinishing());
        type(f, R.id.et_feedback_content, "希望增加下载功能");
        type(f, R.id.et_et_feedback_contact, "13800000000");
        tap(f, R.id.ll_right);
        assertTrue(waitUntil(f::isFinishing));
        assertEquals("感谢您的反馈", lastToast());
        // The server logs each request as method, path and result. This line proves the feedback
        // was posted once and accepted with 1.
        assertTrue(server.log().contains("POST /Media/Addopinion -> 1"));
    }

    @Test
    public void realNameSavedWithPoints() {
        saveSeedUser();
        // The points are read before the change, so the later check depends only on the increase.
        int before = user("1").get("integral").getAsInt();
        PersonalPagesSaveNameActivity n = launch(PersonalPagesSaveNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalPagesSaveNameActivity.class));
        // Gives the screen time to fill the name field, which starts out showing the account's
        // phone number.
        idleFor(200);
        assertEquals("13800000000", ((EditText) n.findViewById(R.id.account_et)).getText().toString());
        type(n, R.id.account_et, "李雷"); // two Chinese characters count 4, the least allowed
        tap(n, R.id.ll_right);
        assertTrue(waitUntil(n::isFinishing));
        assertEquals("李雷", pref("username"));
        assertEquals("李雷", user("1").get("truename").getAsString());
        // The server adds 5 points for the new real name; the value is polled until it reaches
        // before + 5.
        assertTrue(waitUntil(() -> user("1").get("integral").getAsInt() == before + 5));
    }

    @Test
    public void realNameLengthRefusals() {
        saveSeedUser();
        PersonalPagesSaveNameActivity n = launch(PersonalPagesSaveNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalPagesSaveNameActivity.class));
        // The setTruename requests already logged are counted, so the final check shows that none
        // of the refused names reached the server.
        long sent = server.log().stream().filter(l -> l.contains("setTruename")).count();
        // Each name pairs with the toast at the same index. The empty name gives "not" (no name
        // entered). "李" counts 2, under the least of 4, and gives "little". Sixteen Latin letters
        // are over the maximum and give "max".
        String[] names = {"", "李", "abcdefghijklmnop"};
        int[] toasts = {R.string.judge_nickname_not, R.string.judge_nickname_little, R.string.judge_nickname_max};
        for (int i = 0; i < names.length; i++) {
            type(n, R.id.account_et, names[i]);
            tap(n, R.id.ll_right);
            assertEquals(n.getString(toasts[i]), lastToast());
        }
        assertFalse(n.isFinishing());
        assertEquals(sent, server.log().stream().filter(l -> l.contains("setTruename")).count());
    }
}
