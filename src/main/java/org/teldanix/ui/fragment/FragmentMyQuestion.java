/*
 * Shows a course's question list in a pull-to-refresh list, fed from a per-user local cache and
 * then from background fetches. onCreateView builds the view once, shows the cached list, and
 * starts the first fetch on a worker thread. nextPage and refresh call QuestionUtil.getQuestion
 * with the item offset curPage and the shared list. The static handler, a MyHandler, reacts to
 * message codes on the thread that built it. On those codes it clears or appends to myQuestions,
 * moves curPage, falls back to the cache, and calls setAdapter to redraw.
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
import android.widget.ImageView;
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
import android.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import java.lang.ref.WeakReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.utils.WtToast;

public class FragmentMyQuestion extends Fragment {
    private static final String TAG = "FragmentMyQuestion";
    private View view;
    /**
     * Shared by the adapter, the fetch calls and the handler. The handler clears and fills it in
     * place, so the adapter sees the changes. onCreateView may swap in the cached list before the
     * adapter exists, so the adapter binds to whichever list is current at its first setAdapter
     * call.
     */
    ArrayList<Question> myQuestions = new ArrayList<Question>();
    private boolean needUpdate = true;
    /**
     * Static and reassigned on every onCreateView, so the newest fragment instance receives its
     * messages. The QuestionUtil built in onCreateView is given the handler current at that
     * moment.
     */
    public static Handler handler;
    private QuestionAdapter adapter;
    QuestionUtil qusUti;
    QuestionDao qDao;
    PullToRefreshListView pullLv;
    ProgressBar bar;
    ListView lvQus;
    private int type;
    String courseId;
    /**
     * curPage is an item offset, not a page number. A reply of 10 items moves it from 0 to 10, and
     * the next nextPage asks from offset 10 with pageSize 10.
     */
    int curPage=0,pageSize=10;
    LinearLayout ll_none;

    /**
     * Stores type and courseId as fragment arguments, which onCreate reads back. A fragment made
     * without this factory has no arguments for onCreate to read.
     */
    public static FragmentMyQuestion newInstance(int type,String courseId){
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("courseId", courseId);
		FragmentMyQuestion fragment = new FragmentMyQuestion();
		fragment.setArguments(bundle);
		return fragment;
    }
    /**
     * Fetches the next slice starting at the current curPage on a new thread. If no QuestionUtil
     * exists yet, it builds one with the current static handler.
     */
    final void nextPage(){
    	if (qusUti==null) {
    		qusUti=new QuestionUtil(getActivity(), handler);
		}
    	 new Thread(){
         	public void run(){
         		qusUti.getQuestion(String.valueOf(curPage), String.valueOf(pageSize),"", courseId, "", myQuestions);
         	}
         }.start();
    }
    /**
     * Resets the offset to 0, so the reply replaces the list instead of appending to it. Unlike
     * nextPage it does not create qusUti, so onCreateView must have run first.
     */
    final void refresh(){
    	curPage=0;
   	 new Thread(){
 		public void run(){
 			qusUti.getQuestion(String.valueOf(curPage), String.valueOf(pageSize),"", courseId, "", myQuestions);
 		}
     }.start();
    }
    /*
	 * 得到fragment的显示类型
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		type = getArguments().getInt("type");
		courseId = getArguments().getString("courseId");
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Rebuilt before the view-reuse check, so a reused view still gets a handler bound to this
    	// instance.
    	handler = new MyHandler(this);
    	if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
    		// The DAO is reused only while the logged-in user id equals its name, which keeps the
    		// cache per user. With a blank user id it stays as it was, possibly null, and the
    		// cache steps are skipped.
    		if (qDao==null||!GlobalUserInfo.USERID.equals(qDao.getName())) {
    			qDao=new QuestionDao(getActivity(), GlobalUserInfo.USERID);
			}
    	}
    	// The view is inflated and wired only once. Later calls return the same view.
    	if (view == null) {
    		qusUti = new QuestionUtil(getActivity(),handler);
    		 view = inflater.inflate(R.layout.fragment_myquesiton, container, false);
    		 pullLv = (PullToRefreshListView) view.findViewById(R.id.list);
    		 bar = (ProgressBar) view.findViewById(R.id.bar);
    		 ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
    		 ImageView iv_none1 = (ImageView) view.findViewById(R.id.iv_none1);
    		 ImageView iv_none = (ImageView) view.findViewById(R.id.iv_none);
    		 TextView tv_write=(TextView) view.findViewById(R.id.tv_write);
    		 tv_write.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent=new Intent(getActivity(),SendQuestionActivity.class);
        			intent.putExtra("courseId", courseId);
        			startActivity(intent);
    			}
    		});
    		 // For type 1 this branch only sets the empty-state images and shows the placeholder.
    		 // The list listeners, the cache load and the first fetch all happen in the other
    		 // branch.
    		 if (type==1) {
    			 iv_none1.setImageResource(R.drawable.empty_answer);
    			 iv_none.setImageResource(R.drawable.empty_wenzi1);
    			 tv_write.setVisibility(View.GONE);
    			 ll_none.setVisibility(View.VISIBLE);
			}else {
				iv_none1.setImageResource(R.drawable.empty_question);
				iv_none.setImageResource(R.drawable.empty_wenzi2);
				tv_write.setVisibility(View.VISIBLE);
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
	        // lvQus is assigned only here, so setAdapter and the handler's list code depend on
	        // this branch having run.
	        lvQus = pullLv.getRefreshableView();
			 // 设置问题列表监听事件
			 lvQus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @Override
				 public void onItemClick(AdapterView parent,
						 View view, /*类别:view 位置:所点击的*/
						 int position, long id) {
					 
					 // List positions are one ahead of the list index, so position 1 opens
					 // myQuestions.get(0).
					 Question question = myQuestions.get(position - 1);
					 Intent intent = new Intent(getActivity(),
							 QuestionDetailActivity.class);
					 intent.putExtra("question", question);
					 intent.putExtra("courseId", courseId);
					 /*向详细问题Activity传值*/
					 startActivity(intent);
				 }
			 });
			 bar.setVisibility(View.VISIBLE);
			 if (qDao != null) {
				 // The cached questions are loaded before refresh so they can be shown while the
				 // network reply is pending.
				 myQuestions = qDao.getAllQuestions("myquestion", courseId);
			 }
	        refresh();
	    }
    	} else {
            // On reuse, the cached view is detached from its previous parent so it can be returned
            // and attached again.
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
    	// Pairs with the page-start calls in onResume, so each visible period is reported as one
    	// page session.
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
     * Shows the empty placeholder when the list is null or empty and hides it otherwise. The first
     * call creates the adapter on the current list, and later calls only notify it. lvQus must be
     * set before this is called.
     */
    public void setAdapter() {
    	if (myQuestions!=null&&myQuestions.size()>0) {
    		ll_none.setVisibility(View.GONE);
		}else {
			ll_none.setVisibility(View.VISIBLE);
		}
		if (adapter==null) {
			 adapter = new QuestionAdapter(getActivity() , myQuestions);
			 lvQus.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}

    static class MyHandler extends Handler {
        /**
         * Holds the fragment weakly, so a pending message does not keep a discarded fragment
         * reachable. Once the fragment is collected, messages are ignored.
         */
        private WeakReference mActivity;

        MyHandler(FragmentMyQuestion fragment) {
            this.mActivity = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            FragmentMyQuestion fragment = ((FragmentMyQuestion)this.mActivity.get());
            if (fragment != null) {
                super.handleMessage(message);
                try {
                    switch (message.what) {
                        // Ends the loading indicators and redraws from the list as it stands.
                        case 1:
                            fragment.bar.setVisibility(View.GONE);
                            fragment.pullLv.onRefreshComplete();
                            fragment.setAdapter();
                            break;
                        case 3:
                            String result = ((String) message.obj);
                            JSONObject object = new JSONObject(result);
                            // A reply with success false changes nothing else. The spinner and the pull
                            // indicator are reset either way.
                            fragment.bar.setVisibility(View.GONE);
                            fragment.pullLv.onRefreshComplete();
                            if (object.optBoolean("success")) {
                                if (!object.optString("info").equals("null")) {
                                    JSONArray jsonArray = object.getJSONArray("info");
                                    if (fragment.qusUti == null) {
                                        fragment.qusUti = new QuestionUtil(fragment.getActivity(), this);
                                    }
                                    // arg1 0 marks a first-slice reply, which replaces the list.
                                    // Any other value appends the parsed items.
                                    if (message.arg1 == 0) {
                                        fragment.myQuestions.clear();
                                    }
                                    fragment.qusUti.parseQuestion(jsonArray, fragment.myQuestions, "myquestion");
                                    // Example: with curPage 10, a reply holding 4 items sets it to
                                    // 14.
                                    fragment.curPage = (fragment.curPage + jsonArray.length());
                                    fragment.pullLv.onRefreshComplete();
                                    fragment.setAdapter();
                                } else {
                                    // An "info" of null on the first load shows the placeholder.
                                    // On later pages it leaves the list unchanged.
                                    if (fragment.curPage == 0) {
                                        fragment.ll_none.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            break;
                        case 4:
                            // Steps the offset back by one and reloads the list from the cache.
                            // For example, 10 becomes 9, while 0 and 1 stay as they are.
                            if (fragment.curPage > 1) {
                                fragment.curPage = (fragment.curPage - 1);
                            }
                            fragment.bar.setVisibility(View.GONE);
                            if (fragment.qDao != null) {
                                fragment.myQuestions.clear();
                                fragment.myQuestions.addAll(fragment.qDao.getAllQuestions("myquestion", fragment.courseId));
                                fragment.setAdapter();
                            }
                            fragment.pullLv.onRefreshComplete();
                            break;
                        // Scrolls to the top and puts the list into the pull-down refreshing
                        // state.
                        case 10:
                            if ((fragment.pullLv != null) && (fragment.lvQus != null)) {
                                fragment.lvQus.setSelection(0);
                                fragment.pullLv.setCurrentMode(Mode.PULL_FROM_START);
                                fragment.pullLv.setRefreshing(true);
                            }
                            break;
                        case 77:
                            // Shows the fixed toast only when the offset is above 1, so a first
                            // empty load gives no toast.
                            if (fragment.curPage > 1) {
                                WtToast.show(fragment.getActivity(), "\u5df2\u7ecf\u5230\u5e95\u5566:)");
                            }
                            break;
                        default:
                    }
                } catch (Exception e) {
                    Log.i("获取数据失败", new StringBuilder("my ").append(e.toString()).toString());
                    fragment.bar.setVisibility(View.GONE);
                    fragment.pullLv.onRefreshComplete();
                    WtToast.show(fragment.getActivity(), "获取数据失败");
                }
            }
        }
    }
}
