package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in server over plain HTTP: login rules and a post that later answers show. */
public class StubServerTest {

    private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(new String(StubServer.readAll(c.getInputStream()), StandardCharsets.UTF_8));
    }

    private String login(String id) throws Exception {
        return post("/ucenter/login_login.action", "loginID=" + id + "&password=" + MD5_123456 + "&siteCode=examplesite&appType=1")
                .getString("loginToken");
    }

    @Test
    public void loginChecksPasswordAndHandsOutTokenThatLaterLoginsReplace() throws Exception {
        JSONObject ok = post("/ucenter/login_login.action", "loginID=student1&password=" + MD5_123456 + "&siteCode=examplesite&appType=1");
        assertTrue(ok.getBooleanValue("success"));
        String token = ok.getString("loginToken");
        assertEquals(server.base(), ok.getJSONArray("JGInfo").getJSONObject(0).getString("JGURL"));
        assertTrue(post("/ucenter/login_checkToken.action", "loginToken=" + token).getBooleanValue("success"));

        JSONObject wrong = post("/ucenter/login_login.action", "loginID=student1&password=0000&siteCode=examplesite");
        assertFalse(wrong.getBooleanValue("success"));
        assertEquals("用户名或密码错误", wrong.getString("info"));
        assertEquals("0", wrong.getString("loginStatus"));
        JSONObject empty = post("/ucenter/login_login.action", "loginID=&password=" + MD5_123456);
        assertFalse(empty.getBooleanValue("success"));
        assertFalse(empty.getString("info").isEmpty());

        login("student1");
        assertFalse(post("/ucenter/login_checkToken.action", "loginToken=" + token).getBooleanValue("success"));
    }

    @Test
    public void postAndCommentShowInTheFeedOfAFollower() throws Exception {
        String me = "loginID=student1&siteCode=examplesite&loginToken=" + login("student1");
        JSONObject made = post("/mobile/mobileDynamic_xlpublishDynamic.action?" + me, "dynamicContent=今天复习了极限");
        assertTrue(made.getBooleanValue("success"));
        String id = made.getString("dynamicID");

        String friend = "loginID=student2&siteCode=examplesite&loginToken=" + login("student2");
        assertTrue(post("/mobile/mobileDynamic_xlcommentDynamic.action?" + friend, "dynamicID=" + id + "&commentContent=一起加油")
                .getBooleanValue("success"));
        JSONObject newest = post("/mobile/mobileDynamic_xlgetDynamics.action?" + friend + "&moreSize=1&time=", "")
                .getJSONArray("list").getJSONObject(0);
        assertEquals(id, newest.getString("dynamicID"));
        assertEquals("今天复习了极限", newest.getString("content"));
        assertEquals("一起加油", newest.getJSONArray("comments").getJSONObject(0).getString("comContent"));
        assertFalse(newest.getBooleanValue("isCanDel"));

        assertFalse(post("/mobile/mobileDynamic_xlgetDynamics.action?moreSize=1", "").getBooleanValue("success"));
    }
}
