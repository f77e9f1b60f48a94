/*
 * Runs the friend and activity-feed requests for the logged-in user and reports each result to the
 * caller's Handler as a Message whose what code names the operation and its outcome. Each request
 * method builds a URL or parameter list from the session values in GlobalUserInfo and sends it
 * through SendData. Friend lists go into a caller-owned ArrayList<Friend> through parseFriend,
 * which also writes every parsed friend to a FriendDao. The request methods catch every Exception
 * and turn it into a failure message, and only parseFriend lets a JSONException escape.
 */
package org.teldanix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Friend;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.FriendDao;
import org.teldanix.ui.activity.GloableParameters;

/**
 * 找朋友类，通过name条件查找朋友。并且在每次获得新数据时，保存在数据库
 */
public class FindFriend {
    /**
     * Log tag for the WtLog calls in this class.
     */
    private static final String TAG = "FindFriend";
    private Context context;
    private Handler handler;
    //操作Friend类的Dao类.
    private FriendDao dao;
    /**
     * The context is kept for SendData.sendData and for building the FriendDao. The handler
     * receives every result message. The login state in GloableParameters is set up only when it
     * is still null, so building more instances does not set it up again.
     */
    public FindFriend(Context context, Handler handler){
        this.context = context;
        this.handler = handler;
        if(GloableParameters.login == null) {
            GloableParameters.initLogin(context);
        }
    }
    /**
     * 是否存在该朋友
     * @param prefriendid
     * @param list
     * @return
     */
    private boolean isFriendExist(String prefriendid, ArrayList<Friend> list){
        // Linear scan that compares ids and stops at the first match; an empty list gives false.
        // parseFriend uses it to keep the caller's list free of repeated ids.
        for(Friend friend : list){
            if(friend.id.equals(prefriendid)){
                return true;
            }
        }
        return false;
    }
    /**
     * 添加关注
     * @param prefriendid 你选择的好友id
     */

    public void attentionFriend(String prefriendid) {
        // Query values are appended straight after the URL constant, so that constant must already
        // end where "loginID=" can follow. The values are appended as given, with no encoding.
        StringBuffer buffer = new StringBuffer();
        buffer.append(GlobalURL.ADD_ATTENTION_URL);
        buffer.append("loginID=");
        buffer.append(GlobalUserInfo.USERID);
        buffer.append("&siteCode=");
        buffer.append(GlobalUserInfo.USERSITECODE);
        buffer.append("&loginToken=");
        buffer.append(GlobalUserInfo.USERTOKEN);
        buffer.append("&friendID=");
        buffer.append(prefriendid);
        try {
            // The reply is passed on unparsed as the obj of what 10, so the receiver decides
            // whether the server accepted the request.
            String result = SendData.get(buffer.toString());
            Message msg = handler.obtainMessage(10, result);
            msg.sendToTarget();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            handler.obtainMessage(14, "请求超时，请稍后重试").sendToTarget();
        }catch(SocketTimeoutException e){
            e.printStackTrace();
            handler.obtainMessage(14, "请求超时，请稍后重试").sendToTarget();
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(14, "添加关注失败，请稍后重试\n" + e.getMessage()).sendToTarget();
        }
    }
    /**
     * 取消关注
     * @param prefriendid 你取消的关注的好友id
     */

    public void cancelAttention(String prefriendid) {
        // Builds the same request as attentionFriend against the cancel URL and reports what 11 on
        // a reply or what 15 on failure.
        StringBuffer buffer = new StringBuffer();
        buffer.append(GlobalURL.CANEL_ATTENTION_URL);
        buffer.append("loginID=");
        buffer.append(GlobalUserInfo.USERID);
        buffer.append("&siteCode=");
        buffer.append(GlobalUserInfo.USERSITECODE);
        buffer.append("&loginToken=");
        buffer.append(GlobalUserInfo.USERTOKEN);
        buffer.append("&friendID=");
        buffer.append(prefriendid);
        try {
            String result = SendData.get(buffer.toString());
            Message msg = handler.obtainMessage(11, result);
            msg.sendToTarget();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            handler.obtainMessage(15, "请求超时，请稍后重试").sendToTarget();
        }catch(SocketTimeoutException e){
            e.printStackTrace();
            handler.obtainMessage(15, "请求超时，请稍后重试").sendToTarget();
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(15, "取消关注失败，请稍后重试\n" + e.getMessage()).sendToTarget();
        }
    }
    /**
     * 查找朋友
     * @param currentPageNum
     *            当前分页号
     */
    public void findFriend(int currentPageNum, int pageSize, String name, ArrayList<Friend> list) {
        // Paging and session values go in the query string, while the search name is sent
        // separately as a request parameter.
        StringBuffer buffer = new StringBuffer();
        buffer.append(GlobalURL.FIND_FRIEND_URL);
        buffer.append("loginID=");
        buffer.append(GlobalUserInfo.USERID);
        buffer.append("&siteCode=");
        buffer.append(GlobalUserInfo.USERSITECODE);
        buffer.append("&loginToken=");
        buffer.append(GlobalUserInfo.USERTOKEN);
        buffer.append("&pageNum=");
        buffer.append(currentPageNum);
        buffer.append("&pageSize=");
        buffer.append(pageSize);
        List<NameValuePair> para = new ArrayList<NameValuePair>();
        para.add(new BasicNameValuePair("name", name));
        try {
            String result = SendData.sendData(buffer.toString(), para, context, true);
            // list is cleared only after an accepted reply for the first page, so a failed search
            // leaves the previous results shown and a later page is added to them.
            if (StringUtils.isNotBlank(result)) {
                if(currentPageNum == 0 && !list.isEmpty()){
                    list.clear();
                }
                // The rows are saved under type "find". If parsing throws, the generic catch sends
                // what 7, and any friends parsed before the bad entry stay in the list and the
                // database.
                parseFriend(result, list, "find");
                // what 8 carries no obj; the result is the caller's list, which has already been
                // updated.
                handler.sendEmptyMessage(8);
            } else {
                //返回失败信息
                handler.sendEmptyMessage(7);
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // A blank reply sends what 7 with no obj, but the exception paths send 7 with a text
            // obj. The receiver must therefore handle a null obj.
            handler.obtainMessage(7, "请求超时，请稍后重试").sendToTarget();
        }catch(SocketTimeoutException e){
            e.printStackTrace();
            handler.obtainMessage(7, "请求超时，请稍后重试").sendToTarget();
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(7, "获取推荐，请稍后重试\n" + e.getMessage()).sendToTarget();
        }
    }
    /**
     * 解析朋友JSON
     * @param jdata
     *            朋友的json数据
     * @throws JSONException
     */
    public void parseFriend(String jdata, ArrayList<Friend> list, String type) throws JSONException{
        // The reply must be a JSON object holding an array named "info". If it is not, this throws
        // before the list or the database changes.
        JSONObject jobj = new JSONObject(jdata);
        JSONArray jtemps = jobj.getJSONArray("info");
        // The dao is created on the first parse and then reused, bound to the USERID current at
        // that moment. A later change of USERID does not reach this instance.
        if(dao == null) {
            dao = new FriendDao(context, GlobalUserInfo.USERID);
        }
        for (int i = 0; i < jtemps.length(); i++) {
            Friend friend = new Friend();
            JSONObject jtemp = jtemps.getJSONObject(i);
            // getString throws when any of the four keys is missing. That stops the loop partway,
            // leaving the earlier entries already added and saved.
            friend.id = jtemp.getString("loginID");
            friend.status = jtemp.getString("relation");
            friend.userPic = jtemp.getString("userPic");
            friend.userName = jtemp.getString("userName");
            friend.type = "attention";
            
            //判断userRange是否为空，如果不为空，构造成带‘，’的字符串。
            StringBuilder builder = new StringBuilder();
            // optBoolean treats a missing key as false. For example, major true and level true
            // build "1,3,"; dropping the last comma gives range "1,3" and userRange {"1","3"}.
            if(jtemp.optBoolean("major")) {
                builder.append(1).append(",");
            }
            if(jtemp.optBoolean("center")) {
                builder.append(2).append(",");
            }
            if(jtemp.optBoolean("level")) {
                builder.append(3).append(",");
            }
            if(jtemp.optBoolean("grade")) {
                builder.append(4).append(",");
            }
            // When none of the four flags is set the builder stays empty, and userRange and range
            // are left as the Friend object set them.
            if(builder.toString().contains(",")) {
                builder.deleteCharAt(builder.lastIndexOf(","));
                friend.userRange = builder.toString().split(",");
                friend.range = builder.toString();
            }

            // Only the in-memory list skips a repeated id; the database write below still runs for
            // it.
            if(!isFriendExist(friend.id, list)){
                list.add(friend);
            }
            //把朋友存入数据库
            if(dao != null) {
                // Upsert keyed by friend id plus the type argument, so the same friend can have
                // separate rows for "find", "recommend" and "attention".
                if(dao.isFriendExist(friend.id, type)) {
                    dao.updateFriend(friend.id, friend, type);
                } else{
                    dao.insertFriend(friend, type);
                }
            }
        }
    }
    /**
     * 取得推荐朋友
     * @param currentPageNum
     *            当前分页号
     */
    public void getRecommendFriends(int currentPageNum, ArrayList<Friend> list) {
        // Takes no paging arguments, so each successful call replaces the whole list.
        StringBuffer buffer = new StringBuffer();
        buffer.append(GlobalURL.TUIJIAN_FRIEND_URL);
        buffer.append("loginID=");
        buffer.append(GlobalUserInfo.USERID);
        buffer.append("&siteCode=");
        buffer.append(GlobalUserInfo.USERSITECODE);
        buffer.append("&loginToken=");
        buffer.append(GlobalUserInfo.USERTOKEN);
        try {
            String result = SendData.get(buffer.toString());
            if (StringUtils.isNotBlank(result)) {
                //首先判断list是否为空
                if(!list.isEmpty()){
                    list.clear();
                }
                parseFriend(result, list, "recommend");
                // what 0 means the list was refilled, 2 means a blank reply, and 4 (below) carries
                // the error text.
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (ConnectTimeoutException e) {
            // The timeout paths send what 4 without logging. Only the generic exception is written
            // to WtLog.
            Message message = new Message();
            message.what = 4;
            message.obj = "请求超时，请稍后重试";
            handler.sendMessage(message);
        }catch(SocketTimeoutException e){
            Message message = new Message();
            message.what = 4;
            message.obj = "请求超时，请稍后重试";
            handler.sendMessage(message);
        }
        catch (Exception e) {
            Message message = new Message();
            message.what = 4;
            message.obj = "获取推荐，请稍后重试\n" + e.getMessage();
            WtLog.e(TAG, "Exception:" + e.toString());
            handler.sendMessage(message);
        }
    }

    /**
     * 取得动态详情
     * @param friendID
     * @param commentID
     */
    public void getDynamicDetail(String friendID, String commentID) {
        // commentID is sent under the key "dynamicID", with an empty time and a fixed moreSize of
        // 100.
        StringBuffer buffer = new StringBuffer();
        buffer.append(GlobalURL.GET_DYNAMIC_URL);
        buffer.append("loginID=");
        buffer.append(GlobalUserInfo.USERID);
        buffer.append("&siteCode=");
        buffer.append(GlobalUserInfo.USERSITECODE);
        buffer.append("&loginToken=");
        buffer.append(GlobalUserInfo.USERTOKEN);
        List<NameValuePair> para = new ArrayList<NameValuePair>();
        para.add(new BasicNameValuePair("dynamicID", commentID));
        para.add(new BasicNameValuePair("time", ""));
        para.add(new BasicNameValuePair("moreSize", "100"));
        para.add(new BasicNameValuePair("friendID", friendID));
        try {
            String result = SendData.sendData(buffer.toString(), para, context, true);
            // The reply, even a blank one, is passed on unparsed as what 1.
            handler.obtainMessage(1, result).sendToTarget();
        } catch (ConnectTimeoutException e) {
            // Every failure, timeout or not, sends what 24 with the same timeout text.
            handler.obtainMessage(24, "请求超时，请稍后重试").sendToTarget();
        } catch(SocketTimeoutException e){
            handler.obtainMessage(24, "请求超时，请稍后重试").sendToTarget();
        } catch (Exception e) {
            handler.obtainMessage(24, "请求超时，请稍后重试").sendToTarget();
            e.printStackTrace();
        }
    }

    /**
     * 获得朋友们的动态
     * @param friendID
     * @param size 动态数
     * @param time
     * @param type 0为更多， 1为刷新
     * @param list
     */

    public void getNewDynamic(String friendID, int size, String time, String type, ArrayList list) {
        // Here the session values travel as request parameters rather than in the query string,
        // and the loginID slot carries friendID.
        List<NameValuePair> para = new ArrayList<NameValuePair>();
        para.add(new BasicNameValuePair("loginID", friendID));
        para.add(new BasicNameValuePair("siteCode", GlobalUserInfo.USERSITECODE));
        para.add(new BasicNameValuePair("loginToken", GlobalUserInfo.USERTOKEN));
        para.add(new BasicNameValuePair("moreSize", "" + size));
        para.add(new BasicNameValuePair("time", time));
        para.add(new BasicNameValuePair("type", type));
        try {
            String result = SendData.sendData(GlobalURL.GET_DYNAMIC_URL, para, context, true);
            if(StringUtils.isNotBlank(result)){
                // The list is only cleared, never filled, by this method. A refresh (type "1")
                // clears it when the reply is neither blank nor exactly "[]". For example, a
                // refresh returning "[]" keeps the old items, and type "0" never clears.
                if(!"[]".equals(result) && "1".equals(type)) {
                    list.removeAll(list);
                }
            }
            WtLog.i(TAG, "dynamic: " + result);
            // what 0 is sent even when the reply is blank; the receiver parses obj itself.
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = result;
            handler.sendMessage(msg);

        } catch (ConnectTimeoutException e) {
            // Both timeout types and the generic failure all use what 4, but their texts differ.
            Message msg = new Message();
            msg.what = 4;
            msg.obj = "连接超时，请您稍候重试";
            handler.sendMessage(msg);
        }catch(SocketTimeoutException e){
            Message msg = new Message();
            msg.what = 4;
            msg.obj = "连接超时，请您稍候重试";
            handler.sendMessage(msg);
        }
        catch (Exception e) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = "连接失败，请您稍候重试";
            handler.sendMessage(msg);
            e.printStackTrace();
            WtLog.e(TAG, e.toString());
        }


    }

    /**
     * 删除朋友动态
     */
    public void delDynamic(String friendId, String id, String type, boolean isDelComment) {
        // isDelComment switches both the URL and the key name, so id is read as a comment id or as
        // a dynamic id.
        StringBuffer buffer = new StringBuffer();
        String tag = "dynamicID";
        String url = GlobalURL.DEL_DYNAMIC_URL;
        if(isDelComment) {
             url = GlobalURL.DEL_DYNAMIC_COMMENT_URL;
             tag = "commentID";
        }
        buffer.append(url);
        buffer.append("loginID=");
        buffer.append(GlobalUserInfo.USERID);
        buffer.append("&siteCode=");
        buffer.append(GlobalUserInfo.USERSITECODE);
        buffer.append("&loginToken=");
        buffer.append(GlobalUserInfo.USERTOKEN);
        buffer.append("&" + tag + "=");
        buffer.append(id);
        try {
            String result = SendData.get(buffer.toString());
            //解析返回的json数据
            JSONObject obj = new JSONObject(result);
                if(obj.getBoolean("success")) {
                    // what 18 or 19 carries the deleted id so the receiver can drop that item. A
                    // successful reply with any other type value posts nothing.
                    if("0".equals(type)) {
                        //删除本人的动态
                        handler.obtainMessage(18, id).sendToTarget();
                    } else if("1".equals(type)){
                        //删除朋友的动态
                        handler.obtainMessage(19, id).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(17, "删除动态失败").sendToTarget();
                }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            handler.obtainMessage(17, "请求超时，请稍后重试").sendToTarget();
        }catch(SocketTimeoutException e){
            e.printStackTrace();
            handler.obtainMessage(17, "请求超时，请稍后重试").sendToTarget();
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(17, "删除动态失败" + e.getMessage()).sendToTarget();
        }
    }
    /**
     * 获得我的关注列表
     */
    public void getMyAttention(String loginID, int pageNum, int pageSize, ArrayList<Friend> list) {
            // The loginID argument, not GlobalUserInfo.USERID, fills the loginID query value.
            StringBuffer buffer = new StringBuffer();
            ArrayList<Friend> friends = new ArrayList<Friend>();
            buffer.append(GlobalURL.GET_MYATTENTION_URL);
            buffer.append("loginID=");
            buffer.append(loginID);
            buffer.append("&siteCode=");
            buffer.append(GlobalUserInfo.USERSITECODE);
            buffer.append("&loginToken=");
            buffer.append(GlobalUserInfo.USERTOKEN);
            buffer.append("&pageSize=");
            buffer.append(pageSize);
            buffer.append("&pageNum=");
            buffer.append(pageNum);
            try {
                    String result = SendData.get(buffer.toString());
                    WtLog.i(TAG, "myAttention: " + result);
                     // Page 0 is cleared before parsing and the reply is not checked for blank. A
                     // blank or bad reply therefore makes parseFriend throw, leaves the list empty
                     // and sends what 24.
                     if(pageNum == 0) {
                            list.clear();
                    }
                    parseFriend(result, list, "attention");
                    // what 20 carries no obj; the parsed friends are already in the caller's list
                    // and saved under type "attention".
                    handler.sendEmptyMessage(20);
            } catch (ConnectTimeoutException e){
                    Message msg = new Message();
                    msg.what = 24;
                    msg.obj = "请求超时，请稍后重试";
                    handler.sendMessage(msg);
            } catch (SocketTimeoutException e) {
                    Message msg = new Message();
                    msg.what = 24;
                    msg.obj = "请求超时，请稍后重试";
                    handler.sendMessage(msg);
            } catch (Exception e){
                    Message msg = new Message();
                    msg.what = 24;
                    msg.obj = "请求失败，请稍后重试";
                    WtLog.e(TAG, e.toString());
                    handler.sendMessage(msg);
                    e.printStackTrace();
            }
    }
}
