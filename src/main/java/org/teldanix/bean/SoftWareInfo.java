/*
 * Software update details whose setters return this so calls can be chained, for example new
 * SoftWareInfo().setApkUrl(u).setAppSize(s). The public fields can also be assigned directly.
 */
package org.teldanix.bean;

/**
 * 简单的数据Bean
 * 
 */
public class SoftWareInfo
{
	public String apkUrl;
	public String appType;
	public String appSize;
	public String curAppVersion;
	/**
	 * enforeUpdate and isImportant default to false, and NetType defaults to 0, until a setter
	 * runs.
	 */
	public boolean enforeUpdate;
	public int NetType;
	public String desc;
	public boolean isImportant;
	
	public SoftWareInfo setApkUrl(String url)
	{
		apkUrl = url;
		return this;
	}
	public SoftWareInfo setAppSize(String s)
	{
		appSize = s;
		return this;
	}
	public SoftWareInfo setAppType(String s)
	{
		appType = s;
		return this;
	}
	public SoftWareInfo setCurAppVersion(String s)
	{
		curAppVersion = s;
		return this;
	}
	public SoftWareInfo setDesc(String s)
	{
		desc = s;
		return this;
	}

	public SoftWareInfo setEnforeUpdate(boolean enforeUpdate)
	{
		this.enforeUpdate = enforeUpdate;
		return this;
	}

	public SoftWareInfo setNetType(int netType)
	{
		NetType = netType;
		return this;
	}

	public SoftWareInfo setIsImportant(boolean important)
	{
		isImportant = important;
		return this;
	}
}
