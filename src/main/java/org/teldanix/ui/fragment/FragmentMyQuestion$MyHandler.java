package org.teldanix.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.handmark.pulltorefresh.library.m;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.utils.QuestionUtil;
import org.teldanix.utils.WtToast;

/**
 * Routes the question helper's results to the UI thread. It holds the fragment weakly so a pending
 * message cannot keep a destroyed fragment alive.
 */
class FragmentMyQuestion$MyHandler extends Handler {
    private WeakReference mActivity;

    FragmentMyQuestion$MyHandler(FragmentMyQuestion fragment) {
        this.mActivity = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message message) {
        FragmentMyQuestion fragment = ((FragmentMyQuestion)this.mActivity.get());
        // Once the fragment has been collected, every message is dropped without effect.
        if (fragment != null) {
            super.handleMessage(message);
            try {
                switch (message.what) {
                    case 1:
                        // 8 is View.GONE. The spinner is hidden and the pull gesture is ended
                        // before the list is redrawn.
                        fragment.bar.setVisibility(8);
                        fragment.pullLv.onRefreshComplete();
                        fragment.setAdapter();
                        break;
                    case 3:
                        String result = ((String) message.obj);
                        JSONObject object = new JSONObject(result);
                        // A reply with success false changes nothing. The spinner and the pull
                        // indicator stay as they are.
                        if (object.optBoolean("success")) {
                            fragment.bar.setVisibility(8);
                            fragment.pullLv.onRefreshComplete();
                            // The literal text "null" for info means no more rows. The empty view
                            // appears only if nothing has been loaded yet.
                            if (!object.optString("info").equals("null")) {
                                JSONArray jsonArray = object.getJSONArray("info");
                                if (fragment.qusUti == null) {
                                    fragment.qusUti = new QuestionUtil(fragment.getActivity(), this);
                                }
                                // arg1 of 0 marks a first-page reply. The old rows are dropped so
                                // a refresh does not append duplicates.
                                if (message.arg1 == 0) {
                                    fragment.myQuestions.clear();
                                }
                                fragment.qusUti.parseQuestion(jsonArray, fragment.myQuestions, "");
                                // The offset grows by the rows received. For example, 10 then 7
                                // gives 17 as the next start.
                                fragment.curPage = (fragment.curPage + jsonArray.length());
                                fragment.pullLv.onRefreshComplete();
                                fragment.setAdapter();
                            } else {
                                if (fragment.curPage == 0) {
                                    fragment.ll_none.setVisibility(0);
                                }
                            }
                        }
                        break;
                    case 4:
                        // On failure the offset steps back by one only while it is above 1, so it
                        // never drops below 1 here.
                        if (fragment.curPage > 1) {
                            fragment.curPage = (fragment.curPage - 1);
                        }
                        fragment.bar.setVisibility(8);
                        if (fragment.qDao != null) {
                            // Falls back to the cached questions for this course when the DAO
                            // exists.
                            fragment.myQuestions = fragment.qDao.getAllQuestions("myquestion", fragment.courseId);
                            fragment.setAdapter();
                        }
                        fragment.pullLv.onRefreshComplete();
                        break;
                    // Scrolls to the top and starts a pull-down refresh as if the user had pulled,
                    // which in turn calls refresh().
                    case 10:
                        if ((fragment.pullLv != null) && (fragment.lvQus != null)) {
                            fragment.lvQus.setSelection(0);
                            fragment.pullLv.setCurrentMode(m.PULL_FROM_START);
                            fragment.pullLv.setRefreshing(true);
                        }
                        break;
                    case 77:
                        // The end-of-list notice is shown only after something past the first row
                        // has been loaded.
                        if (fragment.curPage > 1) {
                            WtToast.show(fragment.getActivity(), "\u5df2\u7ecf\u5230\u5e95\u5566:)");
                        }
                        break;
                    default:
                }
            } catch (Exception e) {
                // A bad JSON body or a wrong obj type lands here. The loading indicators are still
                // cleared so the list does not stay stuck refreshing.
                Log.i("获取数据失败", new StringBuilder("my ").append(e.toString()).toString());
                fragment.bar.setVisibility(8);
                fragment.pullLv.onRefreshComplete();
                WtToast.show(fragment.getActivity(), "获取数据失败");
            }
        }
    }
}
