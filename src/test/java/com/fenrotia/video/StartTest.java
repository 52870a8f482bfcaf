/*
 * Checks the first screen a new user reaches, and checks the login request against the test
 * server, both accepted and refused.
 */
package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenrotia.video.ui.ChooseActivity;
import com.fenrotia.video.ui.WelcomeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The start, and the app's request path against the server. */
public class StartTest extends AppTestBase {

    @Test
    public void newUserGoesFromWelcomeToChoose() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        // Lets the welcome screen's queued work run, so the activity it starts can be followed.
        idleFor(1000);
        ChooseActivity choose = follow(welcome, ChooseActivity.class);
        assertTrue(welcome.isFinishing());
        assertTrue(texts(choose.getWindow().getDecorView()).contains("登录"));
    }

    @Test
    public void postDataNewsRoundTrip() {
        // The seeded credentials return result 1 and a user whose id is "1".
        JsonObject ok = member("login", "username", "13800000000", "password", "123456");
        assertEquals(1, ok.get("result").getAsInt());
        assertEquals("1", ok.getAsJsonArray("querry").get(0).getAsJsonObject().get("id").getAsString());

        JsonObject refused = member("login", "username", "13800000000", "password", "wrong");
        assertEquals(0, refused.get("result").getAsInt());
        // An action the server does not know also answers with result 0.
        JsonObject unknown = media("noSuchAction", "username", "13800000000", "password", "wrong");
        assertEquals(0, unknown.get("result").getAsInt());
    }
}
