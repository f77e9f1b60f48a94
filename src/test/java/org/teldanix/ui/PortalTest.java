/*
 * Tests the portal that a guest opens from the login screen with the toWeb button, without signing
 * in. The test waits for the first channel's article list, opens an article, then picks an entry
 * from the side tree and waits for that channel's content to replace the first.
 */
package org.teldanix.ui;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnorio.cupzx.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.teldanix.ui.activity.ArticleDetailActivity;
import org.teldanix.ui.activity.LeftAndRightActivity;

import static org.junit.Assert.assertEquals;

/** The guest portal from the login screen: the first channel's articles, an article, a web channel from the tree. */
public class PortalTest extends ScreenTest {

    /**
     * Returns null until a fragment holding lv_article sits in content_frame, so waits can poll on
     * it; otherwise it unwraps the inner ListView of the pull list.
     */
    private static ListView articles(LeftAndRightActivity portal) {
        View lv = portal.findViewById(R.id.content_frame).findViewById(R.id.lv_article);
        return lv == null ? null : ((PullToRefreshListView) lv).getRefreshableView();
    }

    @Test
    public void guestReadsAnArticleAndOpensAWebChannel() throws Exception {
        click(login.getWindow().getDecorView(), R.id.toWeb);
        LeftAndRightActivity portal = next(login);
        waitUntil(() -> articles(portal) != null && articles(portal).getAdapter() != null
                && articles(portal).getAdapter().getCount() >= 3);
        assertEquals("学院新闻", text(portal.findViewById(R.id.content_frame), R.id.title));
        // Position 0 is the pull list's header, so position 1 is the first article row.
        articles(portal).performItemClick(null, 1, 1);
        waitUntil(() -> Shadows.shadowOf(portal).peekNextStartedActivity() != null);
        ArticleDetailActivity detail = next(portal);
        assertEquals("图书馆数字资源开放", text(detail.getWindow().getDecorView(), R.id.title));

        ListView tree = (ListView) portal.findViewById(R.id.lv_slid);
        // The side tree is polled until all three of its entries are loaded; clickMenu opens the
        // side menu before an entry is clicked.
        waitUntil(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 3);
        portal.clickMenu();
        tree.performItemClick(null, 2, 0);
        waitUntil(() -> "关于我们".equals(text(portal.findViewById(R.id.content_frame), R.id.title)));
    }
}
