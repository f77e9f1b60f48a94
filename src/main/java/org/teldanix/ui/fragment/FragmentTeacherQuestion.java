/*
 * Shows the current course's questions of type "teacher" in a pull-to-refresh list, showing rows
 * cached in QuestionDao first and then loading them page by page. refresh() and nextPage() call
 * QuestionUtil on a background thread, and the results come back as messages to MyHandler on the
 * main thread. MyHandler changes newQuestions in place and calls setAdapter(), which toggles the
 * empty-state layout and binds or notifies the adapter. Paging uses a row offset: curPage1 is 0
 * for pull-down and the loaded row count for pull-up. The static handler and the newQuestions list
 * are the state shared between the loader threads and the UI.
 */
package org.teldanix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.bean.Question;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.QuestionDao;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.ImagePagerActivity;
import org.teldanix.ui.activity.QuestionDetailActivity;
import org.teldanix.ui.activity.SendQuestionActivity;
import org.teldanix.ui.adapter.QuestionAdapter;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.QuestionUtil;
import org.teldanix.utils.RelativeDateFormat;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;
import org.teldanix.jalnorio.log.JalnorioLog;

public class FragmentTeacherQuestion extends Fragment{

	/**
	 * Serves as both the log tag and the page name passed to the analytics start/end calls in
	 * onResume and onPause.
	 */
	static private final String TAG = "FragmentTeacherQuestion";
	
	private int type;
	private View view;
	PullToRefreshListView pullLv;
	ListView lvQus;
	ProgressBar bar;
	
	/**
	 * Holds a row offset rather than a page number: with 23 rows loaded, a pull-up sends "23" with
	 * size "10".
	 */
	int curPage1 = 0;
	int pageSize1 = 10;
	
	/**
	 * Static and replaced on every onCreateView; qusUti keeps whichever handler was current when
	 * it was first created.
	 */
	public static Handler handler;
	
	/**
	 * Read by the adapter and the item-click listener, filled by MyHandler and passed to the
	 * loader thread, so it must only be reassigned before the adapter is created.
	 */
	ArrayList <Question> newQuestions = new ArrayList<Question>();
	String courseId;
	QuestionUtil qusUti;
	QuestionDao qDao;
	private QuestionAdapter adapter;
	private boolean needUpdate = true;
	/**
	 * Holds the index of the last question opened in the detail activity.
	 */
	int flag;
	/**
	 * Empty-state layout; setAdapter and message 3 toggle it.
	 */
	LinearLayout ll_none;

	
	
	/**
	 * Puts type and courseId in the arguments bundle so onCreate can read them back after the
	 * fragment is recreated.
	 */
	public static FragmentTeacherQuestion newInstance(int type, String courseId) {
		FragmentTeacherQuestion f = new FragmentTeacherQuestion();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("courseId", courseId);
		f.setArguments(args);
		return f;
	}
	
	
	
	/**
	 * Loads from offset curPage1 with the "teacher" type on a background thread; the result reaches the
	 * UI through handler, which fills newQuestions.
	 */
	final void nextPage() {
		if (qusUti == null)
			qusUti = new QuestionUtil(getActivity(), handler);
		WtLog.i(TAG, "CurPage=" + curPage1);
		new Thread() {
			public void run() {
				qusUti.getQuestion(String.valueOf(curPage1),
						String.valueOf(pageSize1), "teacher", courseId, "", newQuestions);
			}
		}.start();
	}

	/**
	 * Always requests offset "0" and does not read curPage1, so the reply replaces the first page.
	 */
	final void refresh() {
		if (qusUti == null)
			qusUti = new QuestionUtil(getActivity(), handler);
		new Thread() {
			public void run() {
				String ordeby = "teacher";
				qusUti.getQuestion("0", String.valueOf(pageSize1), ordeby,
						courseId, "", newQuestions);
			}
		}.start();
	}
	

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Depends on arguments set by newInstance; without them getArguments() returns null and these
	 * reads throw.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type");
		courseId = getArguments().getString("courseId");
		WtLog.i(TAG, "CourseID=" + courseId);
	}

	@Override public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Uses the no-argument Handler constructor on the main thread, so messages from loader
		// threads are handled on the UI thread.
		handler = new MyHandler(this);
		// Only opens the DAO when a user id is set, and reopens it when the logged-in user differs
		// from the DAO's name, so one user's cache is never shown to another.
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID))
			if (qDao == null || !GlobalUserInfo.USERID.equals(qDao.getName()))						//初始化提问数据库
				qDao = new QuestionDao(getActivity(), GlobalUserInfo.USERID);
		
		// Inflates and wires the view only once; a later onCreateView reuses the cached view and
		// skips the initial load.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_myquesiton, container,false);
			
			 pullLv = (PullToRefreshListView) view.findViewById(R.id.list);
			 ll_none=(LinearLayout) view.findViewById(R.id.ll_none);
			 bar = (ProgressBar) view.findViewById(R.id.bar);
			
			 TextView tv_write=(TextView) view.findViewById(R.id.tv_write);
			 tv_write.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(getActivity(),SendQuestionActivity.class);
					intent.putExtra("courseId", courseId);
					startActivity(intent);
				}
			});
			// The write-question listener is attached, but the button is hidden, so this list
			// offers no way to send a question.
			tv_write.setVisibility(View.GONE);

			pullLv.setOnRefreshListener(new OnRefreshListener2() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					// Resetting the offset keeps messages 4 and 77 from treating this as a later
					// page.
					curPage1 = 0;
					refresh();
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					// Pull-up moves the offset past the rows loaded, so nextPage() requests the rows
					// after the last one loaded.
					curPage1 = newQuestions.size();
					nextPage();
				}
				
			});

			lvQus = pullLv.getRefreshableView();
			lvQus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view, int position, long id) {
						// 列表头部占一个位置
						final int index = position - 1;
						// With the header taking slot 0, tapping the first question gives position
						// 1 and index 0.
						Question item = newQuestions.get(index);
						
						Intent intent = new Intent(getActivity(),
								QuestionDetailActivity.class);
						intent.putExtra("question", item);
						intent.putExtra("courseId", courseId);
						flag = index;
						startActivityForResult(intent, 0);
					}
			});
			
			// Shows the cached rows while the network refresh runs; the new list is assigned here,
			// before any adapter holds a reference to it.
			bar.setVisibility(View.VISIBLE);
			if (qDao != null)
				newQuestions = qDao.getAllQuestions("teacher",courseId);
			refresh();
		} else {
			// Detaches the cached view from its old parent before it is returned again;
			// removeAllViewsInLayout clears every child of that parent.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}

		return view;
	}
	
	/**
	 * Ends the analytics page that onResume started, so the two calls stay paired.
	 */
	@Override public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd(TAG);
		 JalnorioLog.EndAnalyze(getActivity(), TAG);
	}
	
	@Override public void onResume() {
		super.onResume();
		// Initialises the shared login state lazily if it has not been set up yet.
		if (GloableParameters.login == null) {
			GloableParameters.initLogin(getActivity());
		}
		 MobclickAgent.onPageStart(TAG);
		 JalnorioLog.LoadAnalyze(getActivity(), TAG);
	}
	

	/**
	 * Must run on the main thread, because it touches views and notifies the adapter.
	 */
	public void setAdapter() {
		if (newQuestions != null && newQuestions.size() > 0) {
			ll_none.setVisibility(View.GONE);
		}else {
			ll_none.setVisibility(View.VISIBLE);
		}

		if (adapter == null) {
			// The adapter gets the list object that is current at this moment, so later loads
			// change that list in place.
			adapter = new QuestionAdapter(getActivity(), newQuestions);
			lvQus.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps only a weak reference, so a queued message does not keep a destroyed fragment alive;
	 * if the fragment has been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference mActivity;
		MyHandler(FragmentTeacherQuestion activity) {
			mActivity = new WeakReference(activity);
		}

		@Override public void handleMessage(Message msg) {
			FragmentTeacherQuestion abstractFragment = (FragmentTeacherQuestion) this.mActivity
					.get();
			if (abstractFragment == null) {
				return;
			}
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				// Reloads the list from the local cache in place, so the adapter sees the change;
				// an offset above 1 is lowered by one (10 becomes 9), while 0 or 1 is left as is.
				case 4:
					if (abstractFragment.curPage1 > 1)
						abstractFragment.curPage1--;
					if (null != abstractFragment.qDao) {
						abstractFragment.newQuestions.clear();
						abstractFragment.newQuestions.addAll(abstractFragment.qDao
								.getAllQuestions("teacher",abstractFragment.courseId));
						abstractFragment.setAdapter();
					}
					abstractFragment.bar.setVisibility(View.GONE);
					abstractFragment.pullLv.onRefreshComplete();
					break;

				// Only ends the loading state and redraws with the rows already in the list.
				case 2:
					abstractFragment.bar.setVisibility(View.GONE);
					abstractFragment.pullLv.onRefreshComplete();
					abstractFragment.setAdapter();
					break;
				// The JSON has a boolean "success" and an "info" field that is either the text
				// "null" or an array of questions.
				case 3: // 刷新
					String json = (String) msg.obj;
					JSONObject obj = new JSONObject(json);
					abstractFragment.bar.setVisibility(View.GONE);
					abstractFragment.pullLv.onRefreshComplete();
					if (obj.optBoolean("success")) {
						// Treats the text "null" as no results; the empty view is shown only for a
						// first-page load (offset 0), so an empty later page leaves the rows in
						// place.
						if (obj.optString("info").equals("null")) {
							if (abstractFragment.curPage1 == 0) {
								abstractFragment.ll_none
										.setVisibility(View.VISIBLE);
							}
							// Leaves the whole switch, skipping parsing and setAdapter.
							break;
						}
						JSONArray key = obj.getJSONArray("info");
						if (abstractFragment.qusUti == null)
							abstractFragment.qusUti = new QuestionUtil(
									abstractFragment.getActivity(), this);
						// When arg1 is 0, the parsed rows replace the list; otherwise they are
						// appended after it.
						if (msg.arg1 == 0)
							abstractFragment.newQuestions.clear();
						abstractFragment.qusUti.parseQuestion(key,
								abstractFragment.newQuestions,"teacher");
						abstractFragment.pullLv.onRefreshComplete();
						abstractFragment.setAdapter();
					}
					break;
				// Shows the end-of-list toast only when the offset is above 1, so an empty first
				// load stays quiet.
				case 77: // 无数据
					if (abstractFragment.curPage1 > 1)
						WtToast.show(abstractFragment.getActivity(), "已经到底啦:)");
					break;
				case 11: // 下拉刷新
					abstractFragment.refresh();
					break;

				// Scrolls to the top and shows the pull-down spinner; messages 10 and 12 act the
				// same, except that 10 also checks pullLv for null.
				case 12: // 滚动条置顶
					if (abstractFragment.lvQus != null) {
						abstractFragment.lvQus.setSelection(0);
						abstractFragment.pullLv
								.setCurrentMode(Mode.PULL_FROM_START);
						abstractFragment.pullLv.setRefreshing(true);
					}
					break;
				case 10: // 下拉刷新
					if (abstractFragment.pullLv != null
							&& abstractFragment.lvQus != null) {
						abstractFragment.lvQus.setSelection(0);
						abstractFragment.pullLv
								.setCurrentMode(Mode.PULL_FROM_START);
						abstractFragment.pullLv.setRefreshing(true);
					}
					break;
				}
			} catch (Exception e) {
				Log.e("tag", e.toString());
				abstractFragment.bar.setVisibility(View.GONE);
				abstractFragment.pullLv.onRefreshComplete();
				WtToast.show(abstractFragment.getActivity(), "获取数据失败");
			}
		}
	}
	
	
	
	
	/**
	 * Reads fragment.newQuestions on each call instead of keeping its own reference, so it follows
	 * the list even if the field is reassigned.
	 */
	static class MyListAdapter extends BaseAdapter {
		
		final FragmentTeacherQuestion fragment;
		private Context context;
		public MyListAdapter(FragmentTeacherQuestion fragment,Context context) {
			super();
			this.fragment=fragment;
			this.context = context;
		}

		@Override public int getCount() {
			return fragment.newQuestions.size();
		}

		@Override public Object getItem(int position) {
			return fragment.newQuestions.get(position);
		}

		/**
		 * Uses the position as the id, so ids are not stable across reloads.
		 */
		@Override public long getItemId(int position) {
			return position;
		}		

		@Override public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once
			// per inflated row.
			if(null == convertView){
				holder = new ViewHolder(this);
				convertView = View.inflate(context, R.layout.item_question, null);
				
				holder.iv_content1 =(SmartImageView) convertView.findViewById(R.id.iv_content1);
				holder.iv_content2 =(SmartImageView) convertView.findViewById(R.id.iv_content2);
				holder.iv_content3 =(SmartImageView) convertView.findViewById(R.id.iv_content3);
				
				holder.iv_head =(SmartImageView) convertView.findViewById(R.id.iv_head);
				holder.ll_pic=(LinearLayout) convertView.findViewById(R.id.ll_pic);
				
				holder.tv_nick=(TextView) convertView.findViewById(R.id.tv_nick);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_answer_count=(TextView) convertView.findViewById(R.id.tv_answer_count);
				holder.tv_desc=(TextView) convertView.findViewById(R.id.tv_desc);
				
				holder.tv_title=(TextView) convertView.findViewById(R.id.tv_question);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final Question question = fragment.newQuestions.get(position);
			
			try {
				// The name, title and body arrive URL-encoded and are decoded as UTF-8; an empty
				// body hides the description line.
				holder.tv_nick.setText(URLDecoder.decode(question.submituserName,"UTF-8"));
				holder.tv_title.setText(URLDecoder.decode(question.title,"UTF-8"));
				if (StringUtils.isNotBlank(question.body)) {
					holder.tv_desc.setVisibility(View.VISIBLE);
					holder.tv_desc.setText(URLDecoder.decode(question.body,"UTF-8"));
				}else {
					holder.tv_desc.setVisibility(View.GONE);
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Parses publishDate with DateUtil.FORMAT_LONG and renders it as a relative time.
			String sDate = RelativeDateFormat.format(DateUtil.parse(question.publishDate, DateUtil.FORMAT_LONG));
			holder.tv_time.setText(sDate);
			
			// A blank reply count is shown as 0.
			if (StringUtils.isNotBlank(question.replyCount)) {
				holder.tv_answer_count.setText(question.replyCount+"回复");
			}else {
				holder.tv_answer_count.setText("0回复");
			}
			
			
			// Rows are recycled, so each branch sets the visibility of every image view it uses,
			// and iv_content1's size, so a row does not keep the layout of an earlier item.
			if (null != question.images && question.images.size() > 0) {
				holder.ll_pic.setVisibility(View.VISIBLE);
				// A single image is shown at its own size with the scaled URL.
				if(question.images.size()==1){
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iv_content1.getLayoutParams();
					params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					holder.iv_content1.setLayoutParams(params);
					holder.iv_content1.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.iv_content1.setImageUrl(question.smallScaleUrls[0]);
					holder.iv_content2.setVisibility(View.GONE);
					holder.iv_content3.setVisibility(View.GONE);
				}else if(question.images.size()==2){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(fragment.getActivity(), 70),DensityUtil.dip2px(fragment.getActivity(), 70),0);
					holder.iv_content1.setLayoutParams(params);
					holder.iv_content1.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.iv_content2.setVisibility(View.VISIBLE);
					holder.iv_content1.setImageUrl(question.smallSquareUrls[0]);
					holder.iv_content2.setImageUrl(question.smallSquareUrls[1]);
					holder.iv_content3.setVisibility(View.GONE);
				}else{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(fragment.getActivity(), 70),DensityUtil.dip2px(fragment.getActivity(), 70),0);
					holder.iv_content2.setVisibility(View.VISIBLE);
					holder.iv_content3.setVisibility(View.VISIBLE);
					holder.iv_content1.setLayoutParams(params);
					holder.iv_content1.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.iv_content1.setImageUrl(question.smallSquareUrls[0]);
					holder.iv_content2.setImageUrl(question.smallSquareUrls[1]);
					holder.iv_content3.setImageUrl(question.smallSquareUrls[2]);
				}
			}else{
				holder.ll_pic.setVisibility(View.GONE);
			}
			
			holder.iv_content1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(fragment.getActivity(), ImagePagerActivity.class);
					intent.putExtra("isLocal", false);
					intent.putExtra("images", question.originalUrls);
					// The scaled list matches what the row displayed: scaled URLs for one image,
					// square URLs otherwise.
					if (question.images != null) {
						if(question.images.size()==1){
							intent.putExtra("scaleImages", question.smallScaleUrls);
						}else {
							intent.putExtra("scaleImages", question.smallSquareUrls);
						}
					}
					intent.putExtra("image_index", 0);
					fragment.startActivity(intent);
				}
			});
			// The second and third images open the pager at index 1 and 2, always with the square
			// URLs, since they only appear when there are two or more images.
			holder.iv_content2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(fragment.getActivity(), ImagePagerActivity.class);
					intent.putExtra("isLocal", false);
					intent.putExtra("images", question.originalUrls);
					intent.putExtra("scaleImages", question.smallSquareUrls);
					intent.putExtra("image_index", 1);
					fragment.startActivity(intent);
				}
			});
			holder.iv_content3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(fragment.getActivity(), ImagePagerActivity.class);
					intent.putExtra("isLocal", false);
					intent.putExtra("images", question.originalUrls);
					intent.putExtra("scaleImages", question.smallSquareUrls);
					intent.putExtra("image_index", 2);
					fragment.startActivity(intent);
				}
			});
			
			
			return convertView;
		}
		/**
		 * Caches a row's child views; getView sets every field when it inflates the row.
		 */
		class ViewHolder{
			final MyListAdapter adapter;
			SmartImageView iv_head;
			LinearLayout ll_pic;
			TextView tv_nick;
			TextView tv_time;
			TextView tv_answer_count;
			TextView tv_title;
			TextView tv_desc;
			SmartImageView iv_content1;
			SmartImageView iv_content2;
			SmartImageView iv_content3;
			ViewHolder(MyListAdapter adapter) {
				this.adapter = adapter;
			}
		}
		
	}
}
