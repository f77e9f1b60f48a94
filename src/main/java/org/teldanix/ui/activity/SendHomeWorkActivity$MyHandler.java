package org.teldanix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.bean.MyAnswer;

/**
 * Receives background results on the activity's thread. It holds the activity weakly, so messages
 * that arrive after the activity is collected are dropped.
 */
class SendHomeWorkActivity$MyHandler extends Handler {
  private WeakReference mActivity;

  SendHomeWorkActivity$MyHandler(SendHomeWorkActivity activity) {
    mActivity = new WeakReference(activity);
  }

  @Override
  public void handleMessage(Message msg) {
    SendHomeWorkActivity activity = (SendHomeWorkActivity)mActivity.get();
    if(activity!=null) {
      super.handleMessage(msg);

      // Any parse or cast failure in the cases below is only logged, so the UI may be left with
      // the progress bar still visible.
      try {
        switch (msg.what) {
          case 0:
            activity.bar.setVisibility(View.GONE);
            String result = (String) msg.obj;
            JSONObject jsonObject = new JSONObject(result);

            if(activity.util != null) {
              activity.util.parseHomeworkDetail(jsonObject, activity.homework);
            }

            activity.setHomework();
            activity.setAdapter();
            break;

          case 1:
            activity.isUploading = false;
            activity.bar.setVisibility(View.GONE);
            String result1 = (String) msg.obj;
            JSONObject jResp = new JSONObject(result1);
            // homeworkHandInId is copied only when present and non-null in the JSON reply.
            if (! jResp.isNull("homeworkHandInId")) {
              activity.homework.stuHwId = jResp.getString("homeworkHandInId");
            }
            Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
            activity.finish();
            break;


          case 2:
            int in = (int) msg.arg1;
            // arg1 carries the row index for upload updates. 0 marks the row as sent and 2 marks
            // it as failed.
            activity.adapter.setUploading(in, 0);
            break;


          case 4:
            activity.isUploading = false;
            int in1 = (int) msg.arg1;
            activity.adapter.setUploading(in1, 2);
            activity.bar.setVisibility(View.GONE);
            Toast.makeText(activity, "对不起,本次提交未成功", Toast.LENGTH_SHORT).show();
            break;

          case 8:
            String imgResult = (String) msg.obj;
            if(StringUtils.isNotBlank(imgResult)) {
              JSONObject json = new JSONObject(imgResult);
              JSONObject page = json.getJSONObject("page");
              JSONArray items = page.getJSONArray("items");
              // Only the first uploaded item is checked. The text after "learning" in its link
              // becomes the relative path that is submitted. An empty items array throws here and
              // is only logged.
              JSONObject item = items.getJSONObject(0);
              if ("1".equals(item.getString("success"))) {
                activity.sendHomework("", item.getString("link").split("learning")[1]);
              }
            }
            break;

          case 14:
            activity.isUploading = false;
            // For an image upload failure, the row comes from imgPositon instead of arg1, and
            // takePath is saved so the upload can be retried.
            activity.adapter.setUploading(activity.imgPositon, 2);
            activity.bar.setVisibility(View.GONE);
            Toast.makeText(activity, "对不起,本次提交未成功", Toast.LENGTH_SHORT).show();
            ((MyAnswer) activity.myAnswers.get(activity.imgPositon)).failPath = activity.takePath;
            break;
        }
      } catch (Exception e) {
        Log.e("tag", e.toString());
      }
    }
  }
}
