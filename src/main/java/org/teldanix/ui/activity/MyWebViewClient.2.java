package org.teldanix.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.teldanix.utils.WtLog;

class MyWebViewClient extends WebViewClient {
    private final StudyItemsActivity activity;

    MyWebViewClient(StudyItemsActivity activity) {
        this.activity = activity;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WtLog.i(StudyItemsActivity.TAG, "下载地址=" + url);
        activity.curDownUrl = url;
        String temp = url.substring(url.lastIndexOf("."), url.length());
        if (temp.contains(".htm") || temp.contains(".cn") || temp.contains(".com") || temp.contains(".doc") || temp.contains(".rar") || temp
                .contains(".zip")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } else {
            if (StringUtils.isNotBlank(activity.path)) {
                File f = new File(activity.path);
                if (!f.exists()) {
                    activity.showChoosePathDialog();
                } else {
                    activity.downFile(url, activity.path);
                }

            } else {
                activity.showChoosePathDialog();

            }
        }
        return true;
    }

    ;
};
