/*
 * Starts the app's setup without offering binding. Each start command copies the app's meta-data
 * values into static fields of GlobalURL, GlobalUserInfo and GloableParameters, then calls
 * GlobalURL.setUrl. It then starts a ConfigRunnable thread that parses the menu and detail
 * settings. That thread calls finish, which logs the resulting values and stops the service.
 */
package org.teldanix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.DeviceUtils;
import org.teldanix.utils.WtLog;

/**
 * 初始化服务
 */

public class InitService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is used only through startService.
		return null;
	}

	/**
	 * Package-private so ConfigRunnable can call it. It runs on that worker thread, after both
	 * settings have been parsed.
	 */
	final void finish() {
		WtLog.d("InitService",
				System.currentTimeMillis() + "init service is finish!");
		WtLog.d("InitService",
				"\n\r章节选学:" + GloableParameters.kcxx + "\n课程评价:"
						+ GloableParameters.kcpj + "\n课程答疑:"
						+ GloableParameters.kcdy + "\n课程自测:"
						+ GloableParameters.kczc + "\n课程作业:"
						+ GloableParameters.kczy + "\n直播课堂:"
						+ GloableParameters.kczb
						+ "\n------------------------------"
						+ "\n全站域名1:" + GlobalURL.SITE_LOCAL_URL + "\n全站域名2:"
						+ GlobalURL.SITE_URL + "\n登陆地址:"
						+ GlobalURL.LOGIN_URL + "\nApk更新:"
						+ GlobalURL.DOWNURL + "\n微信key:"
						+ GloableParameters.WX_KEY
						
						+ "\nneedDy :"
						+ GloableParameters.needDy
						+ "\nneedDy :"
						+ GloableParameters.needYp
						+ "\nstatistics_code :"
						+ GloableParameters.statistics_code
						+ "\n------------------------------"
						+ "\n上传图片:"
						+ GloableParameters.dynamic_uploadPhoto
						
						+"\n@好友:"
						+ GloableParameters.dynamic_specifyFriends
						+ "\n分享微信:"
						+ GloableParameters.dynamic_sharWx
						+ "\n支持表情:"
						+ GloableParameters.dynamic_emoji
						+ "\n支持回复:"
						+ GloableParameters.dynamic_reply);

		// Stops the service once setup is complete.
		this.stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// initBasics runs synchronously before the worker thread is created, so its static values
		// are assigned before ConfigRunnable runs.
		initBasics();
		
		initConfig();
		return super.onStartCommand(intent, flags, startId);
	}

	private void initBasics() {
		// Both SITE_LOCAL_URL and SITE_URL take the same site_url value. The two flags default to
		// false when their keys are absent.
		Bundle bundle = DeviceUtils.getMetaDataBundle();
		GlobalURL.SITE_LOCAL_URL = bundle.getString("site_url");
		GlobalURL.SITE_URL = bundle.getString("site_url");
		GlobalURL.SITE_LOGIN_URL = bundle.getString("site_login_url");
		GlobalURL.LOGIN_URL = bundle.getString("login_url");
		GlobalURL.DOWNURL = bundle.getString("update_url");
		GloableParameters.customerPhone = bundle.getString("kfphone");
		GloableParameters.statistics_code = bundle
				.getString("statistics_code");
		GlobalUserInfo.USERSITECODE = bundle.getString("sitCode");
		GloableParameters.WX_KEY = bundle.getString("WEIXIN_APPKEY");
		GloableParameters.needDy = bundle.getBoolean("displayQuestion", false);
		GloableParameters.needYp = bundle.getBoolean("need_yp", false);
		GloableParameters.isSetting = true;
		// Called only after the site and login URL fields above have been set.
		GlobalURL.setUrl();
	}

	private void initConfig() {
		//以下优化耗时操作
		new Thread(new ConfigRunnable(this)).start();
	}

}
