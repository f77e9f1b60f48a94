package org.teldanix.ui.fragment;

import android.os.Handler;
import android.os.Message;

import com.handmark.pulltorefresh.library.m;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.utils.WtToast;

/**
 * Delivers results to the fragment on the UI thread. The weak reference lets the fragment be
 * collected while messages are still queued.
 */
class FragmentNewQuestion$MyHandler extends Handler {
    private WeakReference mActivity;

    FragmentNewQuestion$MyHandler(FragmentNewQuestion fragment) {
        this.mActivity = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message message) {
        FragmentNewQuestion fragment = ((FragmentNewQuestion)this.mActivity.get());
        // Messages that arrive after the fragment is gone are ignored.
        if (fragment != null) {
            super.handleMessage(message);
            try {
                switch (message.what) {
                    case 2:
                        fragment.bar.setVisibility(8);
                        fragment.pullLv.onRefreshComplete();
                        fragment.setAdapter();
                        break;
                    case 3:
                        String result = ((String) message.obj);
                        JSONObject object = new JSONObject(result);
                        // Nothing is updated unless the reply says success. A failed reply leaves
                        // the indicators as they were.
                        if (object.optBoolean("success")) {
                            fragment.bar.setVisibility(8);
                            fragment.pullLv.onRefreshComplete();
                            // An info value of the text "null" means the server had no rows. The
                            // empty view is shown only when nothing has been loaded.
                            if (!object.optString("info").equals("null")) {
                                JSONArray jsonArray = object.getJSONArray("info");
                                // arg1 of 0 marks a reply to offset 0. Clearing first keeps a
                                // refresh from stacking duplicates.
                                if (message.arg1 == 0) {
                                    fragment.questionlist.clear();
                                }
                                fragment.qusUti.parseQuestion(jsonArray, fragment.questionlist, "new");
                                // The offset advances by rows parsed. For example, a first page of
                                // 10 sets it to 10 for the next request.
                                fragment.curPage1 = (fragment.curPage1 + jsonArray.length());
                                fragment.pullLv.onRefreshComplete();
                                fragment.setAdapter();
                            } else {
                                if (fragment.curPage1 == 0) {
                                    fragment.ll_none.setVisibility(0);
                                }
                            }
                        }
                        break;
                    case 4:
                        // A failed load steps the offset back by one, but never below 1.
                        if (fragment.curPage1 > 1) {
                            fragment.curPage1 = (fragment.curPage1 - 1);
                        }
                        if (fragment.qDao != null) {
                            // Falls back to the cached "new" questions when the DAO exists.
                            fragment.questionlist = fragment.qDao.getAllQuestions("new", fragment.courseId);
                            fragment.setAdapter();
                        }
                        fragment.bar.setVisibility(8);
                        fragment.pullLv.onRefreshComplete();
                        break;
                    // Scrolls to the top and triggers a pull-down refresh as if the user had
                    // pulled.
                    case 10:
                        if ((fragment.pullLv != null) && (fragment.lvQus != null)) {
                            fragment.lvQus.setSelection(0);
                            fragment.pullLv.setCurrentMode(m.PULL_FROM_START);
                            fragment.pullLv.setRefreshing(true);
                        }
                        break;
                    // Reloads from offset 0 without showing the pull indicator.
                    case 11:
                        fragment.refresh();
                        break;
                    // Same as message 10, but only the inner list is checked before use.
                    case 12:
                        if (fragment.lvQus != null) {
                            fragment.lvQus.setSelection(0);
                            fragment.pullLv.setCurrentMode(m.PULL_FROM_START);
                            fragment.pullLv.setRefreshing(true);
                        }
                        break;
                    case 77:
                        // The end-of-list notice appears only after rows beyond the first have
                        // been loaded.
                        if (fragment.curPage1 > 1) {
                            WtToast.show(fragment.getActivity(), "\u5df2\u7ecf\u5230\u5e95\u5566:)");
                        }
                        break;
                    default:
                }
            } catch (Exception e) {
                e.printStackTrace();
                fragment.bar.setVisibility(8);
                fragment.pullLv.onRefreshComplete();
                WtToast.show(fragment.getActivity(), "获取数据失败");
            }
        }
    }
}
