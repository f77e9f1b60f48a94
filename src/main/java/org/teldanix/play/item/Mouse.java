/*
 * Fetches point data from a path, parses it into MouseItem entries in the caller's list, and
 * schedules the first point still due as message 40 on the Handler. getMouseList reads the path
 * stored by loadMouse, so loadMouse sets it before each fetch.
 */
package org.teldanix.play.item;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.teldanix.play.NetUtil;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Mouse {

    private List list = null;

    private Handler _handler = null;

    private String _path = null;

    public Mouse(List l, Handler h) {
        list = l;
        _handler = h;
    }

    public void getMouseList() {
        String result = NetUtil.getHtml_data(this._path);
        byte[] _byte;
        // A null fetch result leaves the list empty, since loadMouse cleared it.
        if (result != null) {
            _byte = result.getBytes();

            try {
                XMLReader xr = SAXParserFactory.newInstance().newSAXParser()
                        .getXMLReader();
				/*设置Handler并生成对象*/
                MouseSAXHandler xmlHandler = new MouseSAXHandler(list);
                xr.setContentHandler(xmlHandler);
				/*准备好进行分析*/
                xr.parse(new InputSource(new ByteArrayInputStream(_byte)));

                xmlHandler.getResult();

            }
            // 如果有错误打印出来
            catch (Exception e) {
                String errMsg = e.toString();
                Log.e("tag", errMsg);
            }
        }
    }

    /**
     * 加载数据，通过相对时间发送消息
     */
    public void loadMouse(String path, long time, long nowtime) {
        list.clear();
        this._path = path;
        getMouseList();

        long start = nowtime;
        // 通过相对时间确定开始点
        start = start - (long) ((time) * 1000);

        while (!list.isEmpty()) {
            try {
                MouseItem info = (MouseItem) list.get(0);
                double tmp = info.time;
                if (tmp >= start) {
                    break;
                }
                // 去掉已有的TIME POINT
                list.remove(0);
            } catch (Exception e) {
                // Entries that are not MouseItem are dropped as well.
                list.remove(0);
            }
        }
        if (!list.isEmpty()) {
            MouseItem info = (MouseItem) list.get(0);
            // Only this one point is scheduled and removed; the rest stay in the list.
            list.remove(0);

            Message msg = new Message();
            msg.what = 40;
            msg.obj = info;
            _handler.sendMessageDelayed(msg, (long) (info.time - start));
        }
    }
}
