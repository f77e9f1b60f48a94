/*
 * Loads the menu and course-detail settings on a background thread and then ends the service that
 * started it. Each setting is parsed from its online URL first; if that parse throws, the matching
 * XML file bundled in the app's assets is parsed instead. Once both are done, the thread waits one
 * second and calls InitService.finish.
 */
package org.teldanix.service;

import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;

import org.teldanix.constant.GlobalURL;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.SendData;

class ConfigRunnable implements Runnable{

	private final InitService service;

	ConfigRunnable(InitService service) {
		this.service = service;
	}

	@Override
	public void run()  {
		InputStream in = SendData.getInputStream(GlobalURL.SITE_CONFIG_URL);
		try {
			GloableParameters.initMenuConfigSetting(in);
		} catch (Exception e) {
			e.printStackTrace();
			// 使用本地数据
			try {
				Log.d("InitService", "解析线上Menu失败了!");
				// The online menu parse failed, so parse the bundled sitesetting.xml asset; if
				// that also fails, both errors are only logged.
				GloableParameters.initMenuConfigSetting(service
						.getResources().getAssets()
						.open("sitesetting.xml"));
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.d("InitService", "解析本地Menu失败了!");
			}
		}
		// 课程详情配置文件的解析
		try {
			GloableParameters.initDetailSetting(SendData.getInputStream(GlobalURL.DETAIL_CONFIG_URL));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("InitService", "解析线上Detail失败了!");
			// 使用本地数据
			try {
				// The same fallback as for the menu: parse the bundled detailsetting.xml when the
				// online detail file fails.
				GloableParameters.initDetailSetting(service.getResources()
						.getAssets().open("detailsetting.xml"));
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.d("InitService", "解析本地Detail失败了!");
			}
		}
		
		
		// This sleep blocks only this worker thread, not the service's main thread.
		SystemClock.sleep(1000);
		service.finish();
		
	}
}
