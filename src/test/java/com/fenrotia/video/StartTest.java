package com.fenrotia.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.ui.ChooseActivity;
import com.fenrotia.video.ui.WelcomeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** J1: the start, and the app's request path against the server. */
public class StartTest extends AppTestBase {

    @Test
    public void newUserGoesFromWelcomeToChoose() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        idleFor(1000);
        ChooseActivity choose = follow(welcome, ChooseActivity.class);
        assertTrue(welcome.isFinishing());
        assertTrue(texts(choose.getWindow().getDecorView()).contains("登录"));
    }

    @Test
    public void postDataNewsRoundTrip() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", "13800000000");
        params.put("password", "123456");
        JsonObject ok = JsonParser.parseString(RequestDataManagerNew.PostDataNews(
                RequestDataManagerNew.getMemberURL("login"), params, null, "UTF-8")).getAsJsonObject();
        assertEquals(1, ok.get("result").getAsInt());
        assertEquals("1", ok.getAsJsonArray("querry").get(0).getAsJsonObject().get("id").getAsString());

        params.put("password", "wrong");
        JsonObject refused = JsonParser.parseString(RequestDataManagerNew.PostDataNews(
                RequestDataManagerNew.getMemberURL("login"), params, null, "UTF-8")).getAsJsonObject();
        assertEquals(0, refused.get("result").getAsInt());
        JsonObject unknown = JsonParser.parseString(RequestDataManagerNew.PostDataNews(
                RequestDataManagerNew.getMediaURL("noSuchAction"), params, null, "UTF-8")).getAsJsonObject();
        assertEquals(0, unknown.get("result").getAsInt());
    }
}
