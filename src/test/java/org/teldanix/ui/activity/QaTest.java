/*
 * Drives the course Q&A screens under Robolectric against the test server that ScreenTest exposes
 * as server and serverData(). Each test signs in and opens ActivityGetQuestion for course c101,
 * then follows the screens it starts through next(). Assertions read both the shown views and
 * serverData(), and that data is live. A test can therefore add questions or answers before a
 * screen loads and afterwards read back what a send stored. Failures come from server.stop() or
 * from signInElsewhere(), and paging is forced by a refresh in PULL_FROM_END mode.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.teldanix.bean.GroupAnswer;
import org.teldanix.bean.Question;
import org.teldanix.ui.ScreenTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course Q&A: the lists with paging and their cache, asking, a question's answers, answering, collecting, search. */
public class QaTest extends ScreenTest {

    /** Signs in and opens course c101's Q&A with the extra that PageDetail's kcdy menu gives. */
    private ActivityGetQuestion openQa() throws Exception {
        signIn(NAME, PASSWORD);
        return reopenQa();
    }

    private ActivityGetQuestion reopenQa() {
        // setup() takes the activity through create, start and resume, so it issues its first
        // load. After server.stop() it is called again to see what the screen can show without the
        // network.
        return Robolectric.buildActivity(ActivityGetQuestion.class,
                new Intent().putExtra("courseId", "c101")).setup().get();
    }

    /** The list of the page shown. */
    private static PullToRefreshListView shown(Activity a) {
        ViewGroup pages = a.findViewById(R.id.fl_question);
        // Scans from the last child so the page drawn on top wins when more than one is VISIBLE;
        // null when none is.
        for (int i = pages.getChildCount() - 1; i >= 0; i--) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pages.getChildAt(i).findViewById(R.id.list);
            }
        }
        return null;
    }

    private static int rows(ListView lv) {
        // -1 tells an adapter that is not set yet apart from an empty list. The adapter's count
        // includes header views, so they are subtracted: a count of 11 with one header gives 10
        // rows.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    private static void pullUp(PullToRefreshBase<?> ptr) {
        // The mode is set before setRefreshing(true) so the refresh counts as a pull from the end.
        // The tests then wait for the next page's rows rather than a reload.
        ptr.setCurrentMode(Mode.PULL_FROM_END);
        ptr.setRefreshing(true);
    }

    private JSONObject question(String id) throws Exception {
        // Reads the server-side record, so changes made by the app's requests are visible; null
        // when no question has that id.
        for (Object q : serverData().getJSONArray("questions")) {
            if (id.equals(((JSONObject) q).getString("questionID"))) {
                return (JSONObject) q;
            }
        }
        return null;
    }

    /** A photo on the card. */
    private static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The gallery's answer with file f, for the pick the screen started. */
    private static void pickPhoto(Activity a, File f) throws Exception {
        // Expects the screen to have just shown a dialog with bt_gallery. The click starts the
        // pick intent, and receiveResult answers that same intent with the file's Uri as data.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_gallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void listsPageAndShowTheirCacheOffline() throws Exception {
        JSONArray qs = serverData().getJSONArray("questions");
        // Eleven questions n10..n20 are added to c101. The first page is expected to hold 10 rows
        // and a pull-up 3 more, so the course has 13 questions with the seeded ones.
        for (int i = 10; i < 21; i++) {
            qs.add(JSONObject.parseObject("{questionID:'n" + i + "',courseID:'c101',title:'第" + i + "问',body:'',loginID:'student2',"
                    + "publishDate:'2025-06-" + i + " 08:00:00',images:[],collectors:[],answers:[]}"));
        }
        ActivityGetQuestion qa = openQa();
        ListView fresh = shown(qa).getRefreshableView();
        waitUntil(() -> rows(fresh) == 10);
        pullUp(shown(qa));
        waitUntil(() -> rows(fresh) == 13);
        // getItemAtPosition counts header rows, so the header count is added to reach data row 11.
        // A seeded question is expected there, meaning the eleven added ones sort ahead of it.
        assertEquals("导数和微分有什么区别？", ((Question) fresh.getItemAtPosition(11 + fresh.getHeaderViewsCount())).title);
        click(qa.getWindow().getDecorView(), R.id.tv_teacher);
        ListView teacher = shown(qa).getRefreshableView();
        waitUntil(() -> rows(teacher) == 1);
        click(qa.getWindow().getDecorView(), R.id.tv_my);
        ListView mine = shown(qa).getRefreshableView();
        waitUntil(() -> rows(mine) == 1);

        // signed in elsewhere, a refused reply still ends each page's pull
        signInElsewhere();
        // Once signed in elsewhere the server refuses the requests. Each wait passes only if the
        // screen ends its pull-down on a refused reply.
        for (int tab : new int[] {R.id.tv_my, R.id.tv_teacher}) {
            click(qa.getWindow().getDecorView(), tab);
            PullToRefreshListView page = shown(qa);
            page.setCurrentMode(Mode.PULL_FROM_START);
            page.setRefreshing(true);
            waitUntil(() -> !page.isRefreshing());
        }

        // offline each page shows what it last got
        server.stop();
        // With the server stopped, the new activity's rows can come only from earlier loads. Those
        // are both pages on the first tab (13) and one row on each other tab. bar must also be
        // GONE, so loading has finished.
        ActivityGetQuestion offline = reopenQa();
        ListView cached = shown(offline).getRefreshableView();
        waitUntil(() -> rows(cached) == 13 && offline.findViewById(R.id.bar).getVisibility() == View.GONE);
        click(offline.getWindow().getDecorView(), R.id.tv_teacher);
        waitUntil(() -> rows(shown(offline).getRefreshableView()) == 1);
        click(offline.getWindow().getDecorView(), R.id.tv_my);
        waitUntil(() -> rows(shown(offline).getRefreshableView()) == 1);
    }

    @Test
    public void asksWithAPhotoAndAFailedSendCanBeRetried() throws Exception {
        ActivityGetQuestion qa = openQa();
        click(qa.getWindow().getDecorView(), R.id.tv_my);
        ListView mine = shown(qa).getRefreshableView();
        waitUntil(() -> rows(mine) == 1);
        ((View) mine.getParent().getParent()).findViewById(R.id.tv_write).performClick();
        SendQuestionActivity ask = next(qa);
        // Sending with an empty title must only toast and leave the screen open.
        click(ask.getWindow().getDecorView(), R.id.iv_ok);
        assertEquals("问题不能为空", toast());
        type(ask, R.id.et_question, "极限存在的条件");
        // The seven characters typed into the title show as 7/30 in tv_count.
        assertEquals("7/30", text(ask.getWindow().getDecorView(), R.id.tv_count));
        type(ask, R.id.et_desc, "左右极限都要存在吗？");
        click(ask.getWindow().getDecorView(), R.id.iv_send1);
        pickPhoto(ask, photo("q.png"));
        // A picked photo makes the second image slot iv_send2 visible.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.iv_send2).getVisibility());
        click(ask.getWindow().getDecorView(), R.id.iv_ok);
        waitUntil(ask::isFinishing);
        // The new question is the last entry of the server's questions array. One joined string
        // checks its title, body, asker, course and its single image.
        JSONObject asked = (JSONObject) serverData().getJSONArray("questions").get(serverData().getJSONArray("questions").size() - 1);
        assertEquals("极限存在的条件|左右极限都要存在吗？|student1|c101|1", asked.getString("title") + "|" + asked.getString("body")
                + "|" + asked.getString("loginID") + "|" + asked.getString("courseID") + "|" + asked.getJSONArray("images").size());
        // The my tab, still open behind the ask screen, picks up the new question as its second
        // row.
        waitUntil(() -> rows(mine) == 2);

        ((View) mine.getParent().getParent()).findViewById(R.id.tv_write).performClick();
        SendQuestionActivity again = next(qa);
        type(again, R.id.et_question, "再问一次");
        // The server is stopped before this send so it fails. iv_ok must then be clickable again
        // so the user can retry.
        server.stop();
        click(again.getWindow().getDecorView(), R.id.iv_ok);
        waitUntil(() -> "对不起,本次提交未成功".equals(toast()));
        assertTrue(again.findViewById(R.id.iv_ok).isClickable());
    }

    /** Opens question qa1 (second row of the newest questions) from the list. */
    private QuestionDetailActivity openQa1() throws Exception {
        ActivityGetQuestion qa = openQa();
        ListView list = shown(qa).getRefreshableView();
        waitUntil(() -> rows(list) == 2);
        // Position 2 counts the list's header row, so with one header this is the second question,
        // qa1.
        list.performItemClick(null, 2, 2);
        QuestionDetailActivity detail = next(qa);
        // qa1 starts with one answer, so one group means its answers have loaded.
        waitUntil(() -> detail.answerGroup.size() == 1);
        return detail;
    }

    @Test
    public void detailCollectsAndUncollects() throws Exception {
        QuestionDetailActivity detail = openQa1();
        assertEquals("洛必达法则什么时候可以用？", text(detail.getWindow().getDecorView(), R.id.tv_question));
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_answer)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.collection).getVisibility());
        android.widget.ImageView collect = detail.findViewById(R.id.collection); // its word is not shrunk
        // The icon's height minus its vertical padding must be at least the drawable's own height,
        // so the image is not scaled down.
        assertTrue(collect.getLayoutParams().height - collect.getPaddingTop() - collect.getPaddingBottom() >= collect.getDrawable().getIntrinsicHeight());
        // qa1 starts collected by student1. The first click therefore cancels and empties
        // collectors, and the second puts student1 back.
        click(detail.getWindow().getDecorView(), R.id.collection);
        waitUntil(() -> "取消收藏".equals(toast()));
        assertTrue(question("qa1").getJSONArray("collectors").isEmpty());
        click(detail.getWindow().getDecorView(), R.id.collection);
        waitUntil(() -> "收藏成功".equals(toast()));
        assertEquals("[\"student1\"]", question("qa1").getJSONArray("collectors").toJSONString());
    }

    @Test
    public void answersInTextAndPhotoThenTheQuestionReloadsOnce() throws Exception {
        QuestionDetailActivity detail = openQa1();
        click(detail.getWindow().getDecorView(), R.id.tv_answer);
        SendAnswerActivity answer = next(detail);
        // Waits for bar to hide so the send is not made while the answers are still loading.
        waitUntil(() -> answer.findViewById(R.id.bar).getVisibility() == View.GONE);
        click(answer.getWindow().getDecorView(), R.id.bt_send);
        assertEquals("回复内容不能为空", toast());
        type(answer, R.id.et_content, "分子分母都趋于零");
        click(answer.getWindow().getDecorView(), R.id.bt_send);
        // Row 0 is qa1's existing answer and row 1 the sent text. uploadStatus 0 is what a row
        // reaches once sent, while a failed row shows 2 in the reply test.
        waitUntil(() -> answer.answerList.size() == 2 && answer.answerList.get(1).uploadStatus == 0);
        click(answer.getWindow().getDecorView(), R.id.iv_photo);
        pickPhoto(answer, photo("a.png"));
        waitUntil(() -> answer.answerList.get(2).uploadStatus == 0);
        JSONArray answers = question("qa1").getJSONArray("answers");
        assertEquals("分子分母都趋于零", answers.getJSONObject(1).getString("body"));
        // A photo answer stores the link the upload returned under the server's
        // /learning/incoming/ path, not the local file.
        assertTrue(answers.getJSONObject(2).getJSONArray("images").getString(0).startsWith(server.base() + "/learning/incoming/"));

        // back on the question its answers are loaded again, grouped by replier, none twice
        answer.finish();
        // finish() alone does not deliver the result to detail here. The test hands over the
        // result code that answer set, and detail reloads its answers.
        shadowOf(detail).receiveResult(new Intent(detail, SendAnswerActivity.class), shadowOf(answer).getResultCode(), null);
        waitUntil(() -> detail.answerGroup.size() == 2);
        GroupAnswer mine = detail.answerGroup.get(1);
        // Groups follow repliers in order: teacher1 with one answer, then student1 with the text
        // and the photo. Exactly two groups with these counts means no answer was added twice.
        assertEquals("teacher1 1 student1 2", detail.answerGroup.get(0).userId + " " + detail.answerGroup.get(0).answers.size()
                + " " + mine.userId + " " + mine.answers.size());

        // a photo that fails to go up is retried from its fail icon, which wants the network
        server.stop();
        click(answer.getWindow().getDecorView(), R.id.iv_photo);
        pickPhoto(answer, photo("b.png"));
        waitUntil(() -> "对不起,本次提交未成功".equals(toast()));
        ConnectivityManager cm = (ConnectivityManager) answer.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline for the retry below.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView lv = answer.lv_answer;
        // Row 3 is the failed b.png after the existing answer, the text and a.png. Its fail icon
        // must only toast and leave bar hidden.
        lv.getAdapter().getView(3, null, lv).findViewById(R.id.iv_fail).performClick();
        assertEquals("请连接网络", toast());
        assertEquals(View.GONE, answer.findViewById(R.id.bar).getVisibility());
    }

    @Test
    public void repliesToAnAnswerStayRepliesAfterAPhotoIsRetried() throws Exception {
        QuestionDetailActivity detail = openQa1();
        ((ListView) detail.findViewById(R.id.lv_answer)).performItemClick(null, 0, 0); // teacher1's answer
        SendAnswerActivity reply = next(detail);
        waitUntil(() -> reply.findViewById(R.id.bar).getVisibility() == View.GONE);

        // signed in elsewhere, the server turns the photo down and it fails; a pull meanwhile keeps its row
        signInElsewhere();
        click(reply.getWindow().getDecorView(), R.id.iv_photo);
        pickPhoto(reply, photo("c.png"));
        // A pull while the photo is uploading is refused with a toast instead of reloading the
        // rows.
        reply.pullLv.setRefreshing(true);
        assertEquals("当前正在上传图片或回复", toast());
        // Both the fail toast and isUploading false are awaited, so the row's status is read only
        // after the upload has ended.
        waitUntil(() -> "对不起,本次提交未成功".equals(toast()) && !reply.isUploading);
        int row = reply.answerList.size() - 1;
        assertEquals(2, reply.answerList.get(row).uploadStatus);

        // signed in again, its fail icon sends it, and it and the text after it reply to teacher1's answer
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(NAME, PASSWORD);
        reply.adapter.getView(row, null, reply.lv_answer).findViewById(R.id.iv_fail).performClick();
        waitUntil(() -> reply.answerList.get(row).uploadStatus == 0);
        type(reply, R.id.et_content, "明白了");
        click(reply.getWindow().getDecorView(), R.id.bt_send);
        waitUntil(() -> reply.answerList.get(row + 1).uploadStatus == 0);
        JSONArray answers = question("qa1").getJSONArray("answers");
        assertEquals(3, answers.size());
        // qa1 now holds the seeded an1 plus the retried photo and the text. Both replies carry
        // reAnswerId an1, so the retry kept the reply target.
        assertEquals("an1 an1", answers.getJSONObject(1).getString("reAnswerId") + " " + answers.getJSONObject(2).getString("reAnswerId"));

        // a pull that fails ends
        server.stop();
        reply.pullLv.setRefreshing(true);
        // With the server stopped, a pull must still stop refreshing.
        waitUntil(() -> !reply.pullLv.isRefreshing());
    }

    @Test
    public void answersPageInOnPullUp() throws Exception {
        JSONArray answers = question("qa1").getJSONArray("answers");
        // Eleven answers alternating student2 and student3 make twelve with the seeded one. The
        // first page shows 10 and the pull-up adds the last 2.
        for (int i = 0; i < 11; i++) {
            answers.add(JSONObject.parseObject("{id:'x" + i + "',loginID:'" + (i % 2 == 0 ? "student2" : "student3")
                    + "',body:'补充" + i + "',publishDate:'2025-05-21 10:00:00',reAnswerId:'',images:[],isRecommend:'0'}"));
        }
        ActivityGetQuestion qa = openQa();
        ListView list = shown(qa).getRefreshableView();
        waitUntil(() -> rows(list) == 2);
        list.performItemClick(null, 2, 2);
        QuestionDetailActivity detail = next(qa);
        waitUntil(() -> total(detail) == 10);
        pullUp(detail.pullScl);
        waitUntil(() -> total(detail) == 12);
        // The repliers are teacher1, student2 and student3, giving three groups.
        assertEquals(3, detail.answerGroup.size());
    }

    /**
     * Counts answers across all groups, so paging is checked independently of how rows are
     * grouped.
     */
    private static int total(QuestionDetailActivity d) {
        int n = 0;
        for (GroupAnswer g : d.answerGroup) {
            n += g.answers.size();
        }
        return n;
    }

    @Test
    public void searchesThePagesOfACourseAndOpensAFind() throws Exception {
        ActivityGetQuestion qa = openQa();
        click(qa.getWindow().getDecorView(), R.id.iv_search);
        SearchQuestionActivity search = next(qa);
        click(search.getWindow().getDecorView(), R.id.iv_search);
        Dialog box = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.tv_search).performClick();
        // An empty search box only toasts.
        assertEquals("输入不能为空", toast());
        ((android.widget.EditText) box.findViewById(R.id.et_search)).setText("导数");
        box.findViewById(R.id.tv_search).performClick();
        ListView found = search.pullLv.getRefreshableView();
        waitUntil(() -> rows(found) == 1 && search.bar.getVisibility() == View.GONE);
        // a new search changes the shown rows only on the main thread, when its result is handled
        java.lang.reflect.Field f = SearchQuestionActivity.class.getDeclaredField("handler");
        // handler is private, so reflection is used to watch the queue for the result messages
        // (what 2).
        f.setAccessible(true);
        android.os.Handler handler = (android.os.Handler) f.get(search);
        ((android.widget.EditText) box.findViewById(R.id.et_search)).setText("洛必达");
        box.findViewById(R.id.tv_search).performClick();
        awaitQueued(handler, 2);
        // While the new result's message is still queued, searchQuestions still holds the previous
        // search, whose first find is qa2.
        assertEquals("qa2", ((Question) search.searchQuestions.get(0)).id);
        waitUntil(() -> !handler.hasMessages(2));
        // After the handler runs, the list holds qa1 and the shown rows are still one.
        assertEquals(1, rows(found));
        assertEquals("qa1", ((Question) search.searchQuestions.get(0)).id);
        ((android.widget.EditText) box.findViewById(R.id.et_search)).setText("导数");
        box.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> "qa2".equals(((Question) search.searchQuestions.get(0)).id));
        // Position 1 with one header is the first find, so the opened detail must be qa2.
        found.performItemClick(null, 1, 1);
        QuestionDetailActivity detail = next(search);
        assertEquals("qa2", detail.question.id);
    }
}
