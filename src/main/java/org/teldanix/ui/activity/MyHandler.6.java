package org.teldanix.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatches network results to SendAnswerActivity; the weak reference lets the activity be
 * collected, and messages arriving after that are dropped.
 */
class MyHandler extends Handler {
	
	private WeakReference<Activity> mActivity;
	
	MyHandler(SendAnswerActivity activity){  
        mActivity=new WeakReference<Activity>(activity);  
	}
	
	@Override
	public void handleMessage(Message msg) {
		SendAnswerActivity activity = (SendAnswerActivity) mActivity.get();  
		if(activity!=null){ 
			// Any exception while handling, including JSON errors, is only logged and the message
			// is discarded.
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 3:
					activity.bar.setVisibility(View.GONE);
					String responseText = (String) msg.obj;
					JSONObject json = new JSONObject(responseText);
					JSONArray jsonArr = json.getJSONArray("info");
					
					activity.parserAnswerList(jsonArr);
					activity.setAdapter();
					
					// Selecting index size scrolls to the last row after reloading.
					activity.lv_answer.setSelection(activity.answerList.size());
					activity.pullLv.onRefreshComplete();
					break;
				case 8:
					String responseText2 = (String) msg.obj;
					if (StringUtils.isNotBlank(responseText2)) {
						JSONObject json2 = new JSONObject(responseText2);
						JSONObject jsonPage2 = json2
								.getJSONObject("page");
						JSONArray jsonArr2 = jsonPage2.getJSONArray("items");
						JSONObject jb2 = jsonArr2.getJSONObject(0);
						if ("1".equals(jb2.getString("success"))) {
							String toJsp = jb2.getString("link");
							activity.refreshReply();
							// Keeps the part of the link after the first "learning"; a link
							// without it makes str[1] throw, which is caught and logged.
							String[] str = toJsp.split("learning");
							activity.sendImgAnswer(str[1], activity.isReplyAnswers, activity.replyAnswerId);
						}
					}

					break;
				case 14:
					activity.isUploading = false;
					// Marks the item at imgPositon as failed (status 2) and keeps takePath so the
					// fail icon can retry it.
					activity.adapter.setUploading(activity.imgPositon, 2);
					
					activity.bar.setVisibility(View.GONE);
					Toast.makeText(activity, "对不起,本次提交未成功", Toast.LENGTH_SHORT)
							.show();
					activity.answerList.get(activity.imgPositon).failPath = activity.takePath;
					break;
				case 1:
					activity.isUploading = false;
					
					activity.bar.setVisibility(View.GONE);
					Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT)
							.show();
					activity.finish();
					break;
				case 4:
					activity.isUploading = false;
					// arg1 carries the list position and obj the file path of the failed upload.
					int position = msg.arg1;
					String path = (String) msg.obj;
					activity.adapter.setUploading(position, 2);
					
					activity.bar.setVisibility(View.GONE);
					Toast.makeText(activity, "对不起,本次提交未成功", Toast.LENGTH_SHORT)
							.show();
					activity.answerList.get(position).failPath = path;
					break;
				case 0:
					// Status 0 clears both spinner and fail icon for the row in arg1.
					int position2 = msg.arg1;
					
					activity.adapter.setUploading(position2, 0);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("tag", e.toString());
			}
		}
	}
}
