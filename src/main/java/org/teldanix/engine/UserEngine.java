/*
 * Declares the login, user-information and token-check requests; results go to an
 * AnalyzeBackBlock, and checkToken also returns a boolean.
 */
package org.teldanix.engine;

import org.teldanix.framwork.net.engine.AnalyzeBackBlock;

public interface UserEngine {
	/**
	 * 用户登录
	 */
	public abstract void login(String userID, String password, String uuid,
			AnalyzeBackBlock block);

	/**
	 * 请求用户信息
	 */
	public abstract void getUserInfo(String type, boolean tags,
			AnalyzeBackBlock block);

	/**
	 * 检查Token是否有效
	 * */
	public abstract boolean checkToken(String userID, String passwordMd5,
			String uuid, AnalyzeBackBlock block);

}
