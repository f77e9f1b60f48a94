/*
 * Covers the study screens of course c101 (and c102 for an empty rating list), each built directly
 * from an intent carrying the extras it reads, after a sign-in through the base class. Most lists
 * are pull-to-refresh lists whose header takes position 0, so helpers unwrap the adapter and shift
 * tap positions by one. When a screen that was started for a result finishes, deliver passes its
 * result back to the screen that started it, so the test can check how that screen reacts. Effects
 * on the server side are read from StubServer's data object through serverData. Loading runs on
 * worker threads, so results are polled with waitUntil.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.teldanix.bean.Score;
import org.teldanix.bean.TeachPlan;
import org.teldanix.ui.ScreenTest;
import org.teldanix.ui.view.RoundProgressBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course study jobs: coursework and handing it in, self-tests, rating a course, the teaching plan and grades. */
public class StudyTest extends ScreenTest {

    /** Course c101's screen opened with the extras PageDetail's menu gives, after signing in. */
    private <T extends Activity> T open(Class<T> c, String key) throws Exception {
        // The screen signIn returns is ignored; the activity is built straight from an intent
        // carrying the course id c101 under the given key.
        signIn(NAME, PASSWORD);
        return Robolectric.buildActivity(c, new Intent().putExtra(key, "c101")).setup().get();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The app's adapter of a list (a pull list wraps it with its header). */
    private static ListAdapter items(ListView lv) {
        // A list with header views reports a HeaderViewListAdapter; the wrapped adapter is
        // returned so that index 0 is the first real row.
        return lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
    }

    private static int rows(ListView lv) {
        // -1 means no adapter yet, which keeps a wait such as rows(lv) == 2 polling instead of
        // matching an empty list.
        return items(lv) == null ? -1 : items(lv).getCount();
    }

    /** Taps row i of a pull list (the screens count a pull header before the rows). */
    private static void tap(ListView lv, int i) {
        // Position i + 1 skips the pull header; the id passed is always 0.
        lv.performItemClick(null, i + 1, 0);
    }

    /** Delivers what {@code done} set as its result to {@code to}, which started it for a result. */
    private static void deliver(Activity to, Activity done) {
        // Builds a request intent naming the finished screen's class and hands the done screen's
        // result code and data to the other screen's onActivityResult.
        shadowOf(to).receiveResult(new Intent(to, done.getClass()), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private JSONObject handIn(String id) throws Exception {
        // h1 is the first homework of c101 in the server data and any other id the second; the
        // last lookup gives null until NAME has handed in, which the waits below rely on.
        return serverData().getJSONObject("homework").getJSONArray("c101").getJSONObject(id.equals("h1") ? 0 : 1)
                .getJSONObject("handins").getJSONObject(NAME);
    }

    @Test
    public void courseworkHandsInTextAndAPhotoThenSubmitsAndTheDetailShowsIt() throws Exception {
        CourseworkActivity list = open(CourseworkActivity.class, "courseId");
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> rows(lv) == 2);
        // Row 1 is built directly from the adapter, without the list laying it out, to see that
        // the graded homework shows its score area.
        assertEquals(View.VISIBLE, items(lv).getView(1, null, lv).findViewById(R.id.rl_score).getVisibility()); // 95 分
        tap(lv, 0);
        WorkDetailActivity detail = next(list);
        // The status is loaded from the server, so it is polled rather than read once.
        waitUntil(() -> text(root(detail), R.id.tv_status).equals("作业状态: 未参与"));
        assertEquals("暂无", text(root(detail), R.id.tv_teasay));

        click(root(detail), R.id.tv_handin);
        SendHomeWorkActivity hand = next(detail);
        waitUntil(() -> hand.adapter != null);
        click(root(hand), R.id.bt_send);
        // The toast is read right after the click, so an empty answer is refused on the device,
        // before any request.
        assertEquals("作答内容不能为空", toast());
        type(hand, R.id.et_content, "见下图");
        click(root(hand), R.id.bt_send);
        // Waits for both the server's hand-in record and the uploadStatus of the text row, index 1
        // of myAnswers, to reach 0.
        waitUntil(() -> handIn("h1") != null && hand.myAnswers.get(1).uploadStatus == 0);

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hw.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40×30 PNG is written so the picked file can be decoded and uploaded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(root(hand), R.id.iv_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_gallery).performClick();
        // The gallery pick is answered by hand: the intent the screen started gets RESULT_OK with
        // the file's Uri as data.
        shadowOf(hand).receiveResult(shadowOf(hand).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The server now holds two answers, the text then the picture, and the picture is row 2 of
        // myAnswers.
        waitUntil(() -> handIn("h1").getJSONArray("answers").size() == 2 && hand.myAnswers.get(2).uploadStatus == 0);
        String img = handIn("h1").getJSONArray("answers").getString(1);
        assertTrue(img, img.startsWith("<img src=\"/learning/incoming/"));
        assertEquals(0, handIn("h1").getIntValue("status")); // 保存

        // Submitting turns the saved status 0 into 1 and closes the screen.
        click(root(hand), R.id.tv_submit);
        waitUntil(hand::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals(1, handIn("h1").getIntValue("status"));
        // The detail screen re-reads the status only after it receives the hand-in screen's
        // result.
        deliver(detail, hand);
        waitUntil(() -> text(root(detail), R.id.tv_status).equals("作业状态: 已提交"));

        // reopened, the hand-in shows its text and its picture on the student's side
        SendHomeWorkActivity again = Robolectric.buildActivity(SendHomeWorkActivity.class, hand.getIntent()).setup().get();
        // Rebuilt from the same intent, the screen reloads three rows; the picture row has isLeft
        // and isText both false, and its server-relative path is made absolute against the server
        // base.
        waitUntil(() -> again.myAnswers.size() == 3);
        assertFalse(again.myAnswers.get(2).isLeft || again.myAnswers.get(2).isText);
        assertTrue(again.myAnswers.get(2).answerPic.startsWith(server.base() + "/learning/incoming/"));

        // a graded homework refuses a new hand-in; no network stops the list's spinner
        SendHomeWorkActivity graded = Robolectric.buildActivity(SendHomeWorkActivity.class,
                new Intent().putExtra("id", "h2").putExtra("title", "第二章习题")).setup().get();
        waitUntil(() -> graded.myAnswers.size() == 3);
        // The comment arrives URL-encoded and is decoded before comparing.
        assertEquals("教师评语: 正确，书写规范。", java.net.URLDecoder.decode(graded.myAnswers.get(2).content, "UTF-8"));
        click(root(graded), R.id.tv_submit);
        // The spinner hides once the refusal of the graded homework comes back.
        waitUntil(() -> graded.bar.getVisibility() == View.GONE);
        assertEquals("对不起,本次提交未成功", toast());
        // With the server stopped, a freshly built list screen's request fails: it hides its
        // spinner and shows the connection-failure toast.
        server.stop();
        CourseworkActivity offline = Robolectric.buildActivity(CourseworkActivity.class, list.getIntent()).setup().get();
        waitUntil(() -> offline.bar.getVisibility() == View.GONE);
        assertEquals("连接失败，请您稍候重试", toast());
    }

    /** Taps option i of question page q. */
    private static void choose(AnswerActivity a, int q, int... options) {
        // mPages holds one View per question; each option row is built from that page's adapter
        // and clicked, so a multiple-choice question receives every index given, in order.
        ListView lv = ((View) a.mPages.get(q)).findViewById(R.id.lv);
        for (int i : options) {
            items(lv).getView(i, null, lv).performClick();
        }
    }

    /**
     * Three questions at 5 points each: B and A|C right with the third wrong scores 10, and the
     * redo with all three right scores 15.
     */
    @Test
    public void selfTestScoresLocallyRedoesAndShowsTheAnswers() throws Exception {
        AnswerListActivity tests = open(AnswerListActivity.class, "opencourseId");
        ListView lv = tests.mPullToRefreshListView.getRefreshableView();
        waitUntil(() -> rows(lv) == 2);
        tap(lv, 0);
        AnswerActivity ans = next(tests);
        waitUntil(() -> ans.mPages.size() == 3);
        choose(ans, 0, 1); // B: right
        // At this point only question 0 is answered, so the warning appears and going back lands
        // on item 1, the first unanswered question.
        click(root(ans), R.id.mkdir);
        assertEquals("您当前有未做题目", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bt2).performClick(); // 返回题目
        assertEquals(1, ans.mViewPager.getCurrentItem());
        choose(ans, 1, 0, 2); // A|C: right
        choose(ans, 2, 0); // 正确: wrong
        click(root(ans), R.id.mkdir);
        // The result screen is started off the main thread, so its start is polled for.
        waitUntil(() -> shadowOf(ans).peekNextStartedActivity() != null);
        AnswerResultActivity result = next(ans);
        RoundProgressBar bar = (RoundProgressBar) result.findViewById(R.id.bar);
        assertEquals(10f, bar.getProgress(), 0);
        assertEquals("", text(root(result), R.id.tv_percentage)); // the layout claims no full marks
        // the score is drawn at the layout's size, at fixed places that the ring holds up to 分
        assertEquals(org.teldanix.utils.DensityUtil.dip2px(result, 50), bar.getTextSize(), 1f);
        assertTrue(bar.getLayoutParams().width >= org.teldanix.utils.DensityUtil.dip2px(result, 117) + 45);
        // The score is posted to the server as the string "10", matching the ring's progress.
        assertEquals("10", serverData().getJSONObject("tests").getJSONArray("c101").getJSONObject(0)
                .getJSONObject("results").getJSONObject(NAME).getString("score"));

        click(root(result), R.id.bt_todo); // 重做
        // Delivering the redo result keeps the answering screen open so the questions can be
        // answered again.
        deliver(ans, result);
        assertFalse(ans.isFinishing());
        choose(ans, 0, 1);
        choose(ans, 1, 0, 2);
        choose(ans, 2, 1); // 错误: right
        click(root(ans), R.id.mkdir);
        waitUntil(() -> shadowOf(ans).peekNextStartedActivity() != null);
        AnswerResultActivity redone = next(ans);
        assertEquals(15f, ((RoundProgressBar) redone.findViewById(R.id.bar)).getProgress(), 0);

        // Looking at the answers asks for confirmation first; the detail page at index 1 of mList
        // belongs to the second question.
        click(root(redone), R.id.bt_lookans);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bt2).performClick(); // 就是要看
        AnswerDetailActivity detail = next(redone);
        assertEquals("正确答案: A|C", text((View) detail.mList.get(1), R.id.correctOption));
        // Unlike the redo result, this result closes the answering screen.
        deliver(ans, redone);
        assertTrue(ans.isFinishing());
        // The server's redo flag for this user is polled until it is false.
        waitUntil(() -> !serverData().getJSONObject("tests").getJSONArray("c101").getJSONObject(0)
                .getJSONObject("results").getJSONObject(NAME).getBooleanValue("redo"));

        // With no active network, a rebuilt test list hides its progress bar and shows the network
        // toast.
        shadowOf((ConnectivityManager) tests.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AnswerListActivity offline = Robolectric.buildActivity(AnswerListActivity.class, tests.getIntent()).setup().get();
        waitUntil(() -> offline.mProgressBar.getVisibility() == View.GONE);
        assertEquals("网络异常,请稍后重试!", toast());
    }

    @Test
    public void ratingACourseWithStarsItemsAndACommentTopsTheList() throws Exception {
        CoureScoreListActivity list = open(CoureScoreListActivity.class, "courseId");
        ListView lv = list.pullLv.getRefreshableView();
        waitUntil(() -> rows(lv) == 2);
        // Header row 0 summarises the one existing rating, with item percents 100%, 100% and 0%.
        assertEquals("1位同学的评价", text(items(lv).getView(0, null, lv), R.id.tv_num));
        assertEquals("100% 100% 0%", percents(items(lv).getView(0, null, lv)));
        click(root(list), R.id.tv_toeva);
        CoureScoreActivity rate = next(list);
        ViewGroup items = rate.findViewById(R.id.ll_content);
        assertEquals(3, items.getChildCount());
        // With no comment typed, submitting is refused with a toast before anything is sent.
        click(root(rate), R.id.bt_submit);
        assertEquals("请输入评价内容", toast());
        ((RatingBar) rate.findViewById(R.id.rb)).setRating(4);
        ((CheckBox) items.getChildAt(1).findViewById(R.id.cb_score)).setChecked(false);
        type(rate, R.id.edit, "条理清楚");
        Thread.sleep(2100); // the time it takes to write; the first totals are no longer cached
        click(root(rate), R.id.bt_submit);
        waitUntil(rate::isFinishing);
        // The new rating is entry 1 of the server's list, after the existing one; 4 stars with
        // item 1 unchecked gives values 1.0, 0.0 and 1.0.
        JSONObject mine = serverData().getJSONObject("evaluations").getJSONObject("c101").getJSONArray("list").getJSONObject(1);
        assertEquals("4.0|条理清楚|1.0,0.0,1.0", mine.getDoubleValue("star") + "|" + mine.getString("comment") + "|"
                + mine.getJSONArray("values").getJSONObject(0).getDoubleValue("value") + ","
                + mine.getJSONArray("values").getJSONObject(1).getDoubleValue("value") + ","
                + mine.getJSONArray("values").getJSONObject(2).getDoubleValue("value"));

        // Once the result is delivered, the new comment is row 1, the first row after the header.
        deliver(list, rate);
        assertEquals("条理清楚", text(items(lv).getView(1, null, lv), R.id.tv_content));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_haseva).getVisibility());
        waitUntil(() -> text(items(lv).getView(0, null, lv), R.id.tv_num).equals("2位同学的评价"));
        // Two ratings now: item 0 was given by both (100%), item 1 only by the first (50%), and
        // item 2 only by the new one (50%).
        assertEquals("100% 50% 50%", percents(items(lv).getView(0, null, lv)));
    }

    @Test
    public void aCourseWithoutRatingsHidesTheListAndItsRateButtonOpensNothing() throws Exception {
        signIn(NAME, PASSWORD);
        CoureScoreListActivity list = Robolectric.buildActivity(CoureScoreListActivity.class,
                new Intent().putExtra("courseId", "c102")).setup().get();
        // Course c102 has no ratings: once loaded, the rate button shows, the pull list stays
        // hidden, and the button starts no screen.
        waitUntil(() -> list.findViewById(R.id.tv_toeva).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.pullLv.getVisibility());
        click(root(list), R.id.tv_toeva);
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** The item percents of the rating list's header row. */
    private static String percents(View header) {
        ViewGroup items = header.findViewById(R.id.ll_content);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Joins the tv_score text of each item with single spaces, giving for example "100%
            // 50% 50%".
            s.append(i > 0 ? " " : "").append(text(items.getChildAt(i), R.id.tv_score));
        }
        return s.toString();
    }

    /** The list on a pager page holding the course named. */
    private static ListView listWith(View root, int pager, String course) {
        ViewGroup vp = root.findViewById(pager);
        // Searches each page of the pager for the list holding the course and returns null while
        // no loaded page has it, so waits can poll on it.
        for (int i = 0; i < vp.getChildCount(); i++) {
            ListView lv = ((PullToRefreshListView) vp.getChildAt(i)).getRefreshableView();
            if (names(lv).contains(course)) {
                return lv;
            }
        }
        return null;
    }

    private static List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rows(lv); i++) {
            Object o = items(lv).getItem(i);
            // Grade pages hold Score items and plan pages TeachPlan items; any other item type
            // fails the cast, and a list without an adapter yields an empty list.
            l.add(o instanceof Score ? ((Score) o).getCourseName() : ((TeachPlan) o).getCourseName());
        }
        return l;
    }

    @Test
    public void teachingPlanTabsAndDialogThenGradesFilteredAndSortedPerUser() throws Exception {
        Activity welcome = signIn(NAME, PASSWORD);
        click(root(welcome), R.id.bt_enter);
        MainFragmentActivity main = next(welcome);
        // tag1 shows the service list, which is polled until both services are loaded.
        click(root(main), R.id.tag1);
        ListView services = main.findViewById(R.id.lv_service);
        waitUntil(() -> rows(services) == 2);
        services.performItemClick(null, 0, 0); // 教学计划
        // Waits until a page holding 网页设计 is loaded before the required-course page is read.
        waitUntil(() -> listWith(root(main), R.id.vp_teach, "网页设计") != null);
        ListView must = listWith(root(main), R.id.vp_teach, "高等数学");
        assertEquals("[高等数学, 大学英语, 数据结构]", names(must).toString());
        // Tapping the third course opens a dialog whose plan list starts with 专业课 and has seven
        // rows.
        tap(must, 2);
        ListView plan = ShadowDialog.getLatestDialog().findViewById(R.id.lv_plan);
        assertEquals("专业课", plan.getAdapter().getItem(0));
        assertEquals(7, rows(plan));
        click(root(main), R.id.ib_back);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_list).getVisibility());

        services.performItemClick(null, 1, 0); // 成绩查询
        waitUntil(() -> listWith(root(main), R.id.vp_score, "高等数学") != null);
        ((CheckBox) main.findViewById(R.id.cb_fail)).setChecked(true);
        // With the fail filter on, the page holding 大学英语 shows only that course, its score in
        // colour 0xffd80001.
        ListView failed = listWith(root(main), R.id.vp_score, "大学英语");
        assertEquals(1, rows(failed));
        assertEquals(0xffd80001, ((TextView) items(failed).getView(0, null, failed).findViewById(R.id.tv_score)).getCurrentTextColor());
        ((CheckBox) main.findViewById(R.id.cb_fail)).setChecked(false);
        click(root(main), R.id.tv_sort);
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The sort dialog's list is clicked at position 1, which orders the grades from low to
        // high.
        sorts.performItemClick(null, 1, 1); // 成绩由低到高
        assertEquals("[大学英语, 高等数学, 数据结构]", names(listWith(root(main), R.id.vp_score, "高等数学")).toString());
        ((CheckBox) main.findViewById(R.id.cb_session)).setChecked(true);

        // reopened, the filter and the order are the user's
        click(root(main), R.id.back);
        // After going back and reopening the grade query, the session box stays checked and the
        // order stays low to high; with the session filter, 数据结构 no longer appears.
        services.performItemClick(null, 1, 0);
        waitUntil(() -> listWith(root(main), R.id.vp_score, "高等数学") != null);
        assertTrue(((CheckBox) main.findViewById(R.id.cb_session)).isChecked());
        assertEquals("[大学英语, 高等数学]", names(listWith(root(main), R.id.vp_score, "高等数学")).toString());
    }
}
