/*
 * Shows the homework of one course in a pull-to-refresh list and opens a detail screen when a row
 * is tapped. onCreate reads the course id, builds a HomeworkUtil around a MyHandler and calls
 * refresh, which runs the fetch on a new thread. Replies come back as messages to MyHandler on the
 * thread that created it. MyHandler passes the homework JSON array and homeworkList to
 * parseHomwork, then calls setAdapter. homeworkList is shared by reference with CourseWorkAdapter,
 * so changing it in place and notifying the adapter is enough to redraw the rows.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.bean.HomeWork;
import org.teldanix.utils.HomeworkUtil;
import org.teldanix.utils.NumUtil;

/**
 * 功能描述：课程作业列表
 */
public class CourseworkActivity extends Activity implements View.OnClickListener {

	/**
	 * Progress indicator shown from onCreate until the first reply of either kind reaches
	 * MyHandler.
	 */
	ProgressBar bar;
	private TextView tvNone;
	private Handler handler;
	private ListView lvHomework;
	String courseId;
	HomeworkUtil util;
	/**
	 * Untyped list of HomeWork items. The same instance is handed to CourseWorkAdapter, so it must
	 * be changed in place rather than replaced, or the adapter keeps drawing the old list.
	 */
	ArrayList homeworkList = new ArrayList();
	private CourseWorkAdapter adapter;
	PullToRefreshListView listView;

	/**
	 * Processes fetch results on the looper of the thread that built it, which is the main thread
	 * when built in onCreate. It holds the activity weakly, so a message that arrives after the
	 * activity is collected is dropped and does not keep the activity alive.
	 */
	static class MyHandler extends Handler {
		private WeakReference mActivity;

		public MyHandler(CourseworkActivity activity) {
			mActivity = new WeakReference(activity);
		}

		public void handleMessage(Message msg) {
			CourseworkActivity activity = (CourseworkActivity) mActivity.get();
			if (activity != null) {
				super.handleMessage(msg);
				try {
					// what 0 carries the reply body as a JSON string, and what 4 carries a text to
					// toast. Both cases end the pull-to-refresh animation and hide the bar before
					// doing anything else.
					switch (msg.what) {
					case 0:
						activity.listView.onRefreshComplete();
						activity.bar.setVisibility(View.GONE);
						String obj = (String) msg.obj;
						JSONObject object = new JSONObject(obj);
						// A reply with no homework key, or with that key set to JSON null, leaves
						// the list untouched and only shows a toast.
						if (!object.isNull("homework")) {
							JSONArray jsonArray = object
									.getJSONArray("homework");
							if (activity.util != null) {
								activity.util.parseHomwork(jsonArray,
										activity.homeworkList);
								activity.setAdapter();
							}
						}else{
							Toast.makeText(activity, "暂无课程作业", Toast.LENGTH_SHORT).show();
						}
						break;
					case 4:
						activity.listView.onRefreshComplete();
						activity.bar.setVisibility(View.GONE);
						Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// A malformed reply throws from new JSONObject or getJSONArray and is only
					// printed here. Because the refresh animation and the bar were already
					// stopped, the screen does not stay stuck in a loading state.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the worker thread started by refresh. The util is created lazily if onCreate's
	 * instance is absent, and it is always built with handler, the channel that MyHandler listens
	 * on.
	 */
	final void getHomeworkList(String courseId, String accountId) {
		if (util == null) {
			util = new HomeworkUtil(this, handler);
		}
		util.getHomeworks(courseId, accountId);
	}

	/**
	 * 功能描述：刷新列表
	 */
	final void refresh() {
		// The fetch runs off the main thread, and the UI is only touched later, in MyHandler.
		new Thread() {
			public void run() {
				getHomeworkList(courseId, GloableParameters.login.id);
			}
		}.start();
	}

	/**
	 * Called from MyHandler on the main thread. The first call creates and binds the adapter, and
	 * later calls only notify it, which works because it reads the same homeworkList. tvNone is
	 * shown exactly when the list is empty.
	 */
	final void setAdapter() {
		if (adapter == null) {
			adapter = new CourseWorkAdapter(this, homeworkList);
			lvHomework.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		if(homeworkList==null||homeworkList.size()<=0){
			tvNone.setVisibility(View.VISIBLE);
		}else{
			tvNone.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursework);
		handler = new MyHandler(this);
		util = new HomeworkUtil(this, handler);
		tvNone=(TextView) findViewById(R.id.tv_none);
		
		//列表
		listView = (PullToRefreshListView) findViewById(R.id.list);
		// Only a pull down from the top triggers onRefresh, which reloads the list through
		// refresh.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				refresh();
			}
		});
		lvHomework = (ListView) listView.getRefreshableView();
		lvHomework.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows of the refreshable view are offset by one from homeworkList, so position 1
				// maps to index 0 and position 3 maps to index 2.
				HomeWork homeWork=(HomeWork) homeworkList.get(position-1);
				Intent intent=new Intent(CourseworkActivity.this, WorkDetailActivity.class);
				intent.putExtra("title", homeWork.title);
				intent.putExtra("id", homeWork.id);
				intent.putExtra("date", homeWork.id);
				startActivity(intent);
			}
		});
		
		// Without extras, courseId stays null and the initial refresh still runs with it.
		if(getIntent().getExtras()!=null){
			courseId=getIntent().getExtras().getString("courseId");
		}
		
		bar=(ProgressBar) findViewById(R.id.bar);
		bar.setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		// Initial load. The bar made visible just above stays on screen until MyHandler receives a
		// reply.
		refresh();
	}

	/**
	 * Binds HomeWork rows: the end date, the title, a status icon, and a score drawn with digit
	 * images.
	 */
	class CourseWorkAdapter extends BaseAdapter {
		private Context context;
		private ArrayList homeworkList;

		public CourseWorkAdapter(Context context,
				ArrayList homeworkList) {
			this.context = context;
			this.homeworkList = homeworkList;
		}

		public int getCount() {
			return homeworkList.size();
		}

		@Override
		public Object getItem(int position) {
			return homeworkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Maps one decimal digit to its image and gives -1 for any other value. getView only ever
		 * passes values from 0 to 9.
		 */
		private int getDrawableId(int num) {
			int id = -1;

			switch (num) {
			case 0:
				id = R.drawable.num0;
				break;
			case 1:
				id = R.drawable.num1;
				break;
			case 2:
				id = R.drawable.num2;
				break;
			case 3:
				id = R.drawable.num3;
				break;
			case 4:
				id = R.drawable.num4;
				break;
			case 5:
				id = R.drawable.num5;
				break;
			case 6:
				id = R.drawable.num6;
				break;
			case 7:
				id = R.drawable.num7;
				break;
			case 8:
				id = R.drawable.num8;
				break;
			case 9:
				id = R.drawable.num9;
				break;
			default:
				break;
			}

			return id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps the visibility and images set for its previous item, so the
			// branches below set each view they rely on.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_coursework,
						null);
			}
			// 标题
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			// 时间
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			// 描述
			TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			// 成绩
			ImageView ivnum1 = (ImageView) convertView
					.findViewById(R.id.ivnum1);
			ImageView ivnum2 = (ImageView) convertView
					.findViewById(R.id.ivnum2);
			ImageView ivline = (ImageView) convertView
					.findViewById(R.id.ivline);
			// 是否做过
			ImageView ivState = (ImageView) convertView
					.findViewById(R.id.iv_status);
			RelativeLayout rlscore = (RelativeLayout) convertView
					.findViewById(R.id.rl_score);
			
			
			HomeWork homework = (HomeWork) homeworkList.get(position);
			tvTime.setText(homework.enddate);
			tvDesc.setText(homework.title);
			
			// Status 0 or 1 shows the not-done icon and hides the score area. Status 2 shows the
			// done icon and may show a score.
			if(homework.status==0||homework.status==1){
				rlscore.setVisibility(View.GONE);
				ivState.setImageResource(R.drawable.grade_un);
			}else if(homework.status==2){
				ivState.setImageResource(R.drawable.grade_finish);
				
				//成绩
				String finalScore=homework.finalScore;
				if(StringUtils.isBlank(finalScore)){
					rlscore.setVisibility(View.GONE);
				}else{
					rlscore.setVisibility(View.VISIBLE);
					// A decimal score is shown by its whole part; text that is not a number hides
					// the score area.
					int num;
					try {
						// For example, "87.5" becomes 87 and is drawn as num8 in ivnum1 and num7
						// in ivnum2. "100" uses the single num100 image, and "abc" gives -1, which
						// matches none of the ranges below.
						num = (int) Double.parseDouble(finalScore.trim());
					} catch (NumberFormatException e) {
						num = -1;
						rlscore.setVisibility(View.GONE);
					}
					if (0 <= num && num <= 9) {
						// 个位数
						ivnum1.setVisibility(View.GONE);
						ivnum2.setVisibility(View.VISIBLE);
						ivline.setVisibility(View.VISIBLE);

						ivnum2.setImageResource(getDrawableId(num));
					} else if (10 <= num && num <= 99) {
						// 2位数
						ivnum1.setVisibility(View.VISIBLE);
						ivnum2.setVisibility(View.VISIBLE);
						ivline.setVisibility(View.VISIBLE);

						// The tens digit comes from num / 10 and the units digit from num % 10. In
						// this range both are always between 0 and 9.
						ivnum1.setImageResource(getDrawableId(num / 10));
						ivnum2.setImageResource(getDrawableId(num % 10));
					} else if (num >= 100) {
						// 100分
						ivnum1.setVisibility(View.VISIBLE);
						ivnum2.setVisibility(View.GONE);
						ivline.setVisibility(View.GONE);

						ivnum1.setImageResource(R.drawable.num100);
					}
				}
			}
			// This check runs for every status, so a blank score is hidden even when status is not
			// 0, 1 or 2.
			if(StringUtils.isBlank(homework.finalScore)){
				rlscore.setVisibility(View.GONE);
			}
			
			String text=NumUtil.num2Hanzi(position + 1);
			tvTitle.setText("作业");
			return convertView;
		}
	}

}
