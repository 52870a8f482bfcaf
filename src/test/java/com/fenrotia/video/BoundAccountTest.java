/*
 * Drives the rebinding of a signed-in user's phone or email. A verification screen is opened with
 * the current account and a type flag, a code is sent and read back from the test server's log,
 * and a second screen then takes, checks and confirms the new account. Each test checks the result
 * in two places: the saved preference and the server's user record. Static countdowns are zeroed
 * before every test so that each send button answers its first tap.
 */
package com.fenrotia.video;

import static com.fenrotia.video.SettingsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenrotia.video.ui.person.VerifyAccountActivity;
import com.fenrotia.video.ui.person.email.NewEmailAcitivity;
import com.fenrotia.video.ui.person.phone.NewPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The bound phone or email changed, from the personal page's phone and email rows. */
public class BoundAccountTest extends AppTestBase {

    /** The send-code countdowns are static and outlive a test's screens. */
    @Before
    public void freeCountdowns() {
        // Each test passes through the verify screen and then one of the two new-account screens,
        // so all three countdowns are cleared.
        VerifyAccountActivity.currntTime = 0;
        NewPhoneActivity.currntTime = 0;
        NewEmailAcitivity.currntTime = 0;
    }

    /** The intent PersonalPageActivity builds for its phone ("0") and email ("1") rows. */
    private static VerifyAccountActivity openVerify(String type) {
        // The seed user is saved first so the screens act as signed in. The account extra is the
        // seed phone number for both the phone type and the email type.
        saveSeedUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyAccountActivity.class);
        intent.putExtra(VerifyAccountActivity.ACCOUNT, "13800000000");
        intent.putExtra(VerifyAccountActivity.ACCOUNT_TYPE, type);
        return launch(VerifyAccountActivity.class, intent);
    }

    /** Taps send and returns the code the server then logs for account. */
    private static String sendCode(Activity a, String account) {
        // The log size before the tap marks where scanning starts, so a code logged for the same
        // account by an earlier send is never picked up.
        int from = server.log().size();
        tap(a, R.id.send_code_btn);
        // Pattern.quote makes characters such as '.' and '@' in an email match literally. The
        // single group captures the digits after the colon.
        Pattern p = Pattern.compile("code for " + Pattern.quote(account) + ": (\\d+)");
        // A one-element array lets the lambda store its match. Later matching lines overwrite
        // earlier ones, so the newest code logged since the tap wins.
        String[] code = new String[1];
        waitUntil(() -> {
            List<String> log = server.log();
            for (int i = from; i < log.size(); i++) {
                Matcher m = p.matcher(log.get(i));
                if (m.find()) code[0] = m.group(1);
            }
            return code[0] != null;
        });
        assertNotNull(code[0]);
        settle(100);
        return code[0];
    }

    private static void submit(Activity a, String code) {
        type(a, R.id.code_et, code);
        tap(a, R.id.regist_btn);
    }

    @Test
    public void newPhoneReplacesTheBoundOne() {
        // The points are read before the flow so that the final check can expect exactly ten more
        // after a successful rebind, for example 30 becoming 40.
        int points = user("1").get("integral").getAsInt();
        VerifyAccountActivity v = openVerify("0");
        assertTrue(texts(v.getWindow().getDecorView()).contains("13800000000"));
        submit(v, sendCode(v, "13800000000"));
        NewPhoneActivity p = follow(v, NewPhoneActivity.class);

        // A three-digit number fails the local format check, and its toast is read at once without
        // waiting.
        type(p, R.id.account_et, "123");
        tap(p, R.id.send_code_btn);
        assertEquals("请输入正确的手机号", lastToast());
        // A well-formed number that the server already knows is refused only after a round trip,
        // so this toast is waited for.
        type(p, R.id.account_et, "13900000000");
        tap(p, R.id.send_code_btn);
        assertTrue(waitUntil(() -> "该账号已被注册".equals(lastToast())));

        type(p, R.id.account_et, "13700000000");
        submit(p, sendCode(p, "13700000000"));
        assertTrue(waitUntil(p::isFinishing));
        assertEquals("手机号绑定成功", lastToast());
        // Finishing the new-phone screen must also close the verify screen behind it.
        assertTrue(waitUntil(v::isFinishing));
        assertEquals("13700000000", pref("mobile"));
        assertEquals("13700000000", user("1").get("mobile").getAsString());
        assertTrue(waitUntil(() -> user("1").get("integral").getAsInt() == points + 10));
    }

    @Test
    public void emailBranchRefusesWrongCodes() {
        VerifyAccountActivity v = openVerify("1");
        String code = sendCode(v, "xiaoming@example.com");
        // Picks a six-digit code that always differs from the real one. If the sent code is 000000
        // it submits 000001; otherwise it submits 000000.
        submit(v, code.equals("000000") ? "000001" : "000000");
        assertTrue(waitUntil(() -> "验证码错误".equals(lastToast())));
        // A refused code must start no next screen.
        assertNull(shadowOf(v).getNextStartedActivity());
        submit(v, code);
        NewEmailAcitivity e = follow(v, NewEmailAcitivity.class);

        type(e, R.id.account_et, "xm.example.com");
        tap(e, R.id.send_code_btn);
        assertEquals("请输入正确的邮箱", lastToast());
        type(e, R.id.account_et, "xm@example.org");
        code = sendCode(e, "xm@example.org");
        submit(e, code.equals("000000") ? "000001" : "000000");
        assertTrue(waitUntil(() -> "验证码错误".equals(lastToast())));
        assertFalse(e.isFinishing());
        // After the wrong code the server still holds the old email, so nothing was saved early.
        assertEquals("xiaoming@example.com", user("1").get("email").getAsString());
        submit(e, code);
        assertTrue(waitUntil(e::isFinishing));
        // Success closes both screens, and the new address is then in the preferences and on the
        // server.
        assertTrue(waitUntil(v::isFinishing));
        assertEquals("xm@example.org", pref("email"));
        assertEquals("xm@example.org", user("1").get("email").getAsString());
    }
}
