/*
 * Shows a course's question list in a pull-to-refresh list and opens a question's detail screen
 * for a result. On first creation it shows the per-user cached questions and starts a fetch from
 * offset 0 on a worker thread. Pulling down resets the offset and pulling up continues from it.
 * Both pass the shared questionlist to QuestionUtil.getQuestion. The static MyHandler applies
 * reply and failure codes to questionlist and curPage1, falls back to the cache, and can start a
 * refresh itself through code 11.
 */
package org.teldanix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Question;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.QuestionDao;
import org.teldanix.ui.activity.QuestionDetailActivity;
import org.teldanix.ui.activity.SendQuestionActivity;
import org.teldanix.ui.adapter.QuestionAdapter;
import org.teldanix.utils.QuestionUtil;
import org.teldanix.jalnorio.log.JalnorioLog;
import android.os.Message;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import java.lang.ref.WeakReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.utils.WtToast;

public class FragmentNewQuestion extends Fragment {
    private static final String TAG = "FragmentNewQuestion";
    private View view;
    /**
     * Shared by the adapter, the fetch calls and the handler. It is changed in place, except at
     * creation, where the cached list replaces it before the adapter is bound.
     */
    ArrayList<Question> questionlist = new ArrayList<Question>();
    private boolean needUpdate = true;
    /**
     * Static and reassigned on each onCreateView, so the latest instance handles the codes.
     */
    public static Handler handler;
    private QuestionAdapter adapter;
    QuestionUtil qusUti;
    QuestionDao qDao;
    PullToRefreshListView pullLv;
    ProgressBar bar;
    ListView lvQus;
    /**
     * Holds the list index of the last question opened.
     */
    int flag;
    private int type;
    String courseId;
    /**
     * curPage1 counts items received and is sent as the start offset. pageSize1 is the slice size.
     */
    int pageSize1=10, curPage1=0;
    LinearLayout ll_none;
    public static FragmentNewQuestion newInstance(int type,String courseId) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("courseId", courseId);
		FragmentNewQuestion fragment = new FragmentNewQuestion();
		fragment.setArguments(bundle);
		return fragment;
    }
    /**
     * Requests the next slice from offset curPage1 on a new thread. qusUti must already exist, so
     * onCreateView must have run.
     */
    final void nextPage(){
   	 new Thread(){
        	public void run(){
        		qusUti.getQuestion(String.valueOf(curPage1), String.valueOf(pageSize1),"all", courseId, "", questionlist);
        	}
        }.start();
   }
   /**
    * Resetting the offset to 0 makes the reply replace the list instead of extending it.
    */
   final void refresh(){
   	curPage1=0;
  	 new Thread(){
		public void run(){
			qusUti.getQuestion(String.valueOf(curPage1), String.valueOf(pageSize1),"all", courseId, "", questionlist);
		}
    }.start();
   }
    /*
	 * 得到fragment的显示类型
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires arguments from newInstance. type is read but not used to change the layout.
		type = getArguments().getInt("type");
		courseId = getArguments().getString("courseId");
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Replaced before the reuse check, so messages always reach this instance.
    	handler = new MyHandler(this);
    	if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
    		// Keeps a DAO only for the current user, recreating it when the user id differs from
    		// its name.
    		if (qDao==null||!GlobalUserInfo.USERID.equals(qDao.getName())) {
    			qDao=new QuestionDao(getActivity(), GlobalUserInfo.USERID);
			}
    	}
    	// The first call inflates and wires everything. Later calls reuse the view.
    	if (view == null) {
    		qusUti = new QuestionUtil(getActivity(),handler);
    		 view = inflater.inflate(R.layout.fragment_myquesiton, container, false);
    		 pullLv = (PullToRefreshListView) view.findViewById(R.id.list);
    		 ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
    		 bar = (ProgressBar) view.findViewById(R.id.bar);
    		 TextView tv_write=(TextView) view.findViewById(R.id.tv_write);
    		 tv_write.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent=new Intent(getActivity(),SendQuestionActivity.class);
        			intent.putExtra("courseId", courseId);
        			startActivity(intent);
    			}
    		});
	        // 设置下拉刷新和加载更多监听
	        pullLv.setOnRefreshListener(new OnRefreshListener2() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase refreshView) {
					refresh();
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase refreshView) {
					nextPage();
				}
	        });
	        lvQus = pullLv.getRefreshableView();
			 // 设置问题列表监听事件
			 lvQus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @Override
				 public void onItemClick(AdapterView parent,
						 View view, /*类别:view 位置:所点击的*/
						 int position, long id) {
					 // Positions run one ahead of list indices, so position 1 maps to index 0.
					 int index = position - 1;
					 Question question = questionlist.get(index);
					 Intent intent = new Intent(getActivity(),
							 QuestionDetailActivity.class);
					 intent.putExtra("question", question);
					 intent.putExtra("courseId", courseId);
					 flag=index;
					 /*向详细问题Activity传值*/
					 startActivityForResult(intent,0);
				 }
			 });
			 bar.setVisibility(View.VISIBLE);
			 // The placeholder stays hidden during the first load, until setAdapter or a reply
			 // decides otherwise.
			 ll_none.setVisibility(View.GONE);
			 if (qDao != null) {
				 // Shows cached questions under the "new" key while the first fetch runs.
				 questionlist = qDao.getAllQuestions("new", courseId);
			 }
	        refresh();
	    } else {
            // Detaches the reused view from its old parent before returning it again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        
        return view;
    }
    @Override
    public void onPause() {
    	super.onPause();
    	// Matches the page-start calls in onResume.
    	MobclickAgent.onPageEnd(TAG);
    	JalnorioLog.EndAnalyze(getActivity(), TAG);
    }
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart(TAG);
        JalnorioLog.LoadAnalyze(this.getActivity(), TAG);
    }
    /**
     * Sets the placeholder from the list's size and binds the adapter once. Later calls only
     * notify it.
     */
    public void setAdapter() {
    	if (questionlist!=null&&questionlist.size()>0) {
    		ll_none.setVisibility(View.GONE);
		}else {
			ll_none.setVisibility(View.VISIBLE);
		}
		if (adapter==null) {
			 adapter = new QuestionAdapter(getActivity() , questionlist);
			 lvQus.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}

    static class MyHandler extends Handler {
        /**
         * A weak reference, so a message arriving after the fragment is gone is dropped.
         */
        private WeakReference mActivity;

        MyHandler(FragmentNewQuestion fragment) {
            this.mActivity = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            FragmentNewQuestion fragment = ((FragmentNewQuestion)this.mActivity.get());
            if (fragment != null) {
                super.handleMessage(message);
                try {
                    switch (message.what) {
                        // Stops both indicators and redraws from the current list.
                        case 2:
                            fragment.bar.setVisibility(View.GONE);
                            fragment.pullLv.onRefreshComplete();
                            fragment.setAdapter();
                            break;
                        case 3:
                            String result = ((String) message.obj);
                            JSONObject object = new JSONObject(result);
                            // Nothing is updated unless the reply says success. The indicators are
                            // reset either way.
                            fragment.bar.setVisibility(View.GONE);
                            fragment.pullLv.onRefreshComplete();
                            if (object.optBoolean("success")) {
                                if (!object.optString("info").equals("null")) {
                                    JSONArray jsonArray = object.getJSONArray("info");
                                    // arg1 0 replaces the list. Other values append to it.
                                    if (message.arg1 == 0) {
                                        fragment.questionlist.clear();
                                    }
                                    fragment.qusUti.parseQuestion(jsonArray, fragment.questionlist, "new");
                                    // Example: a first reply of 10 items takes curPage1 from 0 to
                                    // 10, which the next pull-up uses as its offset.
                                    fragment.curPage1 = (fragment.curPage1 + jsonArray.length());
                                    fragment.pullLv.onRefreshComplete();
                                    fragment.setAdapter();
                                } else {
                                    // An "info" of null shows the placeholder only when nothing
                                    // has loaded yet.
                                    if (fragment.curPage1 == 0) {
                                        fragment.ll_none.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            break;
                        case 4:
                            // Steps the offset back by one, for example 10 to 9, and rebuilds the
                            // list from the cache when a DAO exists.
                            if (fragment.curPage1 > 1) {
                                fragment.curPage1 = (fragment.curPage1 - 1);
                            }
                            if (fragment.qDao != null) {
                                fragment.questionlist.clear();
                                fragment.questionlist.addAll(fragment.qDao.getAllQuestions("new", fragment.courseId));
                                fragment.setAdapter();
                            }
                            fragment.bar.setVisibility(View.GONE);
                            fragment.pullLv.onRefreshComplete();
                            break;
                        case 10:
                            if ((fragment.pullLv != null) && (fragment.lvQus != null)) {
                                fragment.lvQus.setSelection(0);
                                fragment.pullLv.setCurrentMode(Mode.PULL_FROM_START);
                                fragment.pullLv.setRefreshing(true);
                            }
                            break;
                        case 11:
                            // Starts a new fetch from offset 0 without changing the pull state.
                            fragment.refresh();
                            break;
                        case 12:
                            // Same as code 10, but only lvQus is checked before pullLv is used.
                            if (fragment.lvQus != null) {
                                fragment.lvQus.setSelection(0);
                                fragment.pullLv.setCurrentMode(Mode.PULL_FROM_START);
                                fragment.pullLv.setRefreshing(true);
                            }
                            break;
                        case 77:
                            // The fixed toast appears only once the offset is past 1.
                            if (fragment.curPage1 > 1) {
                                WtToast.show(fragment.getActivity(), "\u5df2\u7ecf\u5230\u5e95\u5566:)");
                            }
                            break;
                        default:
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.bar.setVisibility(View.GONE);
                    fragment.pullLv.onRefreshComplete();
                    WtToast.show(fragment.getActivity(), "获取数据失败");
                }
            }
        }
    }
}
