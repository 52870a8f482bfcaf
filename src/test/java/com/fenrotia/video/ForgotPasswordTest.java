/*
 * Covers password recovery reached from the login screen. An account is entered, a code is sent
 * and confirmed, and the new-password screen receives the account as the userphone extra and saves
 * the new password. Signing in with that password then reaches Main. A second test walks each
 * refusal on both screens. Code fetching, next-screen lookup and toast checks come from
 * AccountTest's static helpers, and the countdown is zeroed before each test so that the send
 * button works.
 */
package com.fenrotia.video;

import static com.fenrotia.video.AccountTest.sendCode;
import static com.fenrotia.video.AccountTest.next;
import static com.fenrotia.video.AccountTest.title;
import static com.fenrotia.video.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenrotia.video.ui.ChooseActivity;
import com.fenrotia.video.ui.ForgetPasswordActivity;
import com.fenrotia.video.ui.LoginActivity;
import com.fenrotia.video.ui.MainActivity;
import com.fenrotia.video.ui.NewPasswordActivity;

import org.junit.Before;
import org.junit.Test;

/** Forgotten password → new password; its own server, as it changes the seed user's password. */
public class ForgotPasswordTest extends AppTestBase {

    @Before
    public void resetCountdown() {
        ForgetPasswordActivity.currntTime = 0;
    }

    @Test
    public void forgottenPasswordIsReplacedAndLogsIn() {
        // Starts from the chooser so that the forget link is reached through login, and the login
        // screen stays open for the final sign-in.
        ChooseActivity choose = AccountTest.choose();
        click(choose, R.id.login_btn);
        LoginActivity login = follow(choose, LoginActivity.class);
        click(login, R.id.tv_forget);
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        assertEquals("忘记密码", title(forget));
        type(forget, R.id.account_et, "13800000000");
        type(forget, R.id.code_et, sendCode(forget, "13800000000"));
        tap(forget, R.id.regist_btn);
        NewPasswordActivity newPw = follow(forget, NewPasswordActivity.class);
        assertEquals("13800000000", newPw.getIntent().getStringExtra("userphone"));
        type(newPw, R.id.pwd_et_new, "654321");
        type(newPw, R.id.pwd_et_again, "654321");
        click(newPw, R.id.done_btn);
        toast("密码修改成功");
        // Both recovery screens finish together, which leaves the earlier login screen ready for
        // the sign-in below.
        assertTrue(newPw.isFinishing() && forget.isFinishing());
        // The old password now gets result 0 from the server, which shows the new one replaced it.
        assertEquals(0, member("login", "username", "13800000000", "password", "123456").get("result").getAsInt());

        type(login, R.id.account_et, "13800000000");
        type(login, R.id.pwd_et, "654321");
        click(login, R.id.login_btn);
        // Signing in with the new password must start Main.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordRefusesBadInput() {
        // Launched directly with an empty Intent, since the refusal checks do not need the login
        // path.
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, new Intent());
        // Tapping send with nothing typed gives the empty-account toast. A well-formed but
        // unregistered number gives the unknown-account toast.
        tap(forget, R.id.send_code_btn);
        toast("请输入手机号或邮箱");
        type(forget, R.id.account_et, "13911112222");
        tap(forget, R.id.send_code_btn);
        toast("该账号不存在");
        type(forget, R.id.account_et, "13800000000");
        // A registered account. Its code is fetched but not typed before the next tap, so that tap
        // meets the empty-code check.
        String code = sendCode(forget, "13800000000");
        tap(forget, R.id.regist_btn);
        toast("请输入验证码");
        // Chooses a wrong code: 111111 if the real one is 000000, and 000000 otherwise.
        type(forget, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        tap(forget, R.id.regist_btn);
        toast("验证码错误");
        assertNull(shadowOf(forget).getNextStartedActivity());

        // The new-password screen is started alone, with the userphone extra that the forget
        // screen passes, so its checks can be run in isolation.
        NewPasswordActivity newPw = launch(NewPasswordActivity.class,
                new Intent(forget, NewPasswordActivity.class).putExtra("userphone", "13800000000"));
        // Mismatched entries are refused first, before any length check applies.
        type(newPw, R.id.pwd_et_new, "654321");
        type(newPw, R.id.pwd_et_again, "654322");
        click(newPw, R.id.done_btn);
        toast("两次输入的密码不一致");
        // Five characters fails the minimum and the seventeen below fail the maximum, so the
        // accepted length is 6 to 16.
        type(newPw, R.id.pwd_et_new, "65432");
        type(newPw, R.id.pwd_et_again, "65432");
        click(newPw, R.id.done_btn);
        toast("密码不能少于6位");
        type(newPw, R.id.pwd_et_new, "65432100000000000");
        type(newPw, R.id.pwd_et_again, "65432100000000000");
        click(newPw, R.id.done_btn);
        toast("密码不能多于16位");
        // The too-long password was never saved: signing in with it still gets result 0.
        assertEquals(0, member("login", "username", "13800000000", "password", "65432100000000000").get("result").getAsInt());
    }
}
