package org.teldanix.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.handmark.pulltorefresh.library.m;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Dynamic;
import org.teldanix.bean.Review;
import org.teldanix.utils.WtToast;

/**
 * Handles the fragment's result messages on the UI thread; the weak reference lets the fragment be
 * collected.
 */
class FriendDongtaiFragment$MyHandler extends Handler
{
  private WeakReference<FriendDongtaiFragment> mActivity;

  FriendDongtaiFragment$MyHandler(FriendDongtaiFragment fragment)
  {
    this.mActivity = new WeakReference<FriendDongtaiFragment>(fragment);
  }

  public void handleMessage(Message message)
  {
    FriendDongtaiFragment fragment = (FriendDongtaiFragment)this.mActivity.get();
    // Messages that arrive after the fragment is collected are dropped.
    if (fragment == null)
      return;
    super.handleMessage(message);
    Log.d("what:", "msg what:" + message.what);
    try
    {
      switch (message.what)
      {
      // A page of dynamics arrived. An empty or null result changes nothing; "[]" means no more
      // items, so cached rows are shown instead.
      case 0:
      {
        fragment.bar.setVisibility(8);
        String result = (String)message.obj;
        if (StringUtils.isNotBlank(result))
        {
          if (!"[]".equals(result))
          {
            fragment.parseDynamic(result);
          }
          else
          {
            // The end-of-list toast appears only for pull-up loads.
            if (!fragment.isUp)
              WtToast.show(fragment.getActivity(), "已经到底啦:)");
            if (fragment.dao != null)
              fragment.dynamics = fragment.getDynamicFromDb();
          }
          fragment.setAdapter();
        }
        break;
      }
      // A load failed; the error text is shown and the list keeps its current data.
      case 4:
        fragment.bar.setVisibility(8);
        fragment.lv_dt.onRefreshComplete();
        WtToast.show(fragment.getActivity(), message.obj.toString());
        fragment.setAdapter();
        break;
      case 7:
        WtToast.show(fragment.getActivity(), "评论成功");
        fragment.commentSucess((Review)message.obj);
        break;
      case 8:
        WtToast.show(fragment.getActivity(), "评论失败，请您重新提交..");
        break;
      case 11:
        fragment.toggleSoftInput();
        break;
      // Scrolls to the top and starts a pull-down refresh programmatically.
      case 12:
        if (fragment.lv != null)
        {
          fragment.lv.setSelection(0);
          fragment.lv_dt.setCurrentMode(m.PULL_FROM_START);
          fragment.lv_dt.setRefreshing(true);
        }
        break;
      case 17:
        if ((fragment.delDialog != null) && (fragment.delDialog.isShowing()))
          fragment.delDialog.dismiss();
        WtToast.show(fragment.getActivity(), "删除失败");
        break;
      // A dynamic was deleted. Only the first match is removed, and the break right after remove()
      // keeps the iterator from being advanced after the change.
      case 18:
      {
        String dynamicId = (String)message.obj;
        WtToast.show(fragment.getActivity(), "删除动态成功");
        Iterator dynamicIterator = fragment.dynamics.iterator();
        while (dynamicIterator.hasNext())
        {
          Dynamic dynamic = (Dynamic)dynamicIterator.next();
          if (dynamic.id.equals(dynamicId))
          {
            fragment.dynamics.remove(dynamic);
            if (fragment.dao != null)
              fragment.dao.delDynamic(dynamic.id);
            fragment.setAdapter();
            break;
          }
        }
        break;
      }
      // A comment was deleted; it is removed from its dynamic and from the cache. The inner break
      // leaves only that dynamic's review loop; the outer loop keeps scanning the remaining
      // dynamics.
      case 19:
      {
        if ((fragment.delDialog != null) && (fragment.delDialog.isShowing()))
          fragment.delDialog.dismiss();
        String comId = (String)message.obj;
        WtToast.show(fragment.getActivity(), "删除评论成功");
        Iterator dynamicIterator = fragment.dynamics.iterator();
        while (dynamicIterator.hasNext())
        {
          Dynamic dynamic = (Dynamic)dynamicIterator.next();
          Iterator reviewIterator = dynamic.reviews.iterator();
          while (reviewIterator.hasNext())
          {
            Review review = (Review)reviewIterator.next();
            if (comId.equals(review.comId))
            {
              dynamic.reviews.remove(review);
              fragment.adapter.notifyDataSetChanged();
              if (fragment.dao != null)
                fragment.dao.delComment(dynamic.id, comId);
              break;
            }
          }
        }
        break;
      }
      // Cases 20 and 24 both show the empty-state view along with the friends adapter.
      case 20:
        fragment.bar.setVisibility(8);
        fragment.ll_none.setVisibility(0);
        fragment.setFrAdapter();
        break;
      case 24:
        fragment.bar.setVisibility(8);
        fragment.ll_none.setVisibility(0);
        fragment.setFrAdapter();
        break;
      default:
        break;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
}
