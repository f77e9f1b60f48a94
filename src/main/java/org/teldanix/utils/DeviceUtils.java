/*
 * Static helpers that read app and device details through GlobalParams.application: app label,
 * package version, telephony device id, model, OS release and manifest meta-data. toString joins
 * five of them into one string of brace groups.
 */
package org.teldanix.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.teldanix.constant.GlobalParams;

public class DeviceUtils
{
	public static String getAppName()
	{
		return GlobalParams.application.getPackageManager()
				.getApplicationLabel(
						GlobalParams.application.getApplicationInfo())
				.toString();
	}

	/**
	 * 获取PackageInfo可获取VersionName,VersionCode
	 */
	public static PackageInfo getPackageInfo()
	{
		PackageManager packageManager = GlobalParams.application
				.getPackageManager();
		// Flag 0 asks for no extra data. packInfo stays null if the lookup throws
		// NameNotFoundException.
		PackageInfo packInfo = null;
		try
		{
			packInfo = packageManager.getPackageInfo(
					GlobalParams.application.getPackageName(), 0);
		} catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return packInfo;
	}

	public static String getVersionName()
	{
		return getPackageInfo().versionName;
	}

	/**
	 * 获取手机设备ID
	 */
	public static String getDeviceId()
	{
		// The platform requires the phone-state permission for getDeviceId and throws
		// SecurityException without it.
		return getTelephonyManager().getDeviceId();
	}

	public static TelephonyManager getTelephonyManager()
	{
		return (TelephonyManager) GlobalParams.application
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取手机型号
	 */
	public static String getPhoneName()
	{
		return Build.MODEL;
	}

	/**
	 * 获取系统版本号
	 */
	public static String getPhoneVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static Bundle getMetaDataBundle()
	{
		Application application = (Application) GlobalParams.application;
		ApplicationInfo appInfo = null;
		try
		{
			// GET_META_DATA fills appInfo.metaData from the manifest's meta-data entries; it is
			// null when none are declared.
			appInfo = application.getPackageManager().getApplicationInfo(
					application.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return appInfo.metaData;
	}



	@Override
	public String toString()
	{
		// Emits five {label:value} groups in order: model, OS release, device id, app label,
		// version name.
		StringBuilder builder = new StringBuilder();
		builder.append("{\u8bbe\u5907\u540d\u79f0:" + getPhoneName() + "}");
		builder.append("{\u7cfb\u7edf\u7248\u672c:" + getPhoneVersion() + "}");
		builder.append("{\u8bbe\u5907\u53f7:" + getDeviceId() + "}");
		builder.append("{App\u5e94\u7528\u540d\u79f0:" + getAppName() + "}");
		builder.append("{App\u5e94\u7528\u7248\u672c:" + getVersionName() + "}");
		return builder.toString();
	}
}
