package org.teldanix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.ui.fragment.FragmentNewQuestion;
import org.teldanix.ui.fragment.FragmentTeacherQuestion;
import org.teldanix.utils.WtToast;

/**
 * 避免内存溢出
 *
 */
class MyHandler extends Handler {
	// 对前应类的对象的弱引用
	private WeakReference mActivity;

	MyHandler(QuestionDetailActivity mainActivityObject) {
		mActivity = new WeakReference(mainActivityObject);
	}

	@Override
	public void handleMessage(Message msg) {
		QuestionDetailActivity activity = (QuestionDetailActivity) mActivity
				.get();
		// Messages arriving after the activity is collected are dropped.
		if (activity != null) {
			super.handleMessage(msg);
			try {
				JSONObject jobj;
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
					if (jobj.optBoolean("success")) {
						// The server sends the literal string "null" when there are no answers.
						if (jobj.optString("info").equals("null"))
							activity.ll_none.setVisibility(View.VISIBLE);
						else {
							JSONArray jarrAnswer = jobj.getJSONArray("info");
							int oper = msg.arg1;
							// arg1 == 1 means the list is replaced, not appended.
							if (oper == 1)
								activity.answerGroup.clear();
							activity.parserAnswer(activity.question.id, jarrAnswer,
									activity.answerGroup);
							activity.setAdapter();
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
					// A failed load steps curPage back, but only while it stays above 1.
					if (activity.curPage > 1)
						activity.curPage--;
					// 从本地解析
					if (activity.qDao != null) {
						// Offline fallback rebuilds the list from the cached answer JSON.
						String answers = activity.qDao.getAnswers(activity.question.id);
						activity.answerGroup.clear();
						activity.setAdapter();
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
		JSONObject jobj = new JSONObject(response);
		boolean result = jobj.optBoolean("success");
		if (result) {
			// Both question list fragments are told to reload with message 11 so their collect
			// state matches.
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
