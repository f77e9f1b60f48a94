/*
 * Shows one question with its answers, lets the viewer collect or uncollect it, and opens screens
 * to reply or to view its images. onCreate reads the Question from the intent, binds the views and
 * calls refresh, which starts a background thread that asks QuestionUtil for a page of answers.
 * The results come back as messages to MyHandler on the UI thread. MyHandler parses each reply,
 * groups the answers by replier into answerGroup, caches the raw array through QuestionDao and
 * updates the question header, while AnswerAdapter renders answerGroup directly. curPage,
 * answerGroup and question are shared between the handler, the adapter, the listeners and the
 * worker threads.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Answer;
import org.teldanix.bean.GroupAnswer;
import org.teldanix.bean.Question;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.QuestionDao;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.ui.view.MeasureListView;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.QuestionUtil;
import org.teldanix.utils.WtLog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Spanned;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import java.lang.ref.WeakReference;
import org.teldanix.ui.fragment.FragmentNewQuestion;
import org.teldanix.ui.fragment.FragmentTeacherQuestion;
import org.teldanix.utils.WtToast;

/**
 * 问题详情
 * 
 */
public class QuestionDetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "QuestionDetailActivity";
	QuestionUtil qusUtil;
	/**
	 * Null when no user is logged in; every use of it in this class checks for that first.
	 */
	QuestionDao qDao;
	PullToRefreshScrollView pullScl;
	private TextView tvQuestion, tvUser, tvTime, tvDesc;
	private LinearLayout ll_pic;
	LinearLayout ll_none;
	private RelativeLayout rlBottom;
	private SmartImageView iv_content1, iv_content2, iv_content3;
	private MeasureListView lvAnswer;
	private AnswerAdapter adapter;
	private ImageButton back;
	String courseId;
	/**
	 * Static so that MyHandler.changeCollen can reach the collect icon through the class rather
	 * than through its activity reference; each initView call reassigns it.
	 */
	static ImageView iv_collect;
	Question question;
	/**
	 * Holds the answer offset for the next page, not a page number: MyHandler sets it to the
	 * request offset plus the answers received, so a refresh that returns 10 answers leaves it at
	 * 10.
	 */
	int curPage = 0;
	/**
	 * Number of answers asked for per request, sent as its decimal string.
	 */
	int pageSize = 10;
	/**
	 * One entry per replier, in order of first appearance; the adapter reads this list directly,
	 * so changes show only after setAdapter or notifyDataSetChanged.
	 */
	ArrayList<GroupAnswer> answerGroup = new ArrayList<GroupAnswer>();
	ProgressBar bar;
	WebView wv = null;
	// 创建ProgressDialog
	private ProgressDialog pd;

	/**
	 * Created in onCreate; QuestionUtil is later built with it, so request results arrive on the
	 * UI thread.
	 */
	Handler handler;

	// 显示ProgressDialog
	private void showDialog(String msg) {
		// A new dialog is built on each call, so dismissDialog closes only the latest one.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		pd.setMessage(msg);// 设置提示信息
		pd.setIndeterminate(false);// 设置进度条是否为明确
		pd.setCancelable(true);// 设置进度条是否可以按退回键取消
		pd.show();// 让ProgressDialog显示
	}

	// 销毁ProgressDialog
	private void dismissDialog() {
		// Requires showDialog to have run first, since pd starts out null.
		pd.dismiss();
	}

	/**
	 * Copies the question fields into the header views; any exception stops the remaining steps
	 * and is only printed.
	 */
	private void updataUI() {
		try {
			if (question.isCollect) {
				iv_collect.setImageResource(R.drawable.collect_ico);
			} else
				iv_collect.setImageResource(R.drawable.uncollect_ico);
			// The bottom bar is hidden when the viewer is the one who submitted the question.
			if (GlobalUserInfo.USERID.equals(question.submituserId)) {
				rlBottom.setVisibility(View.GONE);
			} else
				rlBottom.setVisibility(View.VISIBLE);

			tvQuestion.setText(Html.fromHtml(question.title));
			WtLog.d("zk", "tvQuestion.setText() = " + Html.fromHtml(question.title));
			tvUser.setText(question.submituserName);
			String publishDateStr = question.publishDate;
			// When the date doesn't parse in FORMAT_FULL, the raw string is shown unchanged.
			Date publishDate = DateUtil.parse(question.publishDate,
					DateUtil.FORMAT_FULL);
			if (publishDate != null) {
				publishDateStr = DateUtil.format(publishDate,
						DateUtil.FORMAT_NOS);
			}
			tvTime.setText(publishDateStr);
			if (StringUtils.isNotBlank(question.body)) {
				// The body is rendered by the WebView; tvDesc stays hidden but still receives the
				// text.
				tvDesc.setVisibility(View.GONE);
				// 用webvew实现
				tvDesc.setText(Html.fromHtml(question.body));
				WtLog.d("zk", "tvDesc.setText = " + Html.fromHtml(question.body));
				wv.loadData(question.body, "text/html; charset=UTF-8", null);

			} else {
				tvDesc.setVisibility(View.GONE);
				wv.setVisibility(View.GONE);
			}
			if (question.images != null && question.images.size() > 0) {
				ll_pic.setVisibility(View.VISIBLE);
				// A single image keeps its own size and uses the scale URL; two or more use 70dp
				// squares built from the square URLs.
				if (question.images.size() == 1) {
					// 原样显示，不会被变形
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_content1.getLayoutParams();
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					iv_content1.setLayoutParams(params);
					iv_content1.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv_content1.setImageUrl(question.smallScaleUrls[0]);

					iv_content2.setVisibility(View.GONE);
					iv_content3.setVisibility(View.GONE);
				} else if (question.images.size() == 2) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							DensityUtil.dip2px(this, 70),
							DensityUtil.dip2px(this, 70), 0.0F);
					iv_content1.setLayoutParams(params);
					iv_content1.setScaleType(ImageView.ScaleType.CENTER_CROP);

					iv_content2.setVisibility(View.VISIBLE);

					iv_content1.setImageUrl(question.smallSquareUrls[0]);
					iv_content2.setImageUrl(question.smallSquareUrls[1]);
					iv_content3.setVisibility(View.GONE);
				} else {
					/*
					 * 显示正方形缩略图
					 */
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							DensityUtil.dip2px(this, 70),
							DensityUtil.dip2px(this, 70), 0.0F);
					// Three or more images show the first three square thumbnails; any image past
					// the third has no view here.
					iv_content2.setVisibility(View.VISIBLE);
					iv_content3.setVisibility(View.VISIBLE);

					iv_content1.setLayoutParams(params);
					iv_content1.setScaleType(ImageView.ScaleType.CENTER_CROP);

					iv_content1.setImageUrl(question.smallSquareUrls[0]);
					iv_content2.setImageUrl(question.smallSquareUrls[1]);
					iv_content3.setImageUrl(question.smallSquareUrls[2]);
				}
			} else {
				ll_pic.setVisibility(View.GONE);
			}
			// New listeners are attached on each call; they read question only when clicked, so
			// they see any later changes to it.
			iv_content1.setOnClickListener(new FirstImageClickListener(this));
			iv_content2.setOnClickListener(new SecondImageClickListener(this));
			iv_content3.setOnClickListener(new ThirdImageClickListener(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 初始化问题
	 * 
	 * @param jobj
	 */
	final void initQuestion(JSONObject jobj) {
		// A missing required key throws and skips updataUI; the date is read from "publishData"
		// only when that key is present, otherwise the earlier value stays.
		try {
			question.submituserName = jobj.getString("submituserName");
			if (!jobj.isNull("publishData"))
				question.publishDate = jobj.getString("publishData");
			question.title = jobj.getString("title");
			// Any value other than "0" counts as collected, for example "1" or "2".
			question.isCollect = !"0".equals(jobj.getString("isCollect")) ? true
					: false;
			question.submituserId = jobj.getString("submituserId");
			updataUI();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析
	 * 
	 * @param qusId
	 * @param jarrAnswer
	 * @param answerGroup
	 * @throws JSONException
	 */
	final void parserAnswer(String qusId, JSONArray jarrAnswer,
			ArrayList<GroupAnswer> answerGroup) throws JSONException {
		int size = jarrAnswer.length();

		// 存储答案
		if (qDao != null) {
			// Stores the raw array under the question id, replacing any earlier cache; MyHandler
			// message 4 reads it back through getAnswers.
			qDao.updateAnswers(qusId, jarrAnswer.toString());
		}

		for (int i = 0; i < size; i++) {
			Answer answer = new Answer();
			JSONObject job = jarrAnswer.getJSONObject(i);
			// opt reads fall back to an empty string when a key is missing, while the get reads of
			// answerID and replyUserName throw, which ends parsing of the rest of the array for
			// the caller.
			answer.id = job.optString("questionID");
			answer.body = job.optString("body");
			answer.publishDate = job.optString("publishDate");
			answer.reAnswerId = job.getString("answerID");
			answer.reuserId = job.optString("replyLoginID");
			answer.reuserName = job.getString("replyUserName");
			answer.userPic = job.optString("replyUserPic");
			answer.reuserType = job.optString("replyUserType");
			if (!job.isNull("imgUrlList"))
				answer.initImageArray(job.getJSONArray("imgUrlList"));
			if (!job.isNull("siteCode"))
				answer.siteCode = job.getString("siteCode");
			if (!job.isNull("isRecommend"))
				answer.isRecommend = job.getString("isRecommend");
			if (!job.isNull("answerReplyCount"))
				answer.answerReplyCount = job.getString("answerReplyCount");
			if (!job.isNull("replyAnswerList"))
				answer.initReplyAnswers(job.getJSONArray("replyAnswerList"));
			// 分组
			GroupAnswer group = isAnswerExist(answer.reuserId, answerGroup);
			if (group != null)
				group.answers.add(answer);
			else {
				GroupAnswer tempAnswer = new GroupAnswer();
				tempAnswer.userId = answer.reuserId;
				tempAnswer.answers.add(answer);
				answerGroup.add(tempAnswer);
			}
		}

	}

	/**
	 * Linear scan that returns the first group whose userId equals the given id, or null.
	 */
	private GroupAnswer isAnswerExist(String userId,
			ArrayList<GroupAnswer> answerGroups) {
		for (GroupAnswer group : answerGroups) {
			if (group.userId.equals(userId))
				return group;
		}
		return null;
	}

	/**
	 * Same scan as isAnswerExist; used to pick the answers attached when opening the reply screen.
	 */
	private GroupAnswer getGroupAnswer(String userId,
			ArrayList<GroupAnswer> answerGroups) {
		for (GroupAnswer group : answerGroups) {
			if (group.userId.equals(userId))
				return group;
		}
		return null;
	}

	/**
	 * 解析
	 * 
	 * @param jarrAnswer
	 * @throws JSONException
	 */
	private void parserAnswer(JSONArray jarrAnswer,
			ArrayList<GroupAnswer> answerGroup) throws JSONException {
		// Reads a different key set ("id", "reuserId", "avatarUrl") and, unlike the four-argument
		// overload, writes nothing to the DAO.
		int size = jarrAnswer.length();
		for (int i = 0; i < size; i++) {
			Answer answer = new Answer();
			JSONObject job = jarrAnswer.getJSONObject(i);
			answer.id = job.getString("id");
			answer.body = job.getString("body");
			answer.reuserName = job.getString("reuserName");
			answer.reuserId = job.getString("reuserId");
			if (!job.isNull("reAnswerId"))
				answer.reAnswerId = job.getString("reAnswerId");
			if(!job.isNull("avatarUrl")) answer.userPic = job.getString("avatarUrl");
			answer.reuserType = job.getString("reuserType");
			if (!job.isNull("siteCode"))
				answer.siteCode = job.getString("siteCode");
			if (!job.isNull("isRecommend"))
				answer.isRecommend = job.getString("isRecommend");
			if (!job.isNull("answerReplyCount"))
				answer.answerReplyCount = job.getString("answerReplyCount");
			if (!job.isNull("publishDate"))
				answer.publishDate = job.getString("publishDate");
			// 分组
			GroupAnswer group = isAnswerExist(answer.reuserId, answerGroup);
			if (group != null)
				group.answers.add(answer);
			else {
				GroupAnswer tempAnswer = new GroupAnswer();
				tempAnswer.userId = answer.reuserId;
				tempAnswer.answers.add(answer);
				answerGroup.add(tempAnswer);
			}
		}

	}

	/**
	 * 设置适配器
	 */
	final void setAdapter() {
		// Toggles the empty-list view first, then binds the adapter on the first call and only
		// notifies it on later calls.
		if (answerGroup != null && answerGroup.size() > 0) {
			ll_none.setVisibility(View.GONE);
		} else {
			ll_none.setVisibility(View.VISIBLE);
		}
		if (adapter == null) {
			adapter = new AnswerAdapter(this, this);
			lvAnswer.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Reads question.submituserId and isCollect, so question must already be set, as onCreate
		// does before calling this.
		wv = (WebView) findViewById(R.id.wv_desc);
		bar = (ProgressBar) findViewById(R.id.bar);
		pullScl = (PullToRefreshScrollView) findViewById(R.id.scl);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		iv_collect = (ImageView) findViewById(R.id.collection);
		iv_collect.setOnClickListener(this);
		tvQuestion = (TextView) findViewById(R.id.tv_question);
		tvUser = (TextView) findViewById(R.id.tv_user);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		iv_content1 = (SmartImageView) findViewById(R.id.iv_content1);
		iv_content2 = (SmartImageView) findViewById(R.id.iv_content2);
		iv_content3 = (SmartImageView) findViewById(R.id.iv_content3);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		lvAnswer = (MeasureListView) findViewById(R.id.lv_answer);
		TextView tvAnswer = (TextView) findViewById(R.id.tv_answer);
		tvAnswer.setOnClickListener(this);
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		// The collect icon is shown only when both flags are set and the viewer isn't the
		// submitter; when isDetailSetting is false its visibility is left as the layout defines
		// it.
		if (GloableParameters.isDetailSetting) {
			if (GloableParameters.doubt_collect) {
				WtLog.d(TAG, GlobalUserInfo.USERID + "-VS-"
						+ question.submituserId);
				// 如果不是自己
				if (!GlobalUserInfo.USERID.equals(question.submituserId)) {
					WtLog.d(TAG, "不是自己!");
					iv_collect.setVisibility(View.VISIBLE);
					if (question.isCollect)
						iv_collect.setImageResource(R.drawable.collect_ico);
					else
						iv_collect.setImageResource(R.drawable.uncollect_ico);
				}
			} else {
				iv_collect.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The collect action depends on the current isCollect; the flag and the icon change only
		// after the server reply reaches MyHandler.changeCollen.
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.collection:
			System.out.println("");
			if (question.isCollect) // 取消收藏
			{
				removeCollection();
			} else {// 添加收藏
				saveCollection();
			}
			break;
		case R.id.tv_answer:
			// Replies as the current user, attaching that user's earlier answers if there are any.
			jumpToSendAnswer(GlobalUserInfo.USERID, true);
			break;
		default:
			break;
		}

	}

	/**
	 * 跳转到回复拉到页面
	 */
	private void jumpToSendAnswer(String replyLoginID, boolean isSelf) {
		// replyLoginID selects which group's answers are attached, while the extra always carries
		// the current user id; request code 1 leads back to onActivityResult.
		Intent intent = new Intent(this, SendAnswerActivity.class);
		intent.putExtra("courseId", courseId);
		intent.putExtra("question", question);
		intent.putExtra("replyLoginID", GlobalUserInfo.USERID);
		intent.putExtra("isSelf", isSelf);
		GroupAnswer groupAnswer = getGroupAnswer(replyLoginID, answerGroup);
		if (groupAnswer != null)
			intent.putExtra("answer", groupAnswer.answers);
		
		startActivityForResult(intent, 1);
	}

	/**
	 * Sends the tapped group's user id and answers; it is started without a result, so returning
	 * from it doesn't reload the list.
	 */
	final void jumpToSendAnswer(boolean isSelf, GroupAnswer answer) {
		Intent intent = new Intent(this, SendAnswerActivity.class);
		intent.putExtra("courseId", courseId);
		intent.putExtra("question", question);
		intent.putExtra("replyLoginID", answer.userId);
		intent.putExtra("isSelf", isSelf);
		if (answer != null)
			intent.putExtra("answer", answer.answers);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 triggers a reload; the request code is not checked.
		if (resultCode == 1) {
			WtLog.d(TAG, "更新!");
			bar.setVisibility(View.VISIBLE);
			refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_question_detail);
		handler = new MyHandler(this);
		// The DAO is per user id, as the question lists keep it, and is recreated when the user differs.
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			// 切换了用户
			if (qDao == null || !GlobalUserInfo.USERID.equals(qDao.getName()))
				qDao = new QuestionDao(this, GlobalUserInfo.USERID);
		} else { // 用户没有登录
			GloableParameters.initLogin(this);
		}
		// With no question extra, a placeholder Question is built whose id is the courseId extra.
		if (getIntent() != null) {
			question = (Question) getIntent().getSerializableExtra("question");
			courseId = getIntent().getStringExtra("courseId");
			if (question == null) {
				question = new Question();
				question.id = courseId;
			}
		}
		// initView has to follow the question setup because it reads the submitter and the collect
		// state.
		initView();// 获取视图
		updataUI();
		tvQuestion.setFocusable(true);
		tvQuestion.setFocusableInTouchMode(true);
		lvAnswer.setOnItemClickListener(new ItemClickListener(this));
		// Both pull directions are enabled: pull-down reloads, pull-up loads the next page.
		pullScl.setMode(Mode.BOTH);
		pullScl.setOnRefreshListener(new RefreshListener(this));
		refresh();
	}

	/**
	 * 刷新
	 */
	final void refresh() {
		// QuestionUtil is created on first use and reused by all later requests, each of which
		// runs on its own thread.
		if (qusUtil == null) {
			qusUtil = new QuestionUtil(this, handler);
		}
		new RefreshThread(this).start();
	}

	/**
	 * 进入下一页
	 */
	private void nextPage() {
		// Same lazy setup as refresh; the worker thread sends curPage as the offset.
		if (qusUtil == null) {
			qusUtil = new QuestionUtil(this, handler);
		}
		new NextPageThread(this).start();
	}

	// 添加收藏
	private void saveCollection() {
		// Same lazy setup; the request runs on a separate thread and its reply arrives as message
		// 0.
		if (qusUtil == null) {
			qusUtil = new QuestionUtil(this, handler);
		}
		new SaveCollectionThread(this).start();
	}

	// 取消收藏
	private void removeCollection() {
		// Same lazy setup; the reply is handled as message 1.
		if (qusUtil == null) {
			qusUtil = new QuestionUtil(this, handler);
		}
		new RemoveCollectionThread(this).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login state is rebuilt when it was cleared while the screen was away.
		if (GloableParameters.login == null)
			GloableParameters.initLogin(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 避免内存溢出
	 *
	 */
	static class MyHandler extends Handler {
		// 对前应类的对象的弱引用
		private WeakReference mActivity;

		/**
		 * The weak reference lets a finished activity be collected while messages are still
		 * queued; such messages are then ignored.
		 */
		MyHandler(QuestionDetailActivity mainActivityObject) {
			mActivity = new WeakReference(mainActivityObject);
		}

		@Override
		public void handleMessage(Message msg) {
			QuestionDetailActivity activity = (QuestionDetailActivity) mActivity
					.get();
			if (activity != null) {
				super.handleMessage(msg);
				try {
					JSONObject jobj;
					// Message 3 carries a JSON answer page with the request offset in arg1, 4
					// falls back to the cache, 0 and 1 carry collect replies, and 2, 20, 24 and 99
					// only reset the progress views.
					switch (msg.what) {
					case 20:
						activity.bar.setVisibility(View.GONE);
						break;
					case 0:
						changeCollen(activity, (String) msg.obj, "收藏成功", true);
						break;
					case 1:
						changeCollen(activity, (String) msg.obj, "取消收藏", false);
						break;
					case 3:
						activity.bar.setVisibility(View.GONE);
						activity.pullScl.onRefreshComplete();
						// 网络返回值
						String response = (String) msg.obj;
						jobj = new JSONObject(response);
						// When the reply reports failure, only the progress views change.
						if (jobj.optBoolean("success")) {
							// An "info" that reads as the text "null" means there are no answers;
							// the empty view then follows the list already held.
							if (jobj.optString("info").equals("null"))
								activity.ll_none.setVisibility(activity.answerGroup.isEmpty() ? View.VISIBLE : View.GONE);
							else {
								JSONArray jarrAnswer = jobj.getJSONArray("info");
								int oper = msg.arg1;
								// arg1 is the requested offset: 0 (a refresh) replaces the list, a next page appends.
								if (oper == 0)
									activity.answerGroup.clear();
								// For example, offset 10 with 7 answers received sets curPage to
								// 17.
								activity.curPage = oper + jarrAnswer.length();
								activity.parserAnswer(activity.question.id, jarrAnswer,
										activity.answerGroup);
								activity.setAdapter();
								// The same reply object also carries the question fields, so the
								// header is refreshed after the list.
								activity.initQuestion(jobj);
							}
						}
						break;
					case 2:
						activity.bar.setVisibility(View.GONE);
						activity.pullScl.onRefreshComplete();
						activity.setAdapter();
						break;
					case 4:
						activity.bar.setVisibility(View.GONE);
						activity.pullScl.onRefreshComplete();
						// For example, 17 becomes 16; values of 0 and 1 are left as they are.
						if (activity.curPage > 1)
							activity.curPage--;
						// 从本地解析
						if (activity.qDao != null) {
							String answers = activity.qDao.getAnswers(activity.question.id);
							// The list is cleared and shown empty before parsing, so a parse
							// failure leaves it empty.
							activity.answerGroup.clear();
							activity.setAdapter();
							// Parsing also writes the same array back to the cache through
							// parserAnswer.
							JSONArray jarrAnswer = new JSONArray(answers);
							activity.parserAnswer(activity.question.id, jarrAnswer,
									activity.answerGroup);
							activity.setAdapter();
						}

						break;
					case 99:// 取消上拉加载更多
						activity.pullScl.onRefreshComplete();
						break;
					case 24:
						activity.bar.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void changeCollen(QuestionDetailActivity activity, String response,
				String toastStr, boolean boolCollect) throws JSONException {
			// A malformed reply throws up to handleMessage, which prints it.
			JSONObject jobj = new JSONObject(response);
			boolean result = jobj.optBoolean("success");
			if (result) {
				// When they exist, both question list fragments get message 11 so that their lists
				// can reflect the change.
				if (FragmentNewQuestion.handler != null)
					FragmentNewQuestion.handler.sendEmptyMessage(11);
				if (FragmentTeacherQuestion.handler != null)
					FragmentTeacherQuestion.handler.sendEmptyMessage(11);
				activity.question.isCollect = boolCollect;
				if (boolCollect)
					QuestionDetailActivity.iv_collect.setImageResource(R.drawable.collect_ico);
				else
					QuestionDetailActivity.iv_collect.setImageResource(R.drawable.uncollect_ico);
				WtToast.show(activity, toastStr);
			} else
				WtToast.show(activity, "操作失败");
		}

	}

	/**
	 * 适配器
	 */
	static class AnswerAdapter extends BaseAdapter {
		/**
		 * Reads the activity's answerGroup on every call and holds a strong reference to the
		 * activity.
		 */
		final QuestionDetailActivity activity;
		private Context context;

		public AnswerAdapter(QuestionDetailActivity activity, Context context) {
			this.activity = activity;
			this.context = context;
		}

		@Override
		public int getCount() {
			return activity.answerGroup.size();
		}

		@Override
		public Object getItem(int arg0) {
			return activity.answerGroup.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				arg1 = View.inflate(context, R.layout.item_answer, null);
			}
			GroupAnswer groupAnswer = activity.answerGroup.get(arg0);
			// Each row shows only the first answer of its group.
			final Answer answer = (Answer) groupAnswer.answers.get(0);
			SmartImageView ivHead = (SmartImageView) arg1.findViewById(R.id.iv_head);
			// The placeholder is set first because rows are recycled, so an old avatar would
			// otherwise stay until the new one loads.
			ivHead.setImageResource(R.drawable.image1);
			if (StringUtils.isNotBlank(answer.userPic))
				if (answer.userPic.startsWith("http://"))
					ivHead.setImageUrl(answer.userPic);
				else
					ivHead.setImageUrl(GlobalUserInfo.USERSITECODE + "/workspace" + answer.userPic);
			TextView tvName = (TextView) arg1.findViewById(R.id.tv_name);
			TextView tvTime = (TextView) arg1.findViewById(R.id.tv_time);
			final TextView tvDesc = (TextView) arg1.findViewById(R.id.tv_desc);
			ImageView ivTeacher = (ImageView) arg1.findViewById(R.id.iv_teacher);
			if ("teacher".equals(answer.reuserType)) {
				ivTeacher.setVisibility(View.VISIBLE);
			} else
				ivTeacher.setVisibility(View.GONE);
			String publishDateStr = answer.publishDate;
			try {
				Date publishDate = DateUtil.parse(answer.publishDate,
						DateUtil.FORMAT_FULL);

				if (publishDate != null) {
					publishDateStr = DateUtil
							.format(publishDate, DateUtil.FORMAT_NOS);
				}
				tvTime.setText(publishDateStr);
				tvName.setText(answer.reuserName);
				final Html.ImageGetter imageGetter = new AnswerImageGetter(this);
				// HTML parsing runs on a new thread for each bound row, and the result is posted
				// back to the UI thread.
				new Thread(new ParseAnswerTask(this, answer, imageGetter, tvDesc)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arg1;
		}
	}

	static class AnswerImageGetter implements Html.ImageGetter {
		final AnswerAdapter adapter;

		AnswerImageGetter(AnswerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public Drawable getDrawable(String arg0) {
			// Every embedded image, whatever its source, becomes the img_ico placeholder; the
			// bounds are set so that it is laid out at its own width and height.
			Drawable drawable = adapter.activity.getResources().getDrawable(
					R.drawable.img_ico);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
					.getIntrinsicHeight());
			return drawable;
		}
	}

	static class ParseAnswerTask implements Runnable {
		final AnswerAdapter adapter;
		final Answer answer;
		final Html.ImageGetter imageGetter;
		final TextView descView;

		ParseAnswerTask(AnswerAdapter adapter, Answer answer,
				Html.ImageGetter imageGetter, TextView descView) {
			this.adapter = adapter;
			this.answer = answer;
			this.imageGetter = imageGetter;
			this.descView = descView;
		}

		@Override
		public void run() {
			// Parsing with the image getter happens off the UI thread, while setText has to run on
			// it.
			final android.text.Spanned spanned = Html.fromHtml(answer.body,
					imageGetter, null);
			adapter.activity.runOnUiThread(new UiUpdateTask(this, spanned));
		}

		static class UiUpdateTask implements Runnable {
			final ParseAnswerTask task;
			final Spanned spanned;

			UiUpdateTask(ParseAnswerTask task, Spanned spanned) {
				this.task = task;
				this.spanned = spanned;

			}

			@Override
			public void run() {
				task.descView.setText(spanned);
			}
		}
	}

	static class RefreshThread extends Thread {
		final QuestionDetailActivity activity;

		RefreshThread(QuestionDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Always asks from offset "0", which makes MyHandler replace the list rather than
			// append to it.
			activity.qusUtil.getAnswers("0",
					String.valueOf(activity.pageSize),
					activity.question.id, activity.courseId, "",
					activity.answerGroup);
		}
	}

	static class NextPageThread extends Thread {
		final QuestionDetailActivity activity;

		NextPageThread(QuestionDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// curPage is the offset after the answers received so far (set by MyHandler message 3).
			activity.qusUtil.getAnswers(String.valueOf(activity.curPage),
					String.valueOf(activity.pageSize),
					activity.question.id, activity.courseId, "",
					activity.answerGroup);
		}
	}

	/**
	 * 收藏线程
	 *
	 */
	static class SaveCollectionThread extends Thread {
		final QuestionDetailActivity activity;

		SaveCollectionThread(QuestionDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				// Any exception from the request is printed and swallowed.
				activity.qusUtil.saveCollection(
						GlobalUserInfo.USERID,
						GlobalUserInfo.USERNAME, "1",
						GlobalUserInfo.USERSITECODE,
						activity.question.id,
						activity.courseId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消收藏线程
	 *
	 */
	static class RemoveCollectionThread extends Thread {
		final QuestionDetailActivity activity;

		RemoveCollectionThread(QuestionDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.qusUtil.removeCollection(
					GlobalUserInfo.USERID,
					activity.question.id,
					GlobalUserInfo.USERSITECODE);

			System.out.println("---");
		}
	}

	/**
	 * 下拉上拉刷新数据监听
	 *
	 */
	static class RefreshListener implements OnRefreshListener2 {
		final QuestionDetailActivity activity;

		RefreshListener(QuestionDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// 下拉刷新
			activity.curPage = 0;
			activity.answerGroup.clear();
			if (activity.adapter != null)
				activity.adapter.notifyDataSetChanged();
			activity.refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// 上拉加载更多
			activity.nextPage();
		}
	}

	/**
	 * 列表点击监听
	 *
	 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		final QuestionDetailActivity activity;

		ItemClickListener(QuestionDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			WtLog.i("QuestionDetailActivity", "条目" + position + "被点击了");
			// position indexes answerGroup directly; isSelf is true when the group belongs to the
			// viewer.
			GroupAnswer answer = activity.answerGroup.get(position);
			if (GlobalUserInfo.USERID.equals(answer.userId)) {
				activity.jumpToSendAnswer(true, answer);
			} else {
				activity.jumpToSendAnswer(false, answer);
			}

		}
	}

	static class FirstImageClickListener implements View.OnClickListener {
		final QuestionDetailActivity activity;

		FirstImageClickListener(QuestionDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Index 0; the scale URLs match what updataUI shows for a single image, and the square
			// URLs are used otherwise.
			Intent intent = new Intent(activity, ImagePagerActivity.class);
			intent.putExtra("isLocal", false);
			intent.putExtra("images", activity.question.originalUrls);
			if (activity.question.images != null) {
				if (activity.question.images.size() == 1) {
					intent.putExtra("scaleImages", activity.question.smallScaleUrls);
				} else
					intent.putExtra("scaleImages", activity.question.smallSquareUrls);
			}
			// 图片下标
			intent.putExtra("image_index", 0);
			activity.startActivity(intent);
		}
	}

	static class SecondImageClickListener implements View.OnClickListener {
		final QuestionDetailActivity activity;

		SecondImageClickListener(QuestionDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the viewer at index 1 with the square URLs, matching the layouts for two or
			// more images.
			Intent intent = new Intent(activity, ImagePagerActivity.class);
			intent.putExtra("isLocal", false);
			intent.putExtra("images", activity.question.originalUrls);
			intent.putExtra("scaleImages", activity.question.smallSquareUrls);
			// 图片下标
			intent.putExtra("image_index", 1);

			activity.startActivity(intent);
		}
	}

	static class ThirdImageClickListener implements View.OnClickListener {
		final QuestionDetailActivity activity;

		ThirdImageClickListener(QuestionDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the viewer at index 2; this view is visible only with three or more images.
			Intent intent = new Intent(activity, ImagePagerActivity.class);
			intent.putExtra("isLocal", false);
			intent.putExtra("images", activity.question.originalUrls);
			intent.putExtra("scaleImages", activity.question.smallSquareUrls);
			// 图片下标
			intent.putExtra("image_index", 2);

			activity.startActivity(intent);
		}
	}
}
