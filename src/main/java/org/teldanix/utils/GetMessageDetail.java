/*
 * Posts a message id, login type and message type to a URL the caller supplies, and maps the JSON
 * reply to a MessageDetail through BaseParser. Failures are reported to the handler instead of
 * being thrown.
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
import org.teldanix.bean.MessageDetail;
import org.teldanix.unknow.parser.BaseParser;

public class GetMessageDetail {
    /**
     * Returns null either when StringUtils.isBlank accepts the reply or when the request fails. Only the failure
     * path also posts what 12 to handler, which is how a caller can tell the two apart.
     */
    public static MessageDetail getMessageDetail(String id, String loginType, String msgType, String url, Context context, Handler handler) {
        // These parameter names are fixed, and only their values come from the arguments.
        List<NameValuePair> para = new ArrayList<NameValuePair>();
        para.add(new BasicNameValuePair("msgId", id));
        para.add(new BasicNameValuePair("loginType", loginType));
        para.add(new BasicNameValuePair("msgType", msgType));
        try {
            String result = SendData.sendData(url, para, context, true);
            if(StringUtils.isBlank(result)) {
                return null;
            }
            // Any runtime failure while mapping or casting falls into the generic catch below and
            // sends what 12.
            MessageDetail detail = (MessageDetail) BaseParser.getObjFromJson(result, MessageDetail.class);
            return detail;
        } catch (ConnectTimeoutException e) {
            Message msg = new Message();
            msg.what = 12;
            msg.obj = "网络超时，请稍后重试";
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            Message msg = new Message();
            msg.what = 12;
            msg.obj = "网络超时，请稍后重试";
            handler.sendMessage(msg);
        } catch (Exception e) {
            // Timeouts get their own text; any other failure sends this generic text under the
            // same what 12.
            Message msg = new Message();
            msg.what = 12;
            msg.obj = "获取数据失败，请稍后重试, ";
            handler.sendMessage(msg);
        }
        return null;
    }
}
