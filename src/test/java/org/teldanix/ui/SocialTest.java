/*
 * Drives the social screens as a user would, on top of the sign-in the base class prepares. Each
 * test first calls feed, which sets the shared main and content fields that later taps and started
 * screens depend on, so feed must run before anything that reads them. Tests then tap views, wait
 * for worker results by idling the main looper, and check both what the lists show and what the
 * stub server recorded, read through post and follows. Helpers unwrap the pull-to-refresh header
 * adapter, rebuild rows, drive the latest dialog and hand activity results back by hand.
 */
package org.teldanix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.jalnorio.cupzx.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.teldanix.ui.activity.ContactsActivity;
import org.teldanix.ui.activity.DynamicDetailActivity;
import org.teldanix.ui.activity.FindFriendActivity;
import org.teldanix.ui.activity.HomePageActivity;
import org.teldanix.ui.activity.ImagePagerActivity;
import org.teldanix.ui.activity.ImagePagerLocalActivity;
import org.teldanix.ui.activity.MainFragmentActivity;
import org.teldanix.ui.activity.MyAttentionActivity;
import org.teldanix.ui.activity.MyFansActivity;
import org.teldanix.ui.activity.PersonInfoActivity;
import org.teldanix.ui.activity.SendDynamicActivity;
import org.teldanix.ui.fragment.FriendDongtaiFragment;
import org.teldanix.ui.view.viewpagerindicator.HackyViewPager;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends' feed (动态), posting, a post's detail, homepages and follows, the image viewers. */
public class SocialTest extends ScreenTest {

    /**
     * Null until feed runs; screens opened from the main screen are fetched with next(main).
     */
    private MainFragmentActivity main;
    /**
     * The view under R.id.content after the 动态 tab is chosen, holding the title-bar buttons, the
     * feed list and its empty state.
     */
    private View content;

    /** Signs in, enters the main screen and opens the 动态 tab; returns the feed's list. */
    private ListView feed(String name, String password) throws Exception {
        // signIn waits until the login screen finishes and returns the screen it started.
        Activity welcome = signIn(name, password);
        welcome.findViewById(R.id.bt_enter).performClick();
        // next fails if nothing was started and keeps the controller so stopApp tears the screen
        // down.
        main = next(welcome);
        // click idles the main looper, so the tab switch is handled before content is looked up.
        click(main.getWindow().getDecorView(), R.id.tag0);
        content = main.findViewById(R.id.content);
        return list(content);
    }

    private static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.list)).getRefreshableView();
    }

    private static Adapter adapter(ListView lv) {
        // The header makes list positions one greater than adapter positions; counts and rows are
        // read from the wrapped adapter so the header is never counted.
        Adapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int count(ListView lv) {
        // -1 while no adapter is set, so a wait for 0 rows is not met before the list is first
        // filled.
        return lv.getAdapter() == null ? -1 : adapter(lv).getCount();
    }

    private static View row(ListView lv, int i) {
        // No view is passed for reuse, so each call asks the adapter for the row as its data
        // stands now; this is why waits call row again inside their lambdas.
        return adapter(lv).getView(i, null, lv);
    }

    /** A list row tapped; position as the list reports it, after its pull-to-refresh header. */
    private static void tapRow(ListView lv, int i) {
        // Position i + 1 skips the header, id i is the adapter position: adapter row 0 is tapped
        // as list position 1.
        lv.performItemClick(row(lv, i), i + 1, i);
        // Lets work the click handler posted run before the caller looks at the result.
        ShadowLooper.idleMainLooper();
    }

    private static LinearLayout comments(View row) {
        // In a feed row the comments are child views, so the child count is the number shown.
        return (LinearLayout) row.findViewById(R.id.lv_comment);
    }

    private static View dialog() {
        // Always the dialog opened last, so send and confirmDeleteComment act on whatever the
        // previous tap opened.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types into the comment box and sends. */
    private static void send(String text) {
        ((EditText) dialog().findViewById(R.id.et_sendmessage)).setText(text);
        // A fresh lookup of the latest dialog, in case setting the text changed nothing about
        // which one is showing.
        click(dialog(), R.id.btn_send);
    }

    /** Taps the one-word "删除" dialog that a comment of one's own opens. */
    private static void confirmDeleteComment() {
        ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    /**
     * Linear scan of the server's dynamics by dynamicID; null once the post is deleted, which
     * tests assert.
     */
    private JSONObject post(String id) throws Exception {
        for (Object o : serverData().getJSONArray("dynamics")) {
            if (id.equals(((JSONObject) o).getString("dynamicID"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Unlike post, an unknown user fails the test instead of returning null.
     */
    private JSONArray follows(String user) throws Exception {
        for (Object o : serverData().getJSONArray("users")) {
            if (user.equals(((JSONObject) o).getString("loginID"))) {
                return ((JSONObject) o).getJSONArray("follows");
            }
        }
        throw new AssertionError(user);
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, at the view's centre; a long press needs the
        // looper advanced between down and up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void giveBack(Activity to, Activity finished) {
        ShadowActivity s = shadowOf(finished);
        // The finished screen's own start intent is passed so the receiver can match the result to
        // its request.
        shadowOf(to).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
        // Runs the main-thread work that handling the result posts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void feedCommentsRepliesAndDeletesOwnPostAndComment() throws Exception {
        ListView lv = feed(NAME, PASSWORD);
        // Newest first, so row 0 is d3 and row 2 is d1.
        waitUntil(() -> count(lv) == 3); // d3 王老师, d2 mine, d1 李华
        // the title bar's image buttons tell their pressed state apart
        android.widget.ImageView write = content.findViewById(R.id.iv_edit);
        // getCurrent changes with the pressed state, which shows the drawable reacts to state.
        android.graphics.drawable.Drawable up = write.getDrawable().getCurrent();
        write.setPressed(true);
        assertNotSame(up, write.getDrawable().getCurrent());
        write.setPressed(false);
        assertTrue(write.getDrawable().getIntrinsicWidth() <= write.getLayoutParams().width); // shown whole
        click(row(lv, 0), R.id.ll_review);
        // Sending an empty comment only shows a toast; nothing reaches the server.
        click(dialog(), R.id.btn_send);
        assertEquals("评论不能为空哦", toast());
        send("收到[微笑]");
        waitUntil(() -> post("d3").getJSONArray("comments").size() == 1);
        // The emoji code is sent as an image tag, not as typed text.
        assertEquals("收到<img src=\"smile.gif\"/>", post("d3").getJSONArray("comments").getJSONObject(0).getString("content"));
        waitUntil(() -> comments(row(lv, 0)).getChildCount() == 1);

        // Tapping another user's comment opens a reply, addressed to that comment's author.
        comments(row(lv, 1)).getChildAt(0).performClick(); // 李华's comment under my post: reply
        send("明天教你");
        waitUntil(() -> post("d2").getJSONArray("comments").size() == 2);
        JSONObject reply = post("d2").getJSONArray("comments").getJSONObject(1);
        // The reply is addressed to student2, the author of the tapped comment.
        assertEquals("student2", reply.getJSONArray("toFriends").getJSONObject(0).getString("loginID"));
        waitUntil(() -> text(comments(row(lv, 1)).getChildAt(1), R.id.tv_content).contains("回复李华:明天教你"));

        // Tapping one's own comment offers deletion instead of a reply.
        comments(row(lv, 2)).getChildAt(0).performClick(); // my own comment under 李华's post: delete
        confirmDeleteComment();
        waitUntil(() -> post("d1").getJSONArray("comments").isEmpty());
        waitUntil(() -> comments(row(lv, 2)).getChildCount() == 0);

        click(row(lv, 1), R.id.tv_del);
        // tv_bt2 confirms the delete; the list drops to two rows and the server loses d2.
        click(dialog(), R.id.tv_bt2);
        waitUntil(() -> count(lv) == 2);
        assertNull(post("d2"));

        click(content, R.id.iv_menu);
        // The menu button opens a popup window; its fans entry starts the fans screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_myfans).performClick();
        MyFansActivity fans = next(main);
        ListView fl = list(fans.getWindow().getDecorView());
        waitUntil(() -> count(fl) == 2);
        // The first fan is one the user follows back.
        assertEquals("互相关注", text(row(fl, 0), R.id.tv_attention));
    }

    @Test
    public void endOfFeedAndNoNetworkKeepTheList() throws Exception {
        ListView lv = feed(NAME, PASSWORD);
        waitUntil(() -> count(lv) == 3);
        PullToRefreshListView ptr = (PullToRefreshListView) content.findViewById(R.id.list);
        // Pulling from the end asks for older posts; with none left a toast shows and the three
        // rows stay.
        ptr.setCurrentMode(Mode.PULL_FROM_END);
        ptr.setRefreshing(true);
        waitUntil(() -> "已经到底啦:)".equals(toast()));
        assertEquals(3, count(lv));
        // a pull-down changes the shown rows only on the main thread, when its result is handled
        ptr.setCurrentMode(Mode.PULL_FROM_START);
        ptr.setRefreshing(true);
        // Waits without idling the looper, so the refresh result sits queued and unhandled.
        awaitQueued(FriendDongtaiFragment.handler, 0);
        // Read straight from the adapter while the result is still queued: the rows are unchanged.
        assertEquals(3, adapter(lv).getCount());
        // waitUntil idles the looper until the queued result is handled.
        waitUntil(() -> !FriendDongtaiFragment.handler.hasMessages(0));
        assertEquals(3, count(lv));
        // With the server gone the refresh fails with a toast and the shown rows are kept.
        server.stop();
        ptr.setCurrentMode(Mode.PULL_FROM_START);
        ptr.setRefreshing(true);
        waitUntil(() -> "连接失败，请您稍候重试".equals(toast()));
        assertEquals(3, count(lv));
    }

    @Test
    public void postWithEmojiPhotosAndFriendGoesToServerAndFeedTop() throws Exception {
        ListView lv = feed(NAME, PASSWORD);
        waitUntil(() -> count(lv) == 3);
        click(content, R.id.iv_edit);
        SendDynamicActivity send = next(main);
        View sv = send.getWindow().getDecorView();
        click(sv, R.id.iv_ok);
        // Submitting with neither text nor photos is refused with a toast.
        assertEquals("提交内容不能为空!", toast());
        int[] slots = {R.id.iv_send1, R.id.iv_send2, R.id.iv_send3};
        for (int i = 0; i < 3; i++) {
            click(sv, slots[i]);
            // The gallery button starts a picker for a result; the test answers with a PNG it
            // writes itself, 40 + i pixels wide.
            click(dialog(), R.id.bt_gallery);
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
            shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        }
        click(sv, R.id.iv_send1); // the editor: delete the first photo
        ImagePagerLocalActivity editor = next(send);
        // Deleting the first photo in the editor and going back leaves two photos, which the
        // server later records.
        click(editor.getWindow().getDecorView(), R.id.delete);
        click(dialog(), R.id.tv_bt2);
        editor.onBackPressed();
        giveBack(send, editor);

        click(sv, R.id.tv_at);
        ContactsActivity contacts = next(send);
        ListView cl = (ListView) contacts.findViewById(R.id.list_view);
        // Sorted by pinyin, so 李华 is row 0; this plain list has no header, so positions are not
        // shifted.
        waitUntil(() -> count(cl) == 2); // 李华, 王老师 by pinyin
        cl.performItemClick(row(cl, 0), 0, 0);
        click(contacts.getWindow().getDecorView(), R.id.iv_ok);
        giveBack(send, contacts);
        assertEquals("已选择@李华", text(sv, R.id.tv_atuser));

        type(send, R.id.et_share, "复习完了[微笑]");
        click(sv, R.id.iv_ok);
        // The screen finishes once the post is sent.
        waitUntil(send::isFinishing);
        JSONArray all = serverData().getJSONArray("dynamics");
        // A new post is appended at the end of the server's dynamics array.
        JSONObject mine = all.getJSONObject(all.size() - 1);
        assertEquals("复习完了<img src=\"smile.gif\"/>", mine.getString("content"));
        assertEquals(2, mine.getJSONArray("images").size());
        assertEquals("student2", mine.getJSONArray("toFriends").getJSONObject(0).getString("loginID"));
        // Handing the result back to the main screen puts the new post at the top of the feed,
        // four rows.
        giveBack(main, send);
        assertEquals(4, count(lv));
        assertTrue(text(row(lv, 0), R.id.tv_content).startsWith("@李华复习完了"));
        CharSequence shown = ((TextView) row(lv, 0).findViewById(R.id.tv_content)).getText();
        // The emoji in the shown text is rendered as exactly one image span.
        assertEquals(1, ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);

        // Tapping the second photo opens the viewer on index 1.
        row(lv, 0).findViewById(R.id.iv_content2).performClick(); // the viewer, on the second photo
        ImagePagerActivity viewer = next(main);
        HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void detailShowsLinksCommentsRepliesAndDeletesThePost() throws Exception {
        ListView lv = feed(NAME, PASSWORD);
        waitUntil(() -> count(lv) == 3);
        // Row 1 is the user's own post, so its avatar opens the user's own homepage.
        row(lv, 1).findViewById(R.id.iv_head).performClick(); // my own homepage
        HomePageActivity home = next(main);
        ListView hl = list(home.getWindow().getDecorView());
        waitUntil(() -> count(hl) == 1);
        tapRow(hl, 0);
        DynamicDetailActivity detail = next(home);
        View dv = detail.getWindow().getDecorView();
        waitUntil(() -> text(dv, R.id.tv_content).startsWith("@李华数据结构"));
        TextView tc = (TextView) dv.findViewById(R.id.tv_content);
        ((Spanned) tc.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(tc);
        assertEquals("student2", shadowOf(detail).getNextStartedActivity().getStringExtra("userId"));

        click(dv, R.id.ll_review);
        send("谢谢");
        // Two comments: the one d2 already had and the new one.
        waitUntil(() -> post("d2").getJSONArray("comments").size() == 2);
        // In the detail screen comments sit in a ListView with no header, so rows are read
        // directly.
        ListView cl = (ListView) dv.findViewById(R.id.lv_comment);
        row(cl, 0).findViewById(R.id.tv_content).performClick(); // 李华's comment: reply
        send("不客气");
        waitUntil(() -> post("d2").getJSONArray("comments").size() == 3);
        // The reply to 李华's comment is the third and is addressed to student2.
        assertEquals("student2", post("d2").getJSONArray("comments").getJSONObject(2)
                .getJSONArray("toFriends").getJSONObject(0).getString("loginID"));
        waitUntil(() -> count(cl) == 3);
        // The user's own reply opens the delete dialog instead.
        row(cl, 2).findViewById(R.id.tv_content).performClick(); // my reply: delete
        confirmDeleteComment();
        waitUntil(() -> post("d2").getJSONArray("comments").size() == 2);

        click(dv, R.id.tv_del);
        click(dialog(), R.id.tv_bt2);
        // Deleting from the detail screen finishes it, and the homepage then shows its empty
        // state.
        waitUntil(detail::isFinishing);
        assertNull(post("d2"));
        waitUntil(() -> home.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyFeedLeadsToFindFriendsFollowSearchAndUnfollowOnHomepage() throws Exception {
        // student3 has no posts in the feed, so the empty state offers to find friends.
        feed("student3", "654321");
        waitUntil(() -> content.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
        assertEquals("帮我找到一起奋斗的小伙伴", text(content, R.id.tv_write));
        click(content, R.id.tv_write);
        FindFriendActivity find = next(main);
        View fv = find.getWindow().getDecorView();
        ListView rl = list(fv);
        // Four other users of the site, those of the same major first.
        waitUntil(() -> count(rl) == 4); // the others of the site, same major first
        int zhang = 0;
        while (!text(row(rl, zhang), R.id.tv_nick).equals("张明")) {
            zhang++;
        }
        // Following 张明 is recorded under student3 as student1.
        click(row(rl, zhang), R.id.ll_guanzhu);
        waitUntil(() -> follows("student3").contains("student1"));
        // An effectively final copy for the lambda below.
        int at = zhang;
        waitUntil(() -> text(row(rl, at), R.id.tv_attention).equals("已关注"));

        click(fv, R.id.iv_search);
        ((EditText) dialog().findViewById(R.id.et_search)).setText("李");
        click(dialog(), R.id.tv_search);
        ListView sl = ((PullToRefreshListView) fv.findViewById(R.id.listFind)).getRefreshableView();
        // Search results fill listFind, a list separate from the recommendations.
        waitUntil(() -> count(sl) == 1);
        assertEquals("李华", text(row(sl, 0), R.id.tv_nick));

        click(content, R.id.iv_menu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_myatention).performClick();
        MyAttentionActivity mine = next(main);
        ListView al = list(mine.getWindow().getDecorView());
        // One followed user, so tapping row 0 opens that user's homepage.
        waitUntil(() -> count(al) == 1);
        tapRow(al, 0);
        HomePageActivity home = next(mine);
        waitUntil(() -> "取消关注".equals(text(home.getWindow().getDecorView(), R.id.tv_qx)));
        click(home.getWindow().getDecorView(), R.id.ll_data); // another user's profile, read-only
        PersonInfoActivity info = next(home);
        waitUntil(() -> "张明".equals(text(info.getWindow().getDecorView(), R.id.tv_name)));
        // Another user's profile is read-only, so the save button is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.bt_save).getVisibility());
        // Unfollowing empties student3's follows and switches the label back to 关注.
        click(home.getWindow().getDecorView(), R.id.ll_qx);
        waitUntil(() -> follows("student3").isEmpty());
        waitUntil(() -> "关注".equals(text(home.getWindow().getDecorView(), R.id.tv_qx)));
        click(home.getWindow().getDecorView(), R.id.back);
        giveBack(mine, home);
        // After the result is handed back, the attention list shows no rows but still has an
        // adapter, hence 0 and not -1.
        assertEquals(0, count(al));
    }

    @Test
    public void pictureViewerSavesOnLongPressAndClosesOnTap() throws Exception {
        ListView lv = feed(NAME, PASSWORD);
        waitUntil(() -> count(lv) == 3);
        row(lv, 2).findViewById(R.id.iv_content1).performClick(); // 李华's picture
        ImagePagerActivity viewer = next(main);
        PhotoView photo = (PhotoView) viewer.findViewById(R.id.image);
        // The picture loads on a worker; the drawable is null until it arrives.
        waitUntil(() -> photo.getDrawable() != null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/d1.jpg");
        // The Download folder must exist for the save to write d1.jpg.
        saved.getParentFile().mkdirs();
        touch(photo, MotionEvent.ACTION_DOWN);
        // Advancing the looper a second between down and up makes the touch a long press, which
        // opens the item dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(photo, MotionEvent.ACTION_UP);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> "已保存到本地".equals(toast()));
        assertTrue(saved.length() > 0);
        // a save that cannot reach the picture tells nothing of success
        org.robolectric.shadows.ShadowToast.reset();
        server.stop();
        touch(photo, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(photo, MotionEvent.ACTION_UP);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Gives the failing download's worker time before its outcome is handled.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(toast());
        touch(photo, MotionEvent.ACTION_DOWN);
        // A short tap, with no looper advance in between, closes the viewer.
        touch(photo, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(viewer.isFinishing());
    }
}
