package org.teldanix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.bean.StudyItem;
import org.teldanix.utils.WtLog;

class MyHandler extends Handler {
        private final WeakReference mActivity;

        MyHandler(StudyItemsActivity aty) {
            mActivity = new WeakReference(aty);
        }

        @Override
        public void handleMessage(Message msg) {
            StudyItemsActivity activity = (StudyItemsActivity) mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);

                try {
                    switch (msg.what) {
                        case 6:
                            activity.bar.setVisibility(View.GONE);
                            String result = (String) msg.obj;
                            if (StringUtils.isNotBlank(result)) {
                                if (activity.dao != null) {
                                    if (!activity.dao.isItemExist(activity.menuId)) {
                                        activity.dao.insertItem(activity.menuId, result);
                                    } else {
                                        activity.dao.updateItem(activity.menuId, result);
                                    }
                                }
                                activity.tv_none.setVisibility(View.GONE);

                                StudyItem item = new StudyItem();
                                JSONObject json = new JSONObject(result);
                                // 拿到大的数组
                                JSONArray jarray = json.getJSONArray("info");

                                item.resultType = jarray.length() > 1 ? "1" : "0";

                                if (item.resultType.equals("1")) {
                                    item.initRecord(jarray);
                                } else {
                                    item.initResultInfo(jarray);
                                }
                                activity.studyItem = item;
                                activity.setAdapter();
                            } else {
                                activity.tv_none.setVisibility(View.VISIBLE);
                            }

                            break;
                        case 11:
                            Toast.makeText(activity, "下载失败...", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WtLog.i(StudyItemsActivity.TAG, e.toString());
                    activity.tv_none.setVisibility(View.VISIBLE);
                }

            }
        }
    }
