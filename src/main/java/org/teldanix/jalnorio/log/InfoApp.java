/*
 * Builds a BeanApp from the package manager, using the application label as name and the version
 * code as version. It adds a global statistics code and a description prefixed to the label.
 */
package org.teldanix.jalnorio.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.teldanix.ui.activity.GloableParameters;

public class InfoApp {
	
	public static BeanApp getInfo(Context context) {
		BeanApp app = new BeanApp();
		
		String version ;
		String packageName = context.getPackageName();
		PackageInfo info;
		try {
			PackageManager pm = context.getPackageManager();	
			info = pm.getPackageInfo(packageName, 0);
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);			
			String AppName=(String) pm.getApplicationLabel(ai);
			String description = "学历在线: "+AppName;
			String code = GloableParameters.statistics_code;
			// The integer version code is turned into text, e.g. 12 becomes "12".
			version = String.valueOf(info.versionCode);
			
			app.setCode(code).setDescription(description).setName(AppName)
			.setVersion(version);
			
			
			return app;
		} catch (PackageManager.NameNotFoundException e) {		
			// When the package is not found the stack trace is printed and the returned bean keeps
			// all four fields null, since the setter chain never ran.
			e.printStackTrace();
		}
		return app;
	}
}
