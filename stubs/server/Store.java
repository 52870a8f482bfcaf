/** Data of the API server stand-in: the seed records of /server/seed.json plus everything the actions change, kept in memory; every action of the contract computes its reply here. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Store {

    /** Page size of every paged list (Buylist takes its own "count"). The app stops paging on an empty page. */
    static final int PAGE = 10;

    private static final String[] LOGIN_INFO = {"id", "username", "nickname", "photo", "birth", "sex", "status",
            "createdate", "enddate", "mobile", "email", "truename", "integral"};
    private static final String[] QUALITIES = {"cq", "gq", "bq", "lc"};

    private final ApiServer server;
    private final String base;
    private final Random random = new Random();
    private int seq = 1000;

    private final List<JsonObject> users = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> equipment = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> shows = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> videos = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> albums = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> banners = new ArrayList<JsonObject>();
    private final List<JsonObject> votes = new ArrayList<JsonObject>();
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    private final List<JsonObject> plays = new ArrayList<JsonObject>();
    private final List<JsonObject> collects = new ArrayList<JsonObject>();
    private final List<JsonObject> purchases = new ArrayList<JsonObject>();
    private final List<JsonObject> subscriptions = new ArrayList<JsonObject>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final List<JsonObject> reportItems = new ArrayList<JsonObject>();
    private final List<JsonObject> reports = new ArrayList<JsonObject>();
    private final List<JsonObject> opinions = new ArrayList<JsonObject>();
    private final List<String> hotwords = new ArrayList<String>();
    private final Set<String> praises = new HashSet<String>();
    private final Set<String> integralsGiven = new HashSet<String>();
    private final Map<String, String> lasttimes = new HashMap<String, String>();
    private final Map<String, Integer> playCounts = new HashMap<String, Integer>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> userCodes = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final JsonObject version;

    Store(ApiServer server) {
        this.server = server;
        this.base = server.baseUrl();
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
            String text = new String(ApiServer.readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
            seed = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        version = seed.getAsJsonObject("version");
        index(seed, "categories", categories);
        index(seed, "equipment", equipment);
        index(seed, "shows", shows);
        index(seed, "videos", videos);
        index(seed, "albums", albums);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String uid = s(u, "id");
            for (JsonElement id : list(u.remove("plays"))) {
                plays.add(obj("playid", nextId(), "uid", uid, "id", id.getAsString(), "time", s(item(id.getAsString()), "createtime")));
            }
            for (JsonElement id : list(u.remove("collects"))) {
                collects.add(obj("collectid", nextId(), "uid", uid, "id", id.getAsString(), "time", s(item(id.getAsString()), "createtime")));
            }
            for (JsonElement id : list(u.remove("praises"))) {
                praises.add(uid + "|" + id.getAsString());
            }
            for (JsonElement p : list(u.remove("purchases"))) {
                JsonObject purchase = p.getAsJsonObject();
                purchase.addProperty("payid", nextId());
                purchase.addProperty("uid", uid);
                purchases.add(purchase);
            }
            for (JsonElement c : list(u.remove("subscriptions"))) {
                subscriptions.add(obj("id", nextId(), "uid", uid, "classid", c.getAsString()));
            }
            for (JsonElement m : list(u.remove("messages"))) {
                JsonObject message = m.getAsJsonObject();
                message.addProperty("id", nextId());
                message.addProperty("uid", uid);
                messages.add(message);
            }
            JsonElement times = u.remove("lasttimes");
            if (times != null) {
                for (Map.Entry<String, JsonElement> t : times.getAsJsonObject().entrySet()) {
                    lasttimes.put(uid + "|" + t.getKey(), t.getValue().getAsString());
                }
            }
            if (!u.has("openids")) u.add("openids", new JsonArray());
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("banners")) banners.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("votes")) votes.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("reports")) reportItems.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("hotwords")) hotwords.add(e.getAsString());
    }

    // ---- dispatch ----

    synchronized JsonObject call(String group, String action, Map<String, String> p, Map<String, ApiServer.Upload> uploads) {
        switch (group + "/" + action) {
            case "Member/login": return login(p);
            case "Member/register": return register(p, uploads);
            case "Member/sendNum": return sendNum(p);
            case "Member/checkNum": return checkNum(p);
            case "Member/setPassword": return setPassword(p);
            case "Member/thirdLogin": return thirdLogin(p);
            case "Member/thirdBind": return thirdBind(p);
            case "Member/getUserInfo": return getUserInfo(p);
            case "Member/setTruename": return setTruename(p);
            case "Member/setIntegral": return setIntegral(p);
            case "Member/sendUserNum": return sendUserNum(p);
            case "Member/checkUserNum": return checkUserNum(p);
            case "Member/setMobile": return setAccount(p, "mobile", "手机号");
            case "Member/setEmail": return setAccount(p, "email", "邮箱");
            case "Media/update_version": return ok("", one(obj("versioncde", version.get("versioncde").getAsInt(), "url", base + "/files/" + s(version, "file"))));
            case "Media/newAlbumlist_tuijian_1": return albumTopics(p, true);
            case "Media/newAlbumlist_list_1": return albumTopics(p, false);
            case "Media/Albumlist": return albumList(p);
            case "Media/Albumdetail": return albumDetail(p);
            case "Media/Showdetail": return showDetail(p);
            case "Media/Scommentlist": return commentList(p, "show", "showid");
            case "Media/Vcommentlist": return commentList(p, "video", "videoid");
            case "Media/Addscomment": return addComment(p, "show", "showid");
            case "Media/Addvcomment": return addComment(p, "video", "videoid");
            case "Media/VoteShow": return voteShow(p);
            case "Media/Vote": return vote(p);
            case "Media/AddVideoLiveTime": return addPlayTime(p);
            case "Media/Addplay": return addPlay(p);
            case "Media/Showpic": return showPic(p);
            case "Media/Videolist": return videoList(p);
            case "Media/Videosublist": return videoSubList(p);
            case "Media/Videodetail": return videoDetail(p);
            case "Media/equipmentVideoList": return equipmentVideos(p);
            case "Media/Gethotword": return hotwords();
            case "Media/Search": return search(p);
            case "Media/Getreport": return ok("", array(reportItems));
            case "Media/VideoMemberInfo": return memberInfo(p);
            case "Media/Addreport": return addReport(p);
            case "Media/Addopinion": return addOpinion(p);
            case "Media/Getorder": return getOrder(p);
            case "Media/Delorder": return remove(subscriptions, "id", p.get("id"), "已取消订阅");
            case "Media/Gettag": return getTag(p);
            case "Media/Addtag": return addTag(p);
            case "Media/Collectlist": return collectList(p);
            case "Media/Delcollect": return remove(collects, "collectid", p.get("collectid"), "已删除");
            case "Media/Addcollect": return addCollect(p);
            case "Media/Playlist": return playList(p);
            case "Media/Delplay": return remove(plays, "playid", p.get("playid"), "已删除");
            case "Media/AddPraise": return praise(p, true);
            case "Media/CancelPraise": return praise(p, false);
            case "Media/Buylist": return buyList(p);
            case "Media/Msglist": return msgList(p);
            case "Media/Delmsg": return remove(messages, "id", p.get("id"), "消息已删除");
            default: return fail("unknown action " + action);
        }
    }

    // ---- members ----

    private JsonObject login(Map<String, String> p) {
        String missing = missing(p, "username", "password");
        if (missing != null) return fail(missing);
        JsonObject u = userByAccount(p.get("username"));
        if (u == null || !s(u, "password").equals(p.get("password"))) return fail("用户名或密码错误");
        return ok("登录成功", one(loginInfo(u)));
    }

    private JsonObject register(Map<String, String> p, Map<String, ApiServer.Upload> uploads) {
        String missing = missing(p, "username", "password");
        if (missing != null) return fail(missing);
        String account = p.get("username").trim();
        if (userByAccount(account) != null) return fail("该账号已注册");
        String uid = String.valueOf(users.size() + 1);
        while (userById(uid) != null) uid = String.valueOf(Integer.parseInt(uid) + 1);
        String photo = base + "/files/user" + uid + ".png";
        ApiServer.Upload upload = uploads.get("photo");
        if (upload != null && upload.data.length > 0) {
            String name = upload.filename.toLowerCase(Locale.ROOT);
            String ext = name.endsWith(".png") ? ".png" : ".jpg";
            files.put("photo" + uid + ext, upload.data);
            photo = base + "/files/photo" + uid + ext;
        }
        boolean email = account.contains("@");
        String nickname = p.containsKey("nickname") && !p.get("nickname").trim().isEmpty() ? p.get("nickname") : account;
        JsonObject u = obj("id", uid, "username", account, "password", p.get("password"), "nickname", nickname,
                "mobile", email ? "" : account, "email", email ? account : "", "photo", photo, "birth", "", "sex", "0",
                "status", "1", "createdate", now().substring(0, 10), "enddate", "", "truename", "", "integral", 0);
        u.add("openids", new JsonArray());
        users.add(u);
        return ok("注册成功", one(loginInfo(u)));
    }

    private JsonObject sendNum(Map<String, String> p) {
        String missing = missing(p, "tel");
        if (missing != null) return fail(missing);
        String tel = p.get("tel").trim();
        String type = p.containsKey("type") ? p.get("type") : "";
        if (type.equals("1") && userByAccount(tel) != null) return fail("该账号已被注册");
        if (type.equals("2") && userByAccount(tel) == null) return fail("该账号不存在");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, code);
        server.log("code for " + tel + ": " + code);
        return ok("验证码已发送", new JsonArray());
    }

    private JsonObject checkNum(Map<String, String> p) {
        String missing = missing(p, "tel", "number");
        if (missing != null) return fail(missing);
        String tel = p.get("tel").trim();
        if (!p.get("number").trim().equals(codes.get(tel))) return fail("验证码错误");
        codes.remove(tel);
        return ok("验证成功", new JsonArray());
    }

    private JsonObject setPassword(Map<String, String> p) {
        String missing = missing(p, "username", "password", "type");
        if (missing != null) return fail(missing);
        JsonObject u = userByAccount(p.get("username"));
        if (u == null) return fail("该账号不存在");
        if (p.get("type").equals("1")) {
            if (!s(u, "password").equals(p.get("oldpassword"))) return fail("原密码错误");
        } else if (!p.get("type").equals("0")) {
            return fail("type 错误: " + p.get("type"));
        }
        u.addProperty("password", p.get("password"));
        return ok("密码修改成功", new JsonArray());
    }

    private JsonObject thirdLogin(Map<String, String> p) {
        String missing = missing(p, "openid");
        if (missing != null) return fail(missing);
        JsonObject u = userByOpenid(p.get("type"), p.get("openid"));
        if (u == null) return fail("该账号尚未绑定");
        return ok("登录成功", one(loginInfo(u)));
    }

    private JsonObject thirdBind(Map<String, String> p) {
        String missing = missing(p, "username", "password", "openid");
        if (missing != null) return fail(missing);
        JsonObject u = userByAccount(p.get("username"));
        if (u == null || !s(u, "password").equals(p.get("password"))) return fail("账号或密码错误");
        JsonObject bound = userByOpenid(p.get("type"), p.get("openid"));
        if (bound != null && bound != u) return fail("该第三方账号已绑定其他用户");
        if (bound == null) u.getAsJsonArray("openids").add(obj("type", str(p.get("type")), "openid", p.get("openid")));
        return ok("绑定成功", one(loginInfo(u)));
    }

    private JsonObject getUserInfo(Map<String, String> p) {
        JsonObject u = userById(p.get("uid"));
        if (u == null) return fail("用户不存在");
        return ok("", one(loginInfo(u)));
    }

    private JsonObject setTruename(Map<String, String> p) {
        String missing = missing(p, "uid", "truename");
        if (missing != null) return fail(missing);
        JsonObject u = userById(p.get("uid"));
        if (u == null) return fail("用户不存在");
        u.addProperty("truename", p.get("truename").trim());
        return ok("姓名已保存", one(loginInfo(u)));
    }

    private JsonObject setAccount(Map<String, String> p, String field, String label) {
        String missing = missing(p, "uid", field);
        if (missing != null) return fail(missing);
        JsonObject u = userById(p.get("uid"));
        if (u == null) return fail("用户不存在");
        String value = p.get(field).trim();
        JsonObject other = userByAccount(value);
        if (other != null && other != u) return fail("该" + label + "已被其他账号使用");
        if (s(u, "username").equals(s(u, field)) && !s(u, field).isEmpty()) u.addProperty("username", value);
        u.addProperty(field, value);
        return ok(label + "绑定成功", one(loginInfo(u)));
    }

    private JsonObject setIntegral(Map<String, String> p) {
        String missing = missing(p, "uid", "type");
        if (missing != null) return fail(missing);
        JsonObject u = userById(p.get("uid"));
        if (u == null) return fail("用户不存在");
        if (!integralsGiven.add(p.get("uid") + "|" + p.get("type"))) return fail("该任务的积分已领取");
        int points = p.get("type").equals("5") ? 5 : 10;
        u.addProperty("integral", u.get("integral").getAsInt() + points);
        return ok("积分 +" + points, one(obj("integral", u.get("integral").getAsInt())));
    }

    private JsonObject sendUserNum(Map<String, String> p) {
        JsonObject u = userById(p.get("uid"));
        if (u == null) return fail("用户不存在");
        List<String> addresses = new ArrayList<String>();
        if (!s(u, "mobile").isEmpty()) addresses.add(s(u, "mobile"));
        if (!s(u, "email").isEmpty()) addresses.add(s(u, "email"));
        if (addresses.isEmpty()) return fail("没有绑定手机或邮箱");
        String code = String.format("%06d", random.nextInt(1000000));
        userCodes.put(s(u, "id"), code);
        for (String address : addresses) server.log("code for " + address + ": " + code);
        return ok("验证码已发送", new JsonArray());
    }

    private JsonObject checkUserNum(Map<String, String> p) {
        String missing = missing(p, "uid", "code");
        if (missing != null) return fail(missing);
        if (!p.get("code").trim().equals(userCodes.get(p.get("uid")))) return fail("验证码错误");
        userCodes.remove(p.get("uid"));
        return ok("验证成功", new JsonArray());
    }

    // ---- albums and shows ----

    private JsonObject albumTopics(Map<String, String> p, boolean recommended) {
        JsonArray out = new JsonArray();
        for (JsonObject a : page(albumsOfType("1", recommended), p, PAGE)) {
            JsonObject o = pick(a, "id", "title", "subtitle", "photo", "detailphoto");
            String newstate = "0";
            for (JsonElement id : a.getAsJsonArray("items")) {
                if ("2".equals(s(shows.get(id.getAsString()), "state"))) newstate = "1";
            }
            o.addProperty("newstate", newstate);
            out.add(o);
        }
        return ok("", out);
    }

    private JsonObject albumList(Map<String, String> p) {
        String missing = missing(p, "type");
        if (missing != null) return fail(missing);
        JsonArray out = new JsonArray();
        for (JsonObject a : page(albumsOfType(p.get("type"), null), p, PAGE)) {
            out.add(pick(a, "id", "title", "subtitle", "photo", "createtime"));
        }
        return ok("", out);
    }

    private JsonObject albumDetail(Map<String, String> p) {
        JsonObject album = albums.get(str(p.get("albumid")));
        if (album == null) return fail("专辑不存在");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement id : album.getAsJsonArray("items")) items.add(item(id.getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject it : page(items, p, PAGE)) {
            out.add(pick(fields(it, ""), "id", "title", "yun", "lasttime", "is_free", "ischarge", "livetime", "imageurl",
                    "collecttype", "praisetype", "state", "endtime"));
        }
        return ok("", out);
    }

    private JsonObject showDetail(Map<String, String> p) {
        JsonObject show = shows.get(str(p.get("id")));
        if (show == null) return fail("演出不存在");
        JsonObject o = pick(fields(show, p.get("custuserid")), "id", "title", "place", "lasttime", "is_free", "view_price",
                "download_price", "livetime", "pic", "ischarge", "content", "state", "category_id", "endtime", "voteflg",
                "collecttype", "praisetype", "payView", "payDownload", "member_id");
        o.add("url", qualities("show", s(show, "id")));
        return ok("", one(o));
    }

    private JsonObject commentList(Map<String, String> p, String kind, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : comments) {
            if (s(c, kind).equals(str(p.get(key)))) list.add(c);
        }
        Collections.reverse(list);
        JsonArray out = new JsonArray();
        for (JsonObject c : page(list, p, PAGE)) {
            JsonObject u = userById(s(c, "uid"));
            out.add(obj("id", s(c, "id"), "nickname", s(u, "nickname"), "photo", s(u, "photo"),
                    "content", s(c, "content"), "createtime", s(c, "createtime")));
        }
        return ok("", out);
    }

    private JsonObject addComment(Map<String, String> p, String kind, String key) {
        if (userById(p.get("custuserid")) == null) return fail("请先登录");
        if (item(p.get(key)) == null) return fail("视频不存在");
        if (str(p.get("content")).trim().isEmpty()) return fail("评论内容不能为空");
        comments.add(obj("id", nextId(), kind, p.get(key), "uid", p.get("custuserid"), "content", p.get("content").trim(), "createtime", now()));
        return ok("评论成功", new JsonArray());
    }

    private JsonObject voteShow(Map<String, String> p) {
        JsonObject v = null;
        for (JsonObject each : votes) {
            if (s(each, "showid").equals(str(p.get("mid")))) v = each;
        }
        if (v == null) return fail("该演出没有投票");
        String uid = str(p.get("uid"));
        JsonObject voters = v.getAsJsonObject("voters");
        int total = 0;
        for (JsonElement c : v.getAsJsonArray("candidates")) total += c.getAsJsonObject().get("votenums").getAsInt();
        JsonObject info = pick(v, "id", "pic", "state");
        info.addProperty("num", "ing".equals(s(v, "state")) && userById(uid) != null && !voters.has(uid) ? 1 : 0);
        JsonArray users = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("candidates")) {
            JsonObject c = e.getAsJsonObject();
            int n = c.get("votenums").getAsInt();
            JsonObject o = pick(c, "id", "username", "pic", "content");
            o.addProperty("votenums", String.valueOf(n));
            o.addProperty("percent", total == 0 ? 0.0 : (double) n / total);
            o.addProperty("state", voters.has(uid) && s(voters, uid).equals(s(c, "id")) ? 1 : 0);
            JsonArray urls = new JsonArray();
            for (JsonElement img : list(c.get("imgs"))) urls.add(obj("url", img.getAsString()));
            o.add("url", urls);
            users.add(o);
        }
        JsonObject q = new JsonObject();
        q.add("info", one(info));
        q.add("users", users);
        return ok("", q);
    }

    private JsonObject vote(Map<String, String> p) {
        String uid = str(p.get("uid"));
        if (userById(uid) == null) return fail("请先登录");
        JsonObject v = null;
        for (JsonObject each : votes) {
            if (s(each, "id").equals(str(p.get("voteid")))) v = each;
        }
        if (v == null) return fail("投票不存在");
        if ("unstart".equals(s(v, "state"))) return fail("投票尚未开始");
        if ("end".equals(s(v, "state"))) return fail("投票已结束");
        JsonObject voters = v.getAsJsonObject("voters");
        if (voters.has(uid)) return fail("每人只能投一票");
        for (JsonElement e : v.getAsJsonArray("candidates")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "id").equals(str(p.get("voterid")))) {
                c.addProperty("votenums", c.get("votenums").getAsInt() + 1);
                voters.addProperty(uid, s(c, "id"));
                return ok("投票成功", new JsonArray());
            }
        }
        return fail("候选人不存在");
    }

    private JsonObject addPlayTime(Map<String, String> p) {
        if (userById(p.get("custuserid")) == null) return fail("请先登录");
        if (item(p.get("videoid")) == null) return fail("视频不存在");
        int time;
        try {
            time = Integer.parseInt(str(p.get("time")).trim());
        } catch (NumberFormatException e) {
            return fail("time 错误");
        }
        lasttimes.put(p.get("custuserid") + "|" + p.get("videoid"), String.valueOf(Math.max(0, time)));
        return ok("", new JsonArray());
    }

    private JsonObject addPlay(Map<String, String> p) {
        String uid = first(p, "custuserid", "uid");
        String id = first(p, "videoid", "id");
        if (item(id) == null) return fail("视频不存在");
        playCounts.put(id, playCount(id) + 1);
        if (userById(uid) != null) {
            for (Iterator<JsonObject> it = plays.iterator(); it.hasNext(); ) {
                JsonObject r = it.next();
                if (s(r, "uid").equals(uid) && s(r, "id").equals(id)) it.remove();
            }
            plays.add(obj("playid", nextId(), "uid", uid, "id", id, "time", now()));
        }
        return ok("", one(obj("playnums", playCount(id))));
    }

    // ---- original videos ----

    private JsonObject showPic(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject b : banners) {
            if (p.containsKey("showtype") && !s(b, "showtype").equals(p.get("showtype"))) continue;
            JsonObject o = obj("name", s(b, "name"), "url", s(b, "pic"), "type", s(b, "type"), "typeid", s(b, "typeid"));
            JsonObject it = "3".equals(s(b, "type")) ? null : item(s(b, "typeid"));
            JsonObject f = it == null ? new JsonObject() : fields(it, "");
            o.addProperty("state", s(f, "state"));
            o.addProperty("livetime", s(f, "livetime"));
            o.addProperty("lasttime", s(f, "lasttime"));
            out.add(o);
        }
        return ok("", out);
    }

    private JsonObject videoList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject c : categories.values()) {
            JsonObject o = pick(c, "id", "classname", "imgurl");
            JsonArray data = new JsonArray();
            List<JsonObject> list = videosOfClass(s(c, "id"));
            for (JsonObject v : list.subList(0, Math.min(4, list.size()))) {
                data.add(pick(fields(v, p.get("custuserid")), "id", "filename", "createtime", "imageurl", "lasttime",
                        "collecttype", "praisetype", "is_free", "ischarge", "type", "yun"));
            }
            o.add("data", data);
            out.add(o);
        }
        return ok("", out);
    }

    private JsonObject videoSubList(Map<String, String> p) {
        if (!categories.containsKey(str(p.get("classid")))) return fail("分类不存在");
        JsonArray out = new JsonArray();
        for (JsonObject v : page(videosOfClass(p.get("classid")), p, PAGE)) {
            out.add(pick(fields(v, p.get("custuserid")), "id", "filename", "imageurl", "createtime", "lasttime", "is_free", "yun"));
        }
        return ok("", out);
    }

    private JsonObject videoDetail(Map<String, String> p) {
        JsonObject v = videos.get(str(p.get("id")));
        if (v == null) return fail("视频不存在");
        JsonObject o = pick(fields(v, p.get("custuserid")), "id", "filename", "classname", "category_id", "createtime",
                "lasttime", "is_free", "view_price", "download_price", "imageurl", "ischarge", "content", "collecttype",
                "praisetype", "payView", "payDownload", "member_id", "duration");
        JsonArray eimgs = new JsonArray();
        for (JsonElement id : list(v.get("equipment"))) {
            JsonObject e = equipment.get(id.getAsString());
            eimgs.add(obj("title", s(e, "title"), "image_default_id", s(e, "pic"), "url", s(e, "id")));
        }
        JsonArray etitle = new JsonArray();
        for (JsonElement tag : list(v.get("tags"))) etitle.add(obj("name", tag.getAsString()));
        o.add("eimgs", eimgs);
        o.add("etitle", etitle);
        o.add("url", qualities("video", s(v, "id")));
        return ok("", one(o));
    }

    /** The play addresses that the original-video player opens (/APPInterface/...?mid=ID), or null when no such item. */
    synchronized JsonObject playUrls(Map<String, String> p) {
        JsonObject it = item(p.get("mid"));
        if (it == null) return null;
        return ok("", qualities(shows.containsKey(s(it, "id")) ? "show" : "video", s(it, "id")));
    }

    private JsonObject equipmentVideos(Map<String, String> p) {
        String eid = str(p.get("equipmentid"));
        if (!equipment.containsKey(eid)) return fail("器材不存在");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject v : videos.values()) {
            for (JsonElement id : list(v.get("equipment"))) {
                if (id.getAsString().equals(eid)) list.add(v);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject v : page(list, p, PAGE)) {
            out.add(pick(fields(v, ""), "id", "filename", "imageurl", "createtime", "lasttime", "type"));
        }
        return ok("", out);
    }

    // ---- search, reports, opinions ----

    private JsonObject hotwords() {
        JsonArray out = new JsonArray();
        for (String word : hotwords) out.add(obj("keyword", word));
        return ok("", out);
    }

    private JsonObject search(Map<String, String> p) {
        String missing = missing(p, "keyword");
        if (missing != null) return fail("请输入搜索关键字");
        String keyword = p.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject it : allItems()) {
            if (s(it, "title").toLowerCase(Locale.ROOT).contains(keyword)) found.add(it);
        }
        JsonArray out = new JsonArray();
        for (JsonObject it : page(found, p, PAGE)) {
            out.add(pick(fields(it, ""), "id", "filename", "imageurl", "createtime", "feature_time", "type"));
        }
        return ok("", out);
    }

    private JsonObject memberInfo(Map<String, String> p) {
        String uid = null;
        if ("3".equals(p.get("type"))) {
            uid = s(item(p.get("id")), "member_id");
        } else {
            for (JsonObject c : comments) {
                if (s(c, "id").equals(str(p.get("id")))) uid = s(c, "uid");
            }
        }
        JsonObject u = userById(uid);
        if (u == null) return fail("没有找到用户");
        return ok("", one(obj("pic", s(u, "photo"), "username", s(u, "nickname"))));
    }

    private JsonObject addReport(Map<String, String> p) {
        if (str(p.get("itemid")).trim().isEmpty()) return fail("请选择举报类型");
        String missing = missing(p, "videoid", "type");
        if (missing != null) return fail(missing);
        reports.add(obj("id", nextId(), "uid", str(p.get("custuserid")), "videoid", p.get("videoid"), "itemid", p.get("itemid"),
                "content", str(p.get("content")), "type", p.get("type"), "createtime", now()));
        return ok("举报成功，我们会尽快处理", new JsonArray());
    }

    /** The reports stored so far, oldest first. */
    synchronized List<JsonObject> reports() {
        return new ArrayList<JsonObject>(reports);
    }

    private JsonObject addOpinion(Map<String, String> p) {
        if (str(p.get("content")).trim().isEmpty()) return fail("反馈内容不能为空");
        opinions.add(obj("id", nextId(), "content", p.get("content").trim(), "contact", str(p.get("contact")), "createtime", now()));
        return ok("感谢您的反馈", new JsonArray());
    }

    // ---- subscriptions ----

    private JsonObject getOrder(Map<String, String> p) {
        String uid = str(p.get("custuserid"));
        if (userById(uid) == null) return fail("请先登录");
        JsonArray data = new JsonArray();
        for (JsonObject sub : subscriptions) {
            JsonObject c = categories.get(s(sub, "classid"));
            if (s(sub, "uid").equals(uid) && c != null) {
                data.add(obj("subscribe_id", s(sub, "id"), "classname", s(c, "classname"), "imgurl", s(c, "imgurl")));
            }
        }
        JsonObject q = obj("isAllOrder", data.size() >= categories.size() ? "1" : "0");
        q.add("data", data);
        return ok("", q);
    }

    private JsonObject getTag(Map<String, String> p) {
        String uid = str(p.get("custuserid"));
        if (userById(uid) == null) return fail("请先登录");
        JsonArray out = new JsonArray();
        for (JsonObject c : categories.values()) {
            JsonObject o = pick(c, "id", "classname", "imgurl");
            o.addProperty("ordertype", subscribed(uid, s(c, "id")) ? "1" : "0");
            out.add(o);
        }
        return ok("", out);
    }

    private JsonObject addTag(Map<String, String> p) {
        String uid = str(p.get("custuserid"));
        if (userById(uid) == null) return fail("请先登录");
        String missing = missing(p, "classid");
        if (missing != null) return fail(missing);
        for (String id : p.get("classid").split(",")) {
            if (!categories.containsKey(id.trim())) return fail("分类不存在: " + id);
        }
        for (String id : p.get("classid").split(",")) {
            if (!subscribed(uid, id.trim())) subscriptions.add(obj("id", nextId(), "uid", uid, "classid", id.trim()));
        }
        return ok("订阅成功", new JsonArray());
    }

    // ---- personal lists ----

    private JsonObject collectList(Map<String, String> p) {
        String uid = str(p.get("custuserid"));
        if (userById(uid) == null) return fail("请先登录");
        JsonArray out = new JsonArray();
        for (JsonObject r : page(ofUser(collects, uid), p, PAGE)) {
            JsonObject o = pick(fields(item(s(r, "id")), uid), "id", "type", "filename", "imageurl", "lasttime", "is_free", "yun");
            o.addProperty("collectid", s(r, "collectid"));
            o.addProperty("createtime", s(r, "time"));
            out.add(o);
        }
        return ok("", out);
    }

    private JsonObject addCollect(Map<String, String> p) {
        String uid = str(p.get("custuserid"));
        if (userById(uid) == null) return fail("请先登录");
        if (item(p.get("videoid")) == null) return fail("视频不存在");
        if (collected(uid, p.get("videoid"))) return fail("已经收藏过了");
        collects.add(obj("collectid", nextId(), "uid", uid, "id", p.get("videoid"), "time", now()));
        return ok("收藏成功", new JsonArray());
    }

    private JsonObject playList(Map<String, String> p) {
        String uid = str(p.get("custuserid"));
        if (userById(uid) == null) return fail("请先登录");
        JsonArray out = new JsonArray();
        for (JsonObject r : page(ofUser(plays, uid), p, PAGE)) {
            JsonObject o = pick(fields(item(s(r, "id")), uid), "id", "type", "filename", "description", "imageurl",
                    "category_id", "lasttime", "is_free", "yun", "collecttype", "praisetype");
            o.addProperty("playid", s(r, "playid"));
            out.add(o);
        }
        return ok("", out);
    }

    private JsonObject praise(Map<String, String> p, boolean add) {
        String uid = str(p.get("custuserid"));
        if (userById(uid) == null) return fail("请先登录");
        if (item(p.get("videoid")) == null) return fail("视频不存在");
        String key = uid + "|" + p.get("videoid");
        if (add && !praises.add(key)) return fail("已经赞过了");
        if (!add && !praises.remove(key)) return fail("还没有赞过");
        return ok(add ? "点赞成功" : "已取消赞", one(obj("praisenums", praiseCount(p.get("videoid")))));
    }

    private JsonObject buyList(Map<String, String> p) {
        String uid = str(p.get("uid"));
        if (userById(uid) == null) return fail("请先登录");
        int size = Math.max(1, toInt(p.get("count"), PAGE));
        JsonArray out = new JsonArray();
        for (JsonObject r : page(ofUser(purchases, uid), p, size)) {
            JsonObject it = item(s(r, "id"));
            JsonObject f = fields(it, uid);
            JsonObject member = userById(s(it, "member_id"));
            JsonObject o = pick(f, "id", "state", "commentnums", "yun", "pic", "title", "ischarge", "lasttime", "praisenums");
            o.addProperty("type", shows.containsKey(s(it, "id")) ? "3" : "0");
            o.addProperty("parise_flg", s(f, "praisetype"));
            o.addProperty("videourl", s(qualities(shows.containsKey(s(it, "id")) ? "show" : "video", s(it, "id")).get(0).getAsJsonObject(), "gq"));
            o.addProperty("ispay", "1");
            o.addProperty("create_time", s(r, "create_time"));
            o.addProperty("buyflg", s(r, "buyflg"));
            o.addProperty("payid", s(r, "payid"));
            o.addProperty("payment", s(r, "payment"));
            o.addProperty("avatar", s(member, "photo"));
            o.addProperty("nickname", s(member, "nickname"));
            out.add(o);
        }
        return ok("", out);
    }

    synchronized void addPurchase(String uid, String id, String buyflg, String payment) {
        purchases.add(obj("id", id, "buyflg", buyflg, "payment", payment, "create_time", now(), "payid", nextId(), "uid", uid));
    }

    private JsonObject msgList(Map<String, String> p) {
        String uid = first(p, "uid", "custuserid");
        if (userById(uid) == null) return fail("请先登录");
        JsonArray out = new JsonArray();
        for (JsonObject m : page(ofUser(messages, uid), p, PAGE)) out.add(pick(m, "id", "content", "createtime"));
        return ok("", out);
    }

    private JsonObject remove(List<JsonObject> records, String key, String id, String done) {
        if (str(id).isEmpty()) return fail("缺少参数 " + key);
        for (Iterator<JsonObject> it = records.iterator(); it.hasNext(); ) {
            if (s(it.next(), key).equals(id)) {
                it.remove();
                return ok(done, new JsonArray());
            }
        }
        return fail("记录不存在");
    }

    // ---- files ----

    /** Bytes served at /files/<name>: an uploaded file, else a generated image, video, or APK by extension. */
    synchronized byte[] file(String name) {
        byte[] data = files.get(name);
        if (data != null) return data;
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) data = image(name, "png");
        else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) data = image(name, "jpg");
        else if (lower.endsWith(".mp4")) data = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'f', 'r', 'e', 'e'};
        else if (lower.endsWith(".apk")) data = apk();
        if (data != null) files.put(name, data);
        return data;
    }

    private static byte[] image(String name, String format) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("versioncde=" + version.get("versioncde").getAsInt() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers ----

    /** Every field a list item may carry, for the user uid; each action picks the keys of its bean. */
    private JsonObject fields(JsonObject it, String uid) {
        String id = s(it, "id");
        boolean show = shows.containsKey(id);
        String classid = show ? s(it, "category_id") : s(it, "classid");
        JsonObject f = pick(it, "id", "title", "pic", "createtime", "content", "is_free", "view_price", "download_price",
                "yun", "member_id", "duration", "livetime", "endtime", "place");
        f.addProperty("filename", s(it, "title"));
        f.addProperty("imageurl", s(it, "pic"));
        f.addProperty("description", s(it, "content"));
        f.addProperty("ischarge", "0".equals(s(it, "is_free")) ? "1" : "0");
        f.addProperty("category_id", classid);
        f.addProperty("classname", s(categories.get(classid), "classname"));
        f.addProperty("state", show ? s(it, "state") : "4");
        f.addProperty("type", show ? s(it, "state") : "4");
        f.addProperty("feature_time", s(it, "livetime"));
        f.addProperty("voteflg", show ? s(it, "voteflg") : "0");
        String time = lasttimes.get(str(uid) + "|" + id);
        f.addProperty("lasttime", time == null ? "0" : time);
        f.addProperty("collecttype", collected(uid, id) ? "1" : "0");
        f.addProperty("praisetype", praises.contains(str(uid) + "|" + id) ? "1" : "0");
        f.addProperty("payView", bought(uid, id, "0") ? "1" : "0");
        f.addProperty("payDownload", bought(uid, id, "1") ? "1" : "0");
        f.addProperty("playnums", String.valueOf(playCount(id)));
        f.addProperty("praisenums", String.valueOf(praiseCount(id)));
        int n = 0;
        for (JsonObject c : comments) {
            if (s(c, show ? "show" : "video").equals(id)) n++;
        }
        f.addProperty("commentnums", String.valueOf(n));
        return f;
    }

    private JsonArray qualities(String kind, String id) {
        JsonObject q = new JsonObject();
        for (String quality : QUALITIES) q.addProperty(quality, base + "/files/" + kind + id + "_" + quality + ".mp4");
        return one(q);
    }

    private JsonObject loginInfo(JsonObject u) {
        JsonObject o = pick(u, LOGIN_INFO);
        o.addProperty("integral", String.valueOf(u.get("integral").getAsInt()));
        return o;
    }

    private JsonObject userById(String uid) {
        for (JsonObject u : users) {
            if (s(u, "id").equals(uid)) return u;
        }
        return null;
    }

    private JsonObject userByAccount(String account) {
        String a = str(account).trim();
        if (a.isEmpty()) return null;
        for (JsonObject u : users) {
            if (a.equals(s(u, "username")) || a.equals(s(u, "mobile")) || a.equalsIgnoreCase(s(u, "email"))) return u;
        }
        return null;
    }

    private JsonObject userByOpenid(String type, String openid) {
        for (JsonObject u : users) {
            for (JsonElement e : u.getAsJsonArray("openids")) {
                JsonObject b = e.getAsJsonObject();
                if (s(b, "type").equals(str(type)) && s(b, "openid").equals(openid)) return u;
            }
        }
        return null;
    }

    private JsonObject item(String id) {
        JsonObject it = shows.get(str(id));
        return it != null ? it : videos.get(str(id));
    }

    private List<JsonObject> allItems() {
        List<JsonObject> list = new ArrayList<JsonObject>(shows.values());
        list.addAll(videos.values());
        return list;
    }

    private List<JsonObject> albumsOfType(String type, Boolean recommended) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : albums.values()) {
            if (s(a, "type").equals(type) && (recommended == null || a.get("recommend").getAsBoolean() == recommended)) list.add(a);
        }
        return list;
    }

    /** Videos of a class, newest first. */
    private List<JsonObject> videosOfClass(String classid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject v : videos.values()) {
            if (s(v, "classid").equals(classid)) list.add(0, v);
        }
        return list;
    }

    /** The user's records, newest first. */
    private static List<JsonObject> ofUser(List<JsonObject> records, String uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : records) {
            if (s(r, "uid").equals(uid)) list.add(0, r);
        }
        return list;
    }

    private boolean collected(String uid, String id) {
        for (JsonObject r : collects) {
            if (s(r, "uid").equals(str(uid)) && s(r, "id").equals(id)) return true;
        }
        return false;
    }

    private boolean bought(String uid, String id, String buyflg) {
        for (JsonObject r : purchases) {
            if (s(r, "uid").equals(str(uid)) && s(r, "id").equals(id) && s(r, "buyflg").equals(buyflg)) return true;
        }
        return false;
    }

    private boolean subscribed(String uid, String classid) {
        for (JsonObject r : subscriptions) {
            if (s(r, "uid").equals(uid) && s(r, "classid").equals(classid)) return true;
        }
        return false;
    }

    private int playCount(String id) {
        Integer n = playCounts.get(id);
        return n == null ? 0 : n;
    }

    private int praiseCount(String id) {
        int n = 0;
        for (String key : praises) {
            if (key.endsWith("|" + id)) n++;
        }
        return n;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p, int size) {
        int from = (Math.max(1, toInt(p.get("page"), 1)) - 1) * size;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private void index(JsonObject seed, String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }

    private JsonArray array(List<JsonObject> records) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) out.add(r);
        return out;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The message for the first missing or blank field, or null when all are there. */
    private static String missing(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (str(p.get(key)).trim().isEmpty()) return "缺少参数 " + key;
        }
        return null;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (!str(p.get(key)).isEmpty()) return p.get(key);
        }
        return "";
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(str(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray list(JsonElement e) {
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            if (src.has(key)) o.add(key, src.get(key).deepCopy());
        }
        return o;
    }

    /** A JSON object from key, value pairs (String or Number values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return o;
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static JsonObject ok(String content, JsonElement querry) {
        JsonObject o = obj("result", 1, "content", content);
        o.add("querry", querry);
        return o;
    }

    static JsonObject fail(String content) {
        JsonObject o = obj("result", 0, "content", content);
        o.add("querry", new JsonArray());
        return o;
    }
}
