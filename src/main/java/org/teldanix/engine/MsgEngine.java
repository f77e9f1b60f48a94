package org.teldanix.engine;

import java.util.ArrayList;

import org.teldanix.bean.msg.DynamicMsg;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;

/*-------------------------------------------------------
 * 内容：提供针对通知数据页面的请求接口
 *--------------------------------------------------------*/
public interface MsgEngine {
	/**
	 * 请求通知数据
	 * */
	public abstract void getMessages(AnalyzeBackBlock block, String data);

	/**
	 * 设置通知已读或删除
	 * */
	public abstract void makeMessageState(String id, String type,
			AnalyzeBackBlock block);

	/**
	 * 获取动态信息
	 * */
	public abstract void getDynamicMessages(AnalyzeBackBlock block,String data);

	/**
	 * 获取本地动态信息
	 * */
	public abstract ArrayList getLocalDynamicMessages();

	/**
	 * 删除动态消息
	 * */
	public abstract void delDynamicMessages(AnalyzeBackBlock block,DynamicMsg msg);

	/**
	 * 获取通知消息详情
	 * */
	public abstract void getMessageDetail(String time, String id,
			AnalyzeBackBlock block);
}
