/*
 * Stand-in server (test code), the learning site: login and token, user info, sign-in, bulletins and
 * dynamic messages, friends and posts, course menus, questions and answers, homework, self-tests,
 * evaluations, teaching plan and scores, the CMS, the config XMLs, update info, feedback and log
 * uploads. Each handler works on StubServer's in-memory state; replies take the forms the app's
 * parsers read (where two parsers of one URL differ, the reply carries what both read).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.NOT_LOGGED_IN;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

final class Site {

    private final StubServer s;
    private final JSONObject d;

    /** A handler that needs the logged-in user. */
    private interface UserRoute {
        Object serve(StubServer.Req r, JSONObject me) throws Exception;
    }

    private void user(String path, UserRoute route) {
        s.on(path, r -> {
            JSONObject me = s.user(r);
            return me == null ? fail(NOT_LOGGED_IN) : route.serve(r, me);
        });
    }

    Site(StubServer s) {
        this.s = s;
        this.d = s.data;
        // login and account
        s.on("/ucenter/login_login.action", this::login);
        s.on("/ucenter/login_checkToken.action", this::checkToken);
        s.on("/center/mobile/mobileLogin_checkToken.action", this::checkToken);
        user("/mobile/mobileStudentInfo_xlgetStudentInfo.action", this::userInfo);
        user("/mobile/mobileStudentInfo_xlsetStudentInfo.action", this::setUserInfo);
        user("/ucenter/mobile/login_xlGetSignList.action", this::signList);
        user("/ucenter/mobile/login_xlsign.action", this::sign);
        // messages
        user("/mobile/peBulletin_xlgetBulletins.action", this::bulletins);
        user("/mobile/peBulletin_xlgetContent.action", this::bulletin);
        user("/mobile/peBulletin_xlmarkReaded.action", this::markRead);
        user("/ucenter/message_xlgetMessageList.action", this::dynamicMessages);
        user("/ucenter/message_xlreadMessage.action", this::readDynamicMessages);
        // friends and posts
        user("/mobile/mobileFriends_xlgetMyAttention.action", (r, me) -> friends(r, me, "attention"));
        user("/mobile/mobileFriends_xlgetMyFans.action", (r, me) -> friends(r, me, "fans"));
        user("/mobile/mobileFriends_xlgetMyRecommendFriends.action", (r, me) -> friends(r, me, "recommend"));
        user("/mobile/mobileFriends_xlfindFriends.action", (r, me) -> friends(r, me, "find"));
        user("/mobile/mobileFriends_xladdAttention.action", (r, me) -> follow(r, me, true));
        user("/mobile/mobileFriends_xlcancelAttention.action", (r, me) -> follow(r, me, false));
        user("/mobile/mobileDynamic_xlgetDynamics.action", this::dynamics);
        user("/mobile/mobileDynamic_xlgetSelfDynamic.action", this::selfDynamics);
        user("/workspace/mobile/mobileDynamic_getSelfDynamic.action", this::selfDynamics);
        user("/mobile/mobileDynamic_xlpublishDynamic.action", this::publish);
        user("/mobile/mobileDynamic_xlcommentDynamic.action", this::comment);
        user("/mobile/mobileDynamic_xldelDynamic.action", this::delDynamic);
        user("/mobile/mobileDynamic_xldelComment.action", this::delComment);
        s.on("/mobile/mobileDynamic_share.htm", this::sharePage);
        // course menus
        user("/mobile/mobileCourse_xlgetMenus.action", (r, me) -> menus(d.getJSONObject("menus").getJSONArray(r.p("courseID"))));
        user("/mobile/mobileStudyPlan_xlgetServiceMenu.action", (r, me) -> menus(d.getJSONArray("serviceMenus")));
        user("/mobile/mobileCourse_xlgetItems.action", this::items);
        user("/learning/mobile/mobileStudentStudy_getRecords.action", this::itemRecords);
        // questions and answers
        user("/mobile/mobileAnswer_xlgetQuestions.action", (r, me) -> questions(r, me, false));
        user("/mobile/mobileAnswer_xlgetQuestionCollects.action", (r, me) -> questions(r, me, true));
        user("/mobile/mobileAnswer_xlsearchQuestions.action", this::search);
        user("/mobile/mobileAnswer_xlsaveQuestion.action", this::saveQuestion);
        user("/mobile/mobileAnswer_xlsaveAnswer.action", this::saveAnswer);
        user("/mobile/mobileAnswer_xlgetAnswerOfQuestion.action", this::answers);
        user("/mobile/mobileAnswer_xlsaveCollection.action", (r, me) -> collect(r, me, true));
        user("/mobile/mobileAnswer_xlcancelCollection.action", (r, me) -> collect(r, me, false));
        user("/learning/u/answer/saveRecommendAnswer.json", this::recommend);
        // homework
        user("/learning/learn/learnHomeWork/queryHomeWorkStudentList.json", this::homeworkList);
        user("/learning/learn/learnHomeWork/queryHomeWorkStudent.json", this::homeworkDetail);
        user("/learning/learn/learnHomeWork/saveOrUpdateHandInHomework.json", this::handIn);
        user("/learning/u/common/saveUploadFile.json", this::uploadFiles);
        user("/learning/component/upload.jsp", this::uploadFiles);
        s.onPrefix("/learning/incoming/", r -> served(r.path));
        // self-tests
        user("/mobile/mobileCourse_xlgetTestCourseList.action", this::tests);
        user("/mobile/mobileCourse_xlgetTestCourse.action", this::testQuestions);
        user("/mobile/mobileCourse_xlsaveTestCourse.action", this::saveTest);
        user("/mobile/mobileCourse_xlupdateCheckAnswer.action", this::answersSeen);
        // evaluation, plan, scores
        user("/ucenter/evaluation_xlgetTotalEvaluation.action", this::totalEvaluation);
        user("/ucenter/evaluation_xlgetEvaluationList.action", this::evaluations);
        user("/ucenter/evaluation_xlsaveEvaluation.action", this::saveEvaluation);
        user("/mobile/mobileStudyPlan_xlgetStudyPlan.action", (r, me) -> ok("info", me.getJSONArray("plan")));
        user("/mobile/mobileStudyPlan_xlgetCourseScore.action", this::scores);
        // CMS, config, update
        s.on("/cms/channel/api/getChnlsTree.do", r -> tree(d.getJSONObject("cms")));
        s.on("/cms/channel/api/getArticleList.do", this::articles);
        s.on("/cms/article/api/getArticleContent.do", this::article);
        s.onPrefix("/cms/page/", this::cmsPage);
        s.on("/cms/res_base/config_example/privacy/config/portalConfig.xml", r -> siteConfig());
        s.on("/cms/res_base/config_example/privacy/config/portal/appConfiguration.xml", r -> detailConfig());
        s.on("/center/mobile/mobileAppVersion.action", r -> version());
        s.on("/cms/phone/index.htm", r -> version());
        s.onPrefix("/update/", r -> StubServer.bytes(apk(), "application/vnd.android.package-archive"));
        // feedback and logs
        s.on("/ucenter/feedback_userFeedback.action", this::feedback);
        s.on("/mobile/mobileSuggestion_uploadFile.action", this::feedbackFile);
        s.on("/2.was", this::log);
        s.onPrefix("/upload/", r -> served(r.path));
        s.onPrefix("/files/", r -> { // attachments linked from bulletins and course items
            String text = d.getJSONObject("files").getString(r.path.substring("/files/".length()));
            return text == null ? null : StubServer.bytes(text.getBytes("UTF-8"), StubServer.type(r.path));
        });
        s.onPrefix("/pics/", r -> StubServer.bytes(Courses.picture(r.path), StubServer.type(r.path)));
        s.onPrefix("/learning/pics/", r -> StubServer.bytes(Courses.picture(r.path), StubServer.type(r.path)));
        s.onPrefix("/workspace/pics/", r -> StubServer.bytes(Courses.picture(r.path), StubServer.type(r.path)));
    }

    // ---- login and account

    private Object login(StubServer.Req r) {
        String id = (r.has("loginID") ? r.p("loginID") : r.p("username")).trim();
        String pw = (r.has("password") ? r.p("password") : r.p("passwd")).trim();
        String site = r.p("siteCode").trim();
        JSONObject u = id.isEmpty() ? null : s.userById(id);
        String err = id.isEmpty() ? "请输入用户名"
                : pw.isEmpty() ? "请输入密码"
                : u == null || !u.getString("password").equalsIgnoreCase(pw) ? "用户名或密码错误"
                : !site.isEmpty() && !site.equals(u.getString("site")) ? "该用户不属于本站点" : null;
        if (err != null) { // both login parsers: success/info and loginStatus/loginTip
            JSONObject f = fail(err);
            f.put("loginStatus", "0");
            f.put("loginTip", err);
            return f;
        }
        String token = s.newToken(id);
        String name = u.getString("name");
        JSONObject o = ok("loginID", id, "loginToken", token, "name", name, "info", "登录成功",
                "loginStatus", "1", "loginTip", "登录成功", "userID", id, "studentID", id, "nickName", name,
                "trueName", name, "loginType", u.getString("type"), "headphotoURL", s.abs(u.getString("photo")),
                "siteName", d.getJSONObject("site").getString("title"), "gName", u.getString("grade"),
                "mName", u.getString("major"), "eduName", u.getString("education"), "sexName", u.getString("sex"));
        JSONArray jg = new JSONArray();
        jg.add(siteInfo());
        o.put("JGInfo", jg);
        StubServer.Res res = s.toRes(o);
        res.headers.put("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
        return res;
    }

    /** A token that a later login replaced means the account was signed in elsewhere. */
    private Object checkToken(StubServer.Req r) {
        boolean sent = !r.p("loginToken").isEmpty() || r.cookies.containsKey("JSESSIONID");
        return s.user(r) != null ? ok() : fail(sent ? "您的账号已在其他设备登录" : NOT_LOGGED_IN);
    }

    /** The site entry of the login reply; empty URLs leave the app's own ones in place. */
    private JSONObject siteInfo() {
        JSONObject site = d.getJSONObject("site");
        JSONObject o = new JSONObject(true);
        for (String k : new String[] {"getPublicMsgContent", "getCourseMsgAct", "getSelectedCourseAct", "getRecCoursesAct",
                "getCourseScoreList", "markMsgReaded", "selectCourseAct", "getProgramList", "themeURL",
                "getRecCourseCategoryAct", "getPublicMsgAct", "getRecordAct", "getDynamics", "getMyAttentions", "getMyFans",
                "getSelfDynamic", "getMyRecommendFriends", "publishDynamic", "getMyFridends", "addAttention",
                "cancelAttention", "commentDynamic", "delDynamic", "getMenus", "getItems", "getRecords", "getStuInfo",
                "setStuInfo"}) {
            o.put(k, "");
        }
        o.put("JGID", site.getString("code"));
        o.put("JGProxyURL", site.getString("proxy"));
        o.put("JGTitle", site.getString("title"));
        o.put("JGURL", s.base);
        o.put("isShowWaterMark", "false");
        o.put("limitDevMax", "3");
        o.put("commitDownloadTimeAct", s.base + "/mobile/mobileCourse_xlcommitDownloadTime.action");
        o.put("commitRecordAct", s.base + "/mobile/mobileStudy_xlSyncStudyRecord.action?");
        return o;
    }

    private Object userInfo(StubServer.Req r, JSONObject me) {
        String f = r.p("friendLoginID");
        JSONObject u = f.isEmpty() ? me : s.userById(f);
        if (u == null) {
            return fail("用户不存在");
        }
        JSONObject info = new JSONObject(true);
        for (String k : new String[] {"education", "email", "grade", "loginID", "major", "mobilePhone", "name", "QQ"}) {
            info.put(k, u.getString(k));
        }
        info.put("photo", s.abs(u.getString("photo")));
        info.put("site", u.getString("center"));
        return ok("info", info);
    }

    private Object setUserInfo(StubServer.Req r, JSONObject me) {
        if (r.has("phone")) {
            me.put("mobilePhone", r.p("phone"));
        }
        if (r.has("email")) {
            me.put("email", r.p("email"));
        }
        if (r.has("qq")) {
            me.put("QQ", r.p("qq"));
        }
        for (StubServer.Part p : r.files) {
            me.put("photo", s.keep(p));
        }
        return ok("info", s.abs(me.getString("photo")));
    }

    private Object signList(StubServer.Req r, JSONObject me) {
        String from = r.p("beginDate"), to = r.p("endDate");
        JSONArray dates = new JSONArray();
        for (Object o : s.arr(me, "signDates")) {
            String day = (String) o;
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                dates.add(day);
            }
        }
        return ok("signScore", me.getIntValue("signScore"), "signDateList", dates);
    }

    private Object sign(StubServer.Req r, JSONObject me) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray dates = s.arr(me, "signDates");
        if (dates.contains(today)) {
            return fail("今天已经签到过了");
        }
        dates.add(today);
        me.put("signScore", me.getIntValue("signScore") + 5);
        JSONObject info = new JSONObject(true);
        info.put("signScore", me.getIntValue("signScore"));
        info.put("tomScore", 5);
        return ok("info", info);
    }

    // ---- bulletins and messages

    private Object bulletins(StubServer.Req r, JSONObject me) {
        String type = r.p("type");
        String code = "system".equals(type) ? "1" : "0";
        List<JSONObject> list = new ArrayList<>();
        for (Object o : d.getJSONArray("bulletins")) {
            JSONObject b = (JSONObject) o;
            if (type.isEmpty() || b.getString("type").equals(type)) {
                list.add(b);
            }
        }
        list.sort((a, b) -> (b.getString("top") + b.getString("time")).compareTo(a.getString("top") + a.getString("time")));
        JSONArray bulletin = new JSONArray(), messages = new JSONArray();
        for (JSONObject b : list) {
            bulletin.add(bulletinJson(b, me));
            boolean read = b.getJSONArray("readBy").contains(me.getString("loginID"));
            JSONObject m = new JSONObject(true);
            m.put("msgId", b.getString("bulletinID"));
            m.put("msgTitle", b.getString("title"));
            m.put("msgDate", b.getString("time"));
            m.put("msgAuthor", b.getString("author"));
            m.put("msgTypeId", "system".equals(b.getString("type")) ? "1" : "0");
            m.put("msgTop", b.getString("top"));
            m.put("msgRead", read ? "1" : "0");
            messages.add(m);
        }
        JSONObject info = new JSONObject(true);
        info.put("type", code);
        info.put("bulletin", bulletin);
        JSONArray web = new JSONArray();
        web.add(new JSONObject().fluentPut("code", d.getJSONObject("site").getString("code")));
        return ok("info", info, "msgType", code, "messages", messages, "webCode", web);
    }

    private JSONObject bulletinJson(JSONObject b, JSONObject me) {
        JSONObject o = new JSONObject(true);
        o.put("bulletinAuthor", b.getString("author"));
        o.put("bulletinContent", b.getString("content"));
        o.put("bulletinID", b.getString("bulletinID"));
        o.put("bulletinIsTop", b.getString("top"));
        o.put("bulletinRead", b.getJSONArray("readBy").contains(me.getString("loginID")));
        o.put("bulletinTime", b.getString("time"));
        o.put("bulletinTitle", b.getString("title"));
        return o;
    }

    private JSONObject bulletinOf(StubServer.Req r) {
        return find(d.getJSONArray("bulletins"), "bulletinID", r.has("bulletinID") ? r.p("bulletinID") : r.p("msgId"));
    }

    /** One flat object with the keys of both detail parsers (bulletin* and msg*). */
    private Object bulletin(StubServer.Req r, JSONObject me) {
        JSONObject b = bulletinOf(r);
        if (b == null) {
            return fail("公告不存在");
        }
        JSONObject o = bulletinJson(b, me);
        o.put("msgId", b.getString("bulletinID"));
        o.put("msgTitle", b.getString("title"));
        o.put("msgDate", b.getString("time"));
        o.put("msgAuthor", b.getString("author"));
        o.put("msgContent", b.getString("content"));
        return o;
    }

    private Object markRead(StubServer.Req r, JSONObject me) {
        JSONObject b = bulletinOf(r);
        if (b == null) {
            return fail("公告不存在");
        }
        if (!b.getJSONArray("readBy").contains(me.getString("loginID"))) {
            b.getJSONArray("readBy").add(me.getString("loginID"));
        }
        return ok();
    }

    private Object dynamicMessages(StubServer.Req r, JSONObject me) {
        JSONArray info = new JSONArray();
        for (Object o : d.getJSONArray("dynamicMessages")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("to").equals(me.getString("loginID"))) {
                JSONObject from = s.userById(m.getString("from"));
                JSONObject x = new JSONObject(true);
                x.put("id", m.getString("id"));
                x.put("msgID", m.getString("msgID"));
                x.put("date", m.getString("date"));
                x.put("msgAuthorLoginID", m.getString("from"));
                x.put("msgTitle", m.getString("title"));
                x.put("type", m.getString("type"));
                x.put("photo", from == null ? "" : s.abs(from.getString("photo")));
                info.add(0, x);
            }
        }
        return ok("info", info);
    }

    /** Marks one dynamic message (id) or all of them (type=dynamic) read: they leave the list. */
    private Object readDynamicMessages(StubServer.Req r, JSONObject me) {
        String id = r.p("id");
        if (id.isEmpty() && !"dynamic".equals(r.p("type"))) {
            return fail("缺少消息编号");
        }
        d.getJSONArray("dynamicMessages").removeIf(o -> ((JSONObject) o).getString("to").equals(me.getString("loginID"))
                && (id.isEmpty() || id.equals(((JSONObject) o).getString("id"))));
        return ok();
    }

    private void notify(JSONObject from, String to, String dynamicID, String title, String type) {
        if (to == null || to.equals(from.getString("loginID")) || s.userById(to) == null) {
            return;
        }
        JSONObject m = new JSONObject(true);
        m.put("id", s.nextId("dm"));
        m.put("to", to);
        m.put("msgID", dynamicID);
        m.put("from", from.getString("loginID"));
        m.put("title", from.getString("name") + " " + title);
        m.put("type", type);
        m.put("date", now());
        d.getJSONArray("dynamicMessages").add(m);
    }

    // ---- friends

    private boolean follows(JSONObject a, JSONObject b) {
        return s.arr(a, "follows").contains(b.getString("loginID"));
    }

    private String relation(JSONObject me, JSONObject u) {
        boolean mine = follows(me, u), theirs = follows(u, me);
        return mine && theirs ? "EACHFOLLOW" : mine ? "MYFOLLOW" : theirs ? "FOLLOWME" : "OTHER";
    }

    private JSONObject friendJson(JSONObject me, JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("loginID", u.getString("loginID"));
        o.put("relation", relation(me, u));
        o.put("userPic", s.abs(u.getString("photo")));
        o.put("userName", u.getString("name"));
        for (String k : new String[] {"major", "center", "level", "grade"}) {
            o.put(k, !u.getString(k).isEmpty() && u.getString(k).equals(me.getString(k)));
        }
        return o;
    }

    private int shared(JSONObject me, JSONObject u) {
        int n = 0;
        for (String k : new String[] {"major", "center", "level", "grade"}) {
            n += friendJson(me, u).getBooleanValue(k) ? 1 : 0;
        }
        return n;
    }

    private Object friends(StubServer.Req r, JSONObject me, String which) {
        List<JSONObject> list = new ArrayList<>();
        String name = r.p("name").trim();
        for (Object o : d.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u == me) {
                continue;
            }
            boolean take = "attention".equals(which) ? follows(me, u)
                    : "fans".equals(which) ? follows(u, me)
                    : "recommend".equals(which) ? !follows(me, u) && u.getString("site").equals(me.getString("site"))
                    : u.getString("name").contains(name) || u.getString("loginID").contains(name);
            if (take) {
                list.add(u);
            }
        }
        if ("recommend".equals(which)) {
            list.sort((a, b) -> shared(me, b) - shared(me, a));
        }
        JSONArray info = new JSONArray();
        for (JSONObject u : page(list, r.num("pageNum", 0), r.num("pageSize", 0))) {
            info.add(friendJson(me, u));
        }
        return ok("info", info);
    }

    private Object follow(StubServer.Req r, JSONObject me, boolean add) {
        JSONObject u = s.userById(r.p("friendID"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (u == me) {
            return fail("不能关注自己");
        }
        JSONArray f = s.arr(me, "follows");
        f.remove(u.getString("loginID"));
        if (add) {
            f.add(u.getString("loginID"));
        }
        return ok();
    }

    // ---- posts

    private JSONArray images(JSONArray urls) {
        JSONArray a = new JSONArray();
        for (Object o : urls) {
            String url = s.abs((String) o);
            a.add(new JSONObject(true).fluentPut("originalImage", url).fluentPut("squareImage", url).fluentPut("smallImage", url));
        }
        return a;
    }

    private JSONObject dynamicJson(JSONObject me, JSONObject dy) {
        JSONObject author = s.userById(dy.getString("loginID"));
        boolean mine = dy.getString("loginID").equals(me.getString("loginID"));
        JSONObject o = new JSONObject(true);
        o.put("dynamicID", dy.getString("dynamicID"));
        o.put("content", dy.getString("content"));
        o.put("photo", s.abs(author.getString("photo")));
        o.put("name", author.getString("name"));
        o.put("loginID", author.getString("loginID"));
        o.put("publishDate", dy.getString("publishDate"));
        o.put("isCanDel", mine);
        o.put("imgArray", images(dy.getJSONArray("images")));
        o.put("toFriends", dy.getJSONArray("toFriends"));
        JSONArray comments = new JSONArray();
        for (Object x : dy.getJSONArray("comments")) {
            JSONObject c = (JSONObject) x;
            JSONObject cu = s.userById(c.getString("loginID"));
            JSONObject cj = new JSONObject(true);
            cj.put("comId", c.getString("comId"));
            cj.put("comUserId", cu.getString("loginID"));
            cj.put("comUserName", cu.getString("name"));
            cj.put("comUserPic", s.abs(cu.getString("photo")));
            cj.put("comContent", c.getString("content"));
            cj.put("comPublishDate", c.getString("date"));
            cj.put("isCanDel", mine || cu == me ? "1" : "0");
            cj.put("toFriends", c.getJSONArray("toFriends"));
            comments.add(cj);
        }
        o.put("comments", comments);
        return o;
    }

    /** Newest first; a time cursor gives the posts older than it; at most size of them. */
    private JSONArray postsOf(JSONObject me, List<String> authors, String time, int size) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : d.getJSONArray("dynamics")) {
            JSONObject dy = (JSONObject) o;
            if (authors.contains(dy.getString("loginID"))
                    && (time.isEmpty() || dy.getString("publishDate").compareTo(time) < 0)) {
                list.add(dy);
            }
        }
        list.sort((a, b) -> b.getString("publishDate").compareTo(a.getString("publishDate")));
        JSONArray a = new JSONArray();
        for (JSONObject dy : page(list, 0, size)) {
            a.add(dynamicJson(me, dy));
        }
        return a;
    }

    /**
     * The feed of the user and the people they follow, or one post (dynamicID). The newest-post
     * probe (form field "type") reads a bare array, the feed and the detail read {list:[…]}; a
     * feed page with no (older) posts is a bare [], which the feed reads as the end of the list.
     */
    private Object dynamics(StubServer.Req r, JSONObject me) {
        if (!r.p("dynamicID").isEmpty()) {
            JSONObject dy = find(d.getJSONArray("dynamics"), "dynamicID", r.p("dynamicID"));
            if (dy == null) {
                return fail("该动态已被删除");
            }
            JSONArray one = new JSONArray();
            one.add(dynamicJson(me, dy));
            return ok("list", one);
        }
        List<String> authors = new ArrayList<>();
        authors.add(me.getString("loginID"));
        for (Object o : s.arr(me, "follows")) {
            authors.add((String) o);
        }
        JSONArray list = postsOf(me, authors, r.p("time").trim(), r.num("moreSize", 10));
        return r.has("type") || list.isEmpty() ? list : ok("list", list);
    }

    private Object selfDynamics(StubServer.Req r, JSONObject me) {
        JSONObject u = r.p("friendID").isEmpty() ? me : s.userById(r.p("friendID"));
        if (u == null) {
            return fail("用户不存在");
        }
        List<String> authors = new ArrayList<>();
        authors.add(u.getString("loginID"));
        return ok("loginID", u.getString("loginID"), "userPic", s.abs(u.getString("photo")), "name", u.getString("name"),
                "status", u == me ? "OTHER" : relation(me, u), "list", postsOf(me, authors, r.p("time").trim(), r.num("pageSize", 10)));
    }

    private static JSONArray friendList(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JSONArray();
        }
        JSONArray a = JSON.parseObject(json).getJSONArray("toFriends");
        JSONArray out = new JSONArray();
        for (Object o : a == null ? new JSONArray() : a) {
            JSONObject f = (JSONObject) o;
            String id = f.containsKey("loginID") ? f.getString("loginID") : f.getString("userId");
            out.add(new JSONObject(true).fluentPut("loginID", id).fluentPut("userId", id).fluentPut("userName", f.getString("userName")));
        }
        return out;
    }

    private Object publish(StubServer.Req r, JSONObject me) {
        String content = r.p("dynamicContent");
        if (content.trim().isEmpty() && r.files.isEmpty()) {
            return fail("动态内容不能为空");
        }
        JSONObject dy = new JSONObject(true);
        String id = s.nextId("d");
        dy.put("dynamicID", id);
        dy.put("loginID", me.getString("loginID"));
        dy.put("content", content);
        dy.put("publishDate", now());
        JSONArray imgs = new JSONArray();
        for (StubServer.Part p : r.files) {
            imgs.add(s.keep(p));
        }
        dy.put("images", imgs);
        dy.put("toFriends", friendList(r.p("toFriends")));
        dy.put("comments", new JSONArray());
        d.getJSONArray("dynamics").add(dy);
        for (Object o : dy.getJSONArray("toFriends")) {
            notify(me, ((JSONObject) o).getString("loginID"), id, "在动态中提到了你", "at");
        }
        String desc = content.length() > 30 ? content.substring(0, 30) : content;
        return ok("dynamicID", id, "shareUrl", "/mobile/mobileDynamic_share.htm?dynamicID=" + id, "shareDesc", desc);
    }

    private Object comment(StubServer.Req r, JSONObject me) {
        JSONObject dy = find(d.getJSONArray("dynamics"), "dynamicID", r.p("dynamicID"));
        if (dy == null) {
            return fail("该动态已被删除");
        }
        if (r.p("commentContent").trim().isEmpty()) {
            return fail("评论内容不能为空");
        }
        JSONObject c = new JSONObject(true);
        String id = s.nextId("cm");
        c.put("comId", id);
        c.put("loginID", me.getString("loginID"));
        c.put("content", r.p("commentContent"));
        c.put("date", now());
        c.put("toFriends", friendList(r.p("toFriends")));
        dy.getJSONArray("comments").add(c);
        notify(me, dy.getString("loginID"), dy.getString("dynamicID"), "评论了你的动态", "comment");
        for (Object o : c.getJSONArray("toFriends")) {
            String to = ((JSONObject) o).getString("loginID");
            if (!to.equals(dy.getString("loginID"))) {
                notify(me, to, dy.getString("dynamicID"), "回复了你的评论", "reply");
            }
        }
        return ok("commentID", id);
    }

    private Object delDynamic(StubServer.Req r, JSONObject me) {
        JSONObject dy = find(d.getJSONArray("dynamics"), "dynamicID", r.p("dynamicID"));
        if (dy == null) {
            return fail("该动态已被删除");
        }
        if (!dy.getString("loginID").equals(me.getString("loginID"))) {
            return fail("只能删除自己的动态");
        }
        d.getJSONArray("dynamics").remove(dy);
        return ok();
    }

    private Object delComment(StubServer.Req r, JSONObject me) {
        for (Object o : d.getJSONArray("dynamics")) {
            JSONObject dy = (JSONObject) o;
            JSONObject c = find(dy.getJSONArray("comments"), "comId", r.p("commentID"));
            if (c != null) {
                String id = me.getString("loginID");
                if (!id.equals(c.getString("loginID")) && !id.equals(dy.getString("loginID"))) {
                    return fail("不能删除别人的评论");
                }
                dy.getJSONArray("comments").remove(c);
                return ok();
            }
        }
        return fail("评论不存在");
    }

    private Object sharePage(StubServer.Req r) {
        JSONObject dy = find(d.getJSONArray("dynamics"), "dynamicID", r.p("dynamicID"));
        if (dy == null) {
            return null;
        }
        JSONObject u = s.userById(dy.getString("loginID"));
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + u.getString("name") + "</h3><p>"
                + dy.getString("content") + "</p><p>" + dy.getString("publishDate") + "</p></body></html>";
    }

    // ---- course menus

    private Object menus(JSONArray menus) {
        JSONArray info = new JSONArray();
        for (Object o : menus == null ? new JSONArray() : menus) {
            JSONObject m = (JSONObject) o;
            info.add(new JSONObject(true).fluentPut("menuID", m.getString("menuID")).fluentPut("menuIoc", s.abs(m.getString("menuIoc")))
                    .fluentPut("menuName", m.getString("menuName")).fluentPut("menuOrder", m.getString("menuOrder")));
        }
        return ok("info", info);
    }

    private JSONObject menuItem(String key, String id) {
        for (Object menus : d.getJSONObject("menus").values()) {
            for (Object m : (JSONArray) menus) {
                if (key == null) {
                    if (id.equals(((JSONObject) m).getString("menuID"))) {
                        return (JSONObject) m;
                    }
                } else {
                    JSONObject item = find(((JSONObject) m).getJSONArray("items"), key, id);
                    if (item != null) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private JSONArray entries(JSONArray list) {
        JSONArray a = new JSONArray();
        for (Object o : list) {
            a.add(entry((JSONObject) o));
        }
        return a;
    }

    private JSONObject entry(JSONObject i) {
        return new JSONObject(true).fluentPut("itemID", i.getString("itemID")).fluentPut("title", i.getString("title"))
                .fluentPut("content", i.getString("content").replace("href=\"/", "href=\"" + s.base + "/"))
                .fluentPut("publishDate", i.getString("publishDate"));
    }

    private Object items(StubServer.Req r, JSONObject me) {
        JSONObject menu = menuItem(null, r.p("menuID"));
        return menu == null ? fail("栏目不存在") : ok("info", entries(menu.getJSONArray("items")));
    }

    /** An item's records as a list (empty when it has none); a record's id gives that record alone. */
    private Object itemRecords(StubServer.Req r, JSONObject me) {
        JSONObject item = menuItem("itemID", r.p("itemId"));
        if (item != null) {
            return ok("resultType", "1", "resultList", entries(item.getJSONArray("records")));
        }
        for (Object menus : d.getJSONObject("menus").values()) {
            for (Object m : (JSONArray) menus) {
                for (Object i : ((JSONObject) m).getJSONArray("items")) {
                    JSONObject record = find(((JSONObject) i).getJSONArray("records"), "itemID", r.p("itemId"));
                    if (record != null) {
                        return ok("resultType", "0", "resultInfo", entry(record));
                    }
                }
            }
        }
        return fail("条目不存在");
    }

    // ---- questions and answers

    private JSONObject questionJson(JSONObject me, JSONObject q) {
        JSONObject u = s.userById(q.getString("loginID"));
        JSONArray answers = q.getJSONArray("answers");
        JSONObject o = new JSONObject(true);
        o.put("questionID", q.getString("questionID"));
        o.put("courseID", q.getString("courseID"));
        o.put("title", q.getString("title"));
        o.put("body", q.getString("body"));
        o.put("userPic", s.abs(u.getString("photo")));
        o.put("loginID", u.getString("loginID"));
        o.put("userName", u.getString("name"));
        // Q&A dates go out as a Timestamp prints them ("yyyy-MM-dd HH:mm:ss.0"), the form the app parses
        o.put("publishDate", q.getString("publishDate") + ".0");
        o.put("replyCount", String.valueOf(answers.size()));
        o.put("isCollect", q.getJSONArray("collectors").contains(me.getString("loginID")));
        o.put("lastReplyName", answers.isEmpty() ? ""
                : s.userById(answers.getJSONObject(answers.size() - 1).getString("loginID")).getString("name"));
        o.put("listImage", images(q.getJSONArray("images")));
        return o;
    }

    private List<JSONObject> newest(List<JSONObject> list) {
        list.sort((a, b) -> b.getString("publishDate").compareTo(a.getString("publishDate")));
        return list;
    }

    /** type "" = mine, "teacher" = answered by a teacher, else all; the collection ignores both. */
    private Object questions(StubServer.Req r, JSONObject me, boolean collection) {
        String type = r.p("type"), courseID = r.p("courseID"), id = me.getString("loginID");
        List<JSONObject> list = new ArrayList<>();
        for (Object o : d.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            boolean take = collection ? q.getJSONArray("collectors").contains(id)
                    : (courseID.isEmpty() || courseID.equals(q.getString("courseID")))
                    && (type.isEmpty() ? id.equals(q.getString("loginID")) : !"teacher".equals(type) || teacherAnswered(q));
            if (take) {
                list.add(q);
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject q : page(newest(list), r.num("pageNum", 0), r.num("pageSize", 10))) {
            info.add(questionJson(me, q));
        }
        return info.isEmpty() ? ok("info", "null") : ok("info", info);
    }

    private boolean teacherAnswered(JSONObject q) {
        for (Object a : q.getJSONArray("answers")) {
            if ("teacher".equals(s.userById(((JSONObject) a).getString("loginID")).getString("type"))) {
                return true;
            }
        }
        return false;
    }

    private Object search(StubServer.Req r, JSONObject me) {
        String word = r.p("searchName").trim(), courseID = r.p("courseID");
        List<JSONObject> list = new ArrayList<>();
        for (Object o : d.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            if ((courseID.isEmpty() || courseID.equals(q.getString("courseID")))
                    && (q.getString("title").contains(word) || q.getString("body").contains(word))) {
                list.add(q);
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject q : page(newest(list), r.num("pageNum", 0), r.num("pageSize", 10))) {
            info.add(questionJson(me, q));
        }
        return ok("info", info);
    }

    private Object saveQuestion(StubServer.Req r, JSONObject me) {
        if (r.p("title").trim().isEmpty()) {
            return fail("问题标题不能为空");
        }
        if (s.course(r.p("courseID")) == null) {
            return fail("课程不存在");
        }
        JSONObject q = new JSONObject(true);
        q.put("questionID", s.nextId("qa"));
        q.put("courseID", r.p("courseID"));
        q.put("title", r.p("title"));
        q.put("body", r.p("content"));
        q.put("loginID", me.getString("loginID"));
        q.put("publishDate", now());
        JSONArray imgs = new JSONArray();
        for (StubServer.Part p : r.files) {
            imgs.add(s.keep(p));
        }
        q.put("images", imgs);
        q.put("collectors", new JSONArray());
        q.put("answers", new JSONArray());
        d.getJSONArray("questions").add(q);
        return ok("questionID", q.getString("questionID"));
    }

    /** Two request forms: multipart (success:true) and opt=2 with entity.* fields (success:"1"). */
    private Object saveAnswer(StubServer.Req r, JSONObject me) throws Exception {
        boolean entity = r.has("entity.questionId");
        String qid = entity ? r.p("entity.questionId") : r.p("questionID");
        String body = entity ? java.net.URLDecoder.decode(r.p("entity.content"), "UTF-8") : r.p("content");
        JSONObject q = find(d.getJSONArray("questions"), "questionID", qid);
        String err = q == null ? "问题不存在" : body.trim().isEmpty() && r.files.isEmpty() && r.p("entity.imgUrl").isEmpty() ? "回答内容不能为空" : null;
        if (err != null) {
            JSONObject f = fail(err);
            if (entity) {
                f.put("success", "0");
            }
            return f;
        }
        JSONObject a = new JSONObject(true);
        a.put("id", s.nextId("an"));
        a.put("loginID", me.getString("loginID"));
        a.put("body", body);
        a.put("publishDate", now());
        a.put("reAnswerId", entity ? ("1".equals(r.p("entity.isReplyAnswer")) ? r.p("entity.reAnswerId") : "") : r.p("answerID"));
        JSONArray imgs = new JSONArray();
        for (StubServer.Part p : r.files) {
            imgs.add(s.keep(p));
        }
        String img = r.p("entity.imgUrl");
        if (!img.isEmpty()) {
            // the app sends the upload link's part after "learning"
            imgs.add(img.startsWith("/") && !img.startsWith("/learning/") ? s.base + "/learning" + img : s.abs(img));
        }
        a.put("images", imgs);
        a.put("isRecommend", "0");
        q.getJSONArray("answers").add(a);
        return entity ? new JSONObject(true).fluentPut("success", "1").fluentPut("answerID", a.getString("id"))
                : ok("answerID", a.getString("id"));
    }

    private JSONObject answerJson(JSONObject q, JSONObject a, boolean withReplies) {
        JSONObject u = s.userById(a.getString("loginID"));
        String pic = s.abs(u.getString("photo"));
        JSONObject o = new JSONObject(true);
        o.put("questionID", q.getString("questionID"));
        o.put("answerID", a.getString("id"));
        o.put("id", a.getString("id"));
        o.put("body", a.getString("body"));
        o.put("publishDate", a.getString("publishDate") + ".0");
        o.put("replyLoginID", u.getString("loginID"));
        o.put("replyUserName", u.getString("name"));
        o.put("replyUserPic", pic);
        o.put("replyUserType", u.getString("type"));
        o.put("reuserId", u.getString("loginID"));
        o.put("reuserName", u.getString("name"));
        o.put("reuserType", u.getString("type"));
        o.put("avatarUrl", pic);
        o.put("reAnswerId", a.getString("reAnswerId"));
        o.put("imgUrlList", images(a.getJSONArray("images")));
        o.put("siteCode", u.getString("site"));
        o.put("isRecommend", a.getString("isRecommend"));
        JSONArray replies = new JSONArray();
        for (Object x : q.getJSONArray("answers")) {
            if (a.getString("id").equals(((JSONObject) x).getString("reAnswerId"))) {
                replies.add(withReplies ? answerJson(q, (JSONObject) x, false) : x);
            }
        }
        o.put("answerReplyCount", String.valueOf(replies.size()));
        o.put("replyAnswerList", withReplies ? replies : new JSONArray());
        return o;
    }

    private Object answers(StubServer.Req r, JSONObject me) {
        JSONObject q = find(d.getJSONArray("questions"), "questionID", r.p("questionID"));
        if (q == null) {
            return fail("问题不存在");
        }
        String by = r.p("replyLoginID");
        List<JSONObject> list = new ArrayList<>();
        for (Object o : q.getJSONArray("answers")) {
            if (by.isEmpty() || by.equals(((JSONObject) o).getString("loginID"))) {
                list.add((JSONObject) o);
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject a : page(list, r.num("pageNum", 0), r.num("pageSize", 10))) {
            info.add(answerJson(q, a, true));
        }
        JSONObject author = s.userById(q.getString("loginID"));
        return ok("info", info.isEmpty() ? "null" : info, "submituserName", author.getString("name"),
                "submituserId", author.getString("loginID"), "publishData", q.getString("publishDate") + ".0",
                "title", q.getString("title"), "isCollect", q.getJSONArray("collectors").contains(me.getString("loginID")) ? "1" : "0");
    }

    private Object collect(StubServer.Req r, JSONObject me, boolean add) {
        JSONObject q = find(d.getJSONArray("questions"), "questionID", r.p("questionID"));
        if (q == null) {
            return fail("问题不存在");
        }
        JSONArray c = q.getJSONArray("collectors");
        c.remove(me.getString("loginID"));
        if (add) {
            c.add(me.getString("loginID"));
        }
        return ok();
    }

    private Object recommend(StubServer.Req r, JSONObject me) {
        String id = r.has("answerId") ? r.p("answerId") : r.has("answerID") ? r.p("answerID") : r.p("id");
        for (Object o : d.getJSONArray("questions")) {
            JSONObject a = find(((JSONObject) o).getJSONArray("answers"), "id", id);
            if (a != null) {
                a.put("isRecommend", "1");
                return ok();
            }
        }
        return fail("回答不存在");
    }

    // ---- homework

    private JSONObject homework(String id) {
        for (Object list : d.getJSONObject("homework").values()) {
            for (Object o : (JSONArray) list) {
                JSONObject h = (JSONObject) o;
                if (id.equals(h.getString("id")) || id.equals(h.getString("itemId"))) {
                    return h;
                }
            }
        }
        return null;
    }

    private JSONObject homeworkJson(JSONObject h, JSONObject me, boolean detail) {
        JSONObject in = h.getJSONObject("handins").getJSONObject(me.getString("loginID"));
        JSONObject o = new JSONObject(true);
        for (String k : new String[] {"id", "itemId", "title", "chapter", "chapterId", "sectionId", "startDate"}) {
            o.put(k, h.getString(k));
        }
        o.put(detail ? "endDate" : "enddate", h.getString("endDate"));
        o.put("allowComment", h.getIntValue("allowComment"));
        o.put("commentCount", 0);
        o.put("commentStartDate", h.getString("startDate"));
        o.put("commentEndDate", h.getString("endDate"));
        o.put("status", in == null ? 0 : in.getIntValue("status"));
        o.put("finalScore", in == null ? null : in.getString("finalScore"));
        if (detail) {
            JSONObject t = s.userById(h.getString("teacher"));
            o.put("status", in == null ? "-1" : String.valueOf(o.get("status"))); // -1: 未参与
            o.put("note", h.getString("note"));
            o.put("referenceAnswer", in != null && in.getIntValue("status") == 2 ? h.getString("referenceAnswer") : "");
            o.put("teaName", t.getString("name"));
            o.put("teaPhoto", t.getString("photo")); // the app puts the site and /learning or /workspace before them
            o.put("teaComment", in == null ? null : in.getString("teaComment"));
            o.put("stuHwId", in == null ? null : in.getString("stuHwId"));
            o.put("stuName", me.getString("name"));
            o.put("stuPhoto", me.getString("photo"));
            o.put("stuAnswer", in == null ? null : String.join("<br/>", in.getJSONArray("answers").toJavaList(String.class)));
        }
        return o;
    }

    private Object homeworkList(StubServer.Req r, JSONObject me) {
        JSONArray list = d.getJSONObject("homework").getJSONArray(r.p("params.courseId"));
        JSONArray out = new JSONArray();
        for (Object o : list == null ? new JSONArray() : list) {
            out.add(homeworkJson((JSONObject) o, me, false));
        }
        return ok("homework", out);
    }

    private Object homeworkDetail(StubServer.Req r, JSONObject me) {
        JSONObject h = homework(r.p("params.itemId"));
        return h == null ? fail("作业不存在") : ok("homework", homeworkJson(h, me, true));
    }

    private Object handIn(StubServer.Req r, JSONObject me) {
        JSONObject h = homework(r.p("params.homeworkInfoId"));
        if (h == null) {
            return fail("作业不存在");
        }
        String note = r.p("params.handInNote");
        JSONObject in = h.getJSONObject("handins").getJSONObject(me.getString("loginID"));
        if (in != null && in.getIntValue("status") == 2) {
            return fail("作业已批改，不能再提交");
        }
        if (in == null) {
            in = new JSONObject(true).fluentPut("stuHwId", s.nextId("hi")).fluentPut("answers", new JSONArray());
            h.getJSONObject("handins").put(me.getString("loginID"), in);
        }
        if (!note.trim().isEmpty()) {
            in.getJSONArray("answers").add(note);
        }
        in.put("status", r.num("params.state", 1));
        return ok("homeworkHandInId", in.getString("stuHwId"));
    }

    private Object uploadFiles(StubServer.Req r, JSONObject me) {
        if (r.files.isEmpty()) {
            return fail("没有上传的文件");
        }
        JSONArray items = new JSONArray();
        for (StubServer.Part p : r.files) {
            String path = "/learning/incoming/" + s.nextId("") + "/" + p.filename.replaceAll(".*[/\\\\]", "");
            s.uploads.put(path, p.data);
            items.add(new JSONObject(true).fluentPut("success", "1").fluentPut("link", s.base + path).fluentPut("filename", p.filename));
        }
        return ok("page", new JSONObject(true).fluentPut("items", items));
    }

    private Object served(String path) {
        byte[] b = s.uploads.get(path);
        return b == null ? null : StubServer.bytes(b, StubServer.type(path));
    }

    // ---- self-tests

    private JSONObject test(String id) {
        for (Object list : d.getJSONObject("tests").values()) {
            JSONObject t = find((JSONArray) list, "testID", id);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private Object tests(StubServer.Req r, JSONObject me) {
        JSONArray list = d.getJSONObject("tests").getJSONArray(r.p("courseID"));
        JSONArray info = new JSONArray();
        for (Object o : list == null ? new JSONArray() : list) {
            JSONObject t = (JSONObject) o;
            JSONObject mine = s.obj(t, "results").getJSONObject(me.getString("loginID"));
            double total = 0;
            for (Object q : t.getJSONArray("questions")) {
                total += ((JSONObject) q).getDoubleValue("score");
            }
            JSONObject x = new JSONObject(true);
            x.put("testID", t.getString("testID"));
            x.put("title", t.getString("title"));
            x.put("startDate", t.getString("startDate"));
            x.put("endDate", t.getString("endDate"));
            x.put("score", String.valueOf((int) total));
            x.put("lastScore", mine == null ? "" : mine.getString("score"));
            x.put("isRedo", mine == null ? t.getBooleanValue("redo") : mine.getBooleanValue("redo"));
            x.put("testResult", mine == null ? "" : mine.getString("testResult"));
            info.add(x);
        }
        return ok("info", info);
    }

    private Object testQuestions(StubServer.Req r, JSONObject me) {
        JSONObject t = test(r.p("testID"));
        if (t == null) {
            return fail("测试不存在");
        }
        JSONArray info = new JSONArray();
        int index = 0;
        for (Object o : t.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            JSONObject x = new JSONObject(true);
            x.put("type", q.getString("type"));
            x.put("index", ++index);
            x.put("id", q.getString("id"));
            x.put("title", q.getString("title"));
            x.put("answer", q.getString("answer"));
            x.put("note", q.getString("note"));
            x.put("score", q.get("score"));
            JSONArray options = q.getJSONArray("options");
            x.put("question", options == null ? "[]" : JSON.toJSONString(options));
            info.add(x);
        }
        return ok("info", info);
    }

    private Object saveTest(StubServer.Req r, JSONObject me) {
        JSONObject t = test(r.p("testID"));
        if (t == null) {
            return fail("测试不存在");
        }
        JSONObject results = s.obj(t, "results");
        JSONObject mine = results.getJSONObject(me.getString("loginID"));
        if (mine != null && !mine.getBooleanValue("redo")) {
            return fail("该测试不能重做");
        }
        boolean redo = t.getBooleanValue("redo");
        results.put(me.getString("loginID"), new JSONObject(true).fluentPut("score", r.p("score"))
                .fluentPut("testResult", r.p("testResult")).fluentPut("redo", redo));
        return ok("info", new JSONObject().fluentPut("isRedo", redo));
    }

    /** After the answers are shown the test cannot be redone. */
    private Object answersSeen(StubServer.Req r, JSONObject me) {
        JSONObject t = test(r.p("testID"));
        if (t == null) {
            return fail("测试不存在");
        }
        JSONObject results = s.obj(t, "results");
        JSONObject mine = results.getJSONObject(me.getString("loginID"));
        if (mine == null) {
            mine = new JSONObject(true).fluentPut("score", "").fluentPut("testResult", "");
            results.put(me.getString("loginID"), mine);
        }
        mine.put("redo", false);
        return ok();
    }

    // ---- evaluation, plan, scores

    private JSONObject evaluation(String id) {
        for (Object e : d.getJSONObject("evaluations").values()) {
            if (id.equals(((JSONObject) e).getString("evaluationID"))) {
                return (JSONObject) e;
            }
        }
        return null;
    }

    private Object totalEvaluation(StubServer.Req r, JSONObject me) {
        JSONObject e = d.getJSONObject("evaluations").getJSONObject(r.p("courseID"));
        if (e == null) {
            return fail("该课程暂无评价");
        }
        JSONArray list = e.getJSONArray("list");
        double star = 0;
        boolean mine = false;
        for (Object o : list) {
            star += ((JSONObject) o).getDoubleValue("star");
            mine |= me.getString("loginID").equals(((JSONObject) o).getString("loginID"));
        }
        JSONArray items = new JSONArray();
        for (Object o : e.getJSONArray("items")) {
            JSONObject item = (JSONObject) o;
            double sum = 0;
            for (Object x : list) {
                JSONObject v = find(((JSONObject) x).getJSONArray("values"), "id", item.getString("id"));
                sum += v == null ? 0 : v.getDoubleValue("value");
            }
            items.add(new JSONObject(true).fluentPut("id", item.getString("id")).fluentPut("name", item.getString("name"))
                    .fluentPut("value", list.isEmpty() ? 0 : sum / list.size()));
        }
        JSONObject info = new JSONObject(true);
        info.put("evaluationID", e.getString("evaluationID"));
        info.put("evaluationNum", list.size());
        info.put("isEvaluation", mine);
        info.put("star", list.isEmpty() ? 0 : star / list.size());
        info.put("list", items);
        return ok("info", info);
    }

    private Object evaluations(StubServer.Req r, JSONObject me) {
        JSONObject e = evaluation(r.p("evaluationID"));
        if (e == null) {
            return fail("评价不存在");
        }
        List<JSONObject> list = new ArrayList<>();
        for (Object o : e.getJSONArray("list")) {
            list.add(0, (JSONObject) o);
        }
        JSONArray info = new JSONArray();
        for (JSONObject x : page(list, r.num("pageNum", 0), r.num("pageSize", 10))) {
            info.add(new JSONObject(true).fluentPut("comment", x.getString("comment")).fluentPut("createDate", x.getString("createDate"))
                    .fluentPut("star", x.getIntValue("star")).fluentPut("userName", s.userById(x.getString("loginID")).getString("name")));
        }
        return ok("info", info);
    }

    private Object saveEvaluation(StubServer.Req r, JSONObject me) {
        JSONObject e = evaluation(r.p("evaluationID"));
        if (e == null) {
            return fail("评价不存在");
        }
        if (find(e.getJSONArray("list"), "loginID", me.getString("loginID")) != null) {
            return fail("您已经评价过该课程");
        }
        double star;
        JSONArray values;
        try {
            star = Double.parseDouble(r.p("star"));
            values = JSON.parseArray(r.p("evalutaion"));
        } catch (Exception ex) {
            return fail("评价内容格式不正确");
        }
        e.getJSONArray("list").add(new JSONObject(true).fluentPut("loginID", me.getString("loginID")).fluentPut("star", star)
                .fluentPut("comment", r.p("comment")).fluentPut("values", values == null ? new JSONArray() : values)
                .fluentPut("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        return ok();
    }

    private Object scores(StubServer.Req r, JSONObject me) {
        JSONArray info = new JSONArray();
        for (Object o : me.getJSONArray("plan")) {
            if (!((JSONObject) o).getString("score").isEmpty()) {
                info.add(o);
            }
        }
        return ok("info", info);
    }

    // ---- CMS, config, update

    private JSONObject tree(JSONObject node) {
        JSONObject o = new JSONObject(true);
        o.put("id", node.getIntValue("id"));
        if (node.containsKey("title")) {
            o.put("title", node.getString("title"));
            o.put("type", node.getString("type"));
            o.put("url", s.abs(node.getString("url")));
            o.put("imgUrl", s.abs(node.getString("imgUrl")));
        }
        JSONArray items = new JSONArray();
        for (Object x : node.getJSONArray("items")) {
            items.add(tree((JSONObject) x));
        }
        o.put("items", items);
        return o;
    }

    private Object articles(StubServer.Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : d.getJSONArray("articles")) {
            if (r.p("chnlId").equals(((JSONObject) o).getString("chnlId"))) {
                list.add((JSONObject) o);
            }
        }
        list.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        int size = r.num("pageSize", 10);
        JSONArray items = new JSONArray();
        for (JSONObject a : page(list, Math.max(0, r.num("pNo", 0)) * size, size)) {
            items.add(new JSONObject(true).fluentPut("id", a.getIntValue("id")).fluentPut("title", a.getString("title"))
                    .fluentPut("time", a.getString("time")).fluentPut("desc", a.getString("desc")));
        }
        return new JSONObject(true).fluentPut("items", items);
    }

    private Object article(StubServer.Req r) {
        JSONObject a = find(d.getJSONArray("articles"), "id", r.p("articleId"));
        return a == null ? fail("文章不存在") : new JSONObject(true).fluentPut("title", a.getString("title"))
                .fluentPut("time", a.getString("time")).fluentPut("content", a.getString("content"));
    }

    private Object cmsPage(StubServer.Req r) {
        String id = r.path.replaceAll("^/cms/page/|\\.html$", "");
        JSONObject c = channel(d.getJSONObject("cms"), id);
        return c == null ? null : "<html><head><meta charset=\"utf-8\"></head><body>" + c.getString("content") + "</body></html>";
    }

    private static JSONObject channel(JSONObject node, String id) {
        if (id.equals(node.getString("id")) && node.containsKey("content")) {
            return node;
        }
        for (Object x : node.getJSONArray("items")) {
            JSONObject c = channel((JSONObject) x, id);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** Menu switches for this site: the attribute is the part of the site URL the app matches. */
    private String siteConfig() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<portal>\n<site url=\""
                + s.base.replace("http://", "") + "\">");
        for (Map.Entry<String, Object> e : d.getJSONObject("site").getJSONObject("menus").entrySet()) {
            sb.append("<").append(e.getKey()).append(" v=\"").append(e.getValue()).append("\"/>");
        }
        return sb.append("</site>\n</portal>\n").toString();
    }

    private String detailConfig() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>" + xml(d.getJSONObject("site").getJSONObject("detail")) + "</config>\n";
    }

    private static String xml(JSONObject o) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : o.entrySet()) {
            Object v = e.getValue();
            sb.append("<").append(e.getKey()).append(">").append(v instanceof JSONObject ? xml((JSONObject) v) : v)
                    .append("</").append(e.getKey()).append(">");
        }
        return sb.toString();
    }

    private Object version() {
        JSONObject v = d.getJSONObject("version");
        return new JSONObject(true).fluentPut("appType", v.getString("appType")).fluentPut("curAppVersion", v.getString("curAppVersion"))
                .fluentPut("enforeUpdate", v.getIntValue("enforeUpdate")).fluentPut("appSize", v.getString("appSize"))
                .fluentPut("isImportant", v.getIntValue("isImportant")).fluentPut("desc", v.getString("desc"))
                .fluentPut("apkUrl", s.abs(v.getString("apk")));
    }

    /** A small made-up package file standing for the new version. */
    private byte[] apk() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(d.getJSONObject("version").getString("curAppVersion").getBytes("UTF-8"));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- feedback and logs

    private Object feedback(StubServer.Req r) {
        JSONObject me = s.user(r);
        String text = r.has("feedback") ? r.p("feedback") : r.p("note");
        if (text.trim().isEmpty()) {
            return fail("反馈内容不能为空");
        }
        s.arr(d, "feedback").add(new JSONObject(true).fluentPut("loginID", me == null ? r.p("userID") : me.getString("loginID"))
                .fluentPut("contact", r.p("contact")).fluentPut("text", text)
                .fluentPut("appinfo", r.has("appinfo") ? r.p("appinfo") : r.p("appInfo")).fluentPut("date", now()));
        return ok();
    }

    private Object feedbackFile(StubServer.Req r) {
        for (StubServer.Part p : r.files) {
            String link = s.keep(p);
            s.arr(d, "feedbackFiles").add(link);
            return ok("link", link);
        }
        return fail("没有上传的文件");
    }

    private Object log(StubServer.Req r) {
        List<String> infos = r.all("info");
        if (infos.isEmpty()) {
            return fail("没有日志");
        }
        s.arr(d, "logs").addAll(infos);
        return ok("count", infos.size());
    }
}
