/*
 * Keeps a two-level course list in which group holds one map per course from the controller's
 * database and childList holds that course's child items at the same index. The constructor builds
 * both lists. For each course whose filename contains "_wats" and whose torrent reports
 * percentDone of 1 or more, a new thread fetches paths.xml from the local web server and parses it
 * with ChildSAXHandler. That thread stores the items at the course's index, sends message 1 to the
 * handler and records each child through ChildTordbUtil. pauseAll pauses unfinished downloads at
 * both levels and then sends message 88 if no unfinished child is left in activity 3 or 4.
 */
package org.teldanix.utils;

import android.content.Context;
import android.os.Handler;

import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teldanix.db.ChildTordbUtil;
import org.teldanix.play.NetUtil;
import org.teldanix.ui.activity.GloableParameters;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HelperDownControl {
	
	/**
	 * Receives message 1 after a child list is stored and message 88 from pauseAll.
	 */
	private Handler handler;
	private Context context;
	/**
	 * 课程列表数据.
	 */
	private ArrayList childList = new ArrayList();
	/**
	 * Each element is a LinkedHashMap holding "course" mapped to a Course and "select" mapped to
	 * "f"; index i here lines up with index i in childList.
	 */
	private ArrayList group=new ArrayList();

	public HelperDownControl(Handler handler, Context context) {
		super();
		this.handler = handler;
		this.context = context;
		initList();
	}

	private void checkTorrent(final Course course,final int position,TorStat ts) {
		// The fetch starts only for a non-null state with percentDone of at least 1, and it runs
		// on its own thread, so the caller does not wait for the network or the parsing.
		if (null!=ts) {
			if(ts.percentDone>=1){
				new Thread(){
					public void run() {
						getChild(course,position);
					}
				}.start();
			}
		}
	}
	
	final void getChild(final Course course,final int position) {
		// Built from the nginx port and the course filename, so the file is served by the local
		// web server.
		String address = "http://127.0.0.1:" + WebServerManager.getNginxPort()
				+ "/WHATYP2PDATA/wats/" + course.filename + "/paths.xml";
		String content = NetUtil.getHtml_data(address);
		ArrayList items = new ArrayList();
		// An empty response skips parsing, but an empty list is still stored at position and
		// message 1 is still sent.
		if (content.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			try {
				sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					// External entities are switched off before parsing; a parser that rejects
					// these features is used unchanged.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
					// 解析器不支持这些特性
				}
				ChildSAXHandler ssh = new ChildSAXHandler(items,course);
				xr.setContentHandler(ssh);
				xr.parse(new InputSource(new ByteArrayInputStream(content
						.getBytes())));
				// The value returned by getResult is not used here.
				ssh.getResult();
			} catch (Exception e) {

			}
		}
		// Replaces the empty list that initList placed at this index; position must still be valid
		// in childList when the worker thread reaches this line.
		childList.set(position, items);
		handler.sendEmptyMessage(1);
		//更新数据库
		int size = items.size();
		if (size>0) {
			// The database is opened only when there are rows to insert, and it is closed after
			// the last insert.
			ChildTordbUtil childTordbUtil = ChildTordbUtil.getIntence(context);
			childTordbUtil.open();
			for (int i = 0; i < size; i++) {
				LinkedHashMap itemMap = (LinkedHashMap) items.get(i);
				Course c = (Course) itemMap.get("course");
				childTordbUtil.insert(c.courseid, c.torname);
			}
			childTordbUtil.close();
		}
		
	}

	/*
	 * 添加所有课程到列表.
	 */
	private boolean initList() {
		LinkedHashMap allcourse = GloableParameters.myController
				.getCourseFromDB();

		// When the counts match and every course in group is still a key (by onlineid) in
		// allcourse, the method returns false and changes nothing. For example, 3 courses on both
		// sides with all 3 ids found means no rebuild, while a course with a new onlineid forces
		// one.
		if (allcourse.size() == group.size()) {
			//判断是否完全一致,若不一致，更新。增，减、改
			boolean update = true;
			for (int i = 0, size = group.size(); i < size; i++) {
				LinkedHashMap temp = (LinkedHashMap) group.get(i);
				Course c = (Course) temp.get("course");
				if (allcourse.containsKey(c.onlineid)) {
				}else{
					update = false;
					break;
				}
			}
			
			if (update) {
				return false;
			}
		}
		
		Iterator iter = allcourse.entrySet().iterator();

		group.clear();

		// Each child list is cleared before it is removed, so any other reference to that list
		// also ends up empty.
		while (!childList.isEmpty()) {
			((ArrayList) childList.get(0)).clear();
			childList.remove(0);
		}
		
		int i =0;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object val = entry.getValue();
			Course course = (Course) val;
			// Courses whose torname is "local" are skipped and get no index. i advances only for
			// added courses, which keeps group and childList aligned.
			if (null!=course.torname) {
				if (course.torname.equals("local")) {
					continue;
				}
			}
			
			LinkedHashMap tempmap = new LinkedHashMap();
			tempmap.put("course", course);

			tempmap.put("select", "f");
			group.add(i,tempmap);
			ArrayList temp = new ArrayList();
			childList.add(i, temp);
			// Only these courses can get children; a null state or a percentDone below 1 leaves
			// the child list empty.
			if (course.filename.contains("_wats")) {
				TorStat ts = GloableParameters.myController
						.getTorrentState(course.torname);
				checkTorrent(course, i, ts);
			}
			i++;
		}

		return true;
	}

	private boolean isAllPause() {
		// Only child entries are checked, and the method returns false at the first unfinished
		// child in activity 4 or 3.
		for (int i = 0,childSize=childList.size(); i < childSize; i++) {
			ArrayList childrenList = (ArrayList) childList.get(i);
			for (int j = 0,k=childrenList.size(); j < k; j++) {
				LinkedHashMap map = (LinkedHashMap) childrenList.get(j);
				Course f = (Course) map.get("course");
				TorStat ts = GloableParameters.myController
						.getTorrentState(f.torname);
				if (null != ts) {
					if (ts.percentDone<1)
					if (ts.activity == 4||ts.activity == 3) {
						return false;
					} 
				}
			}
		}
		return true;
	}

	private void startAll() {
		//先判断一级的
		for (int i =0,gSize=group.size();i<gSize;i++) {
			LinkedHashMap temp = (LinkedHashMap) group.get(i);
			Course c = (Course) temp.get("course");
			TorStat ts = GloableParameters.myController
			.getTorrentState(c.torname);
			if (null!=ts) {
				if (ts.percentDone<1)
						if (ts.activity != 4) {
							GloableParameters.myController.startDownloading(c,
									"", false);
						}

			}
		}
		
		
		for (int i = 0,childSize=childList.size(); i < childSize; i++) {
			ArrayList childrenList = (ArrayList) childList.get(i);
			for (int j = 0,k=childrenList.size(); j < k; j++) {
				LinkedHashMap map = (LinkedHashMap) childrenList.get(j);
				Course f = (Course) map.get("course");
				TorStat ts = GloableParameters.myController
						.getTorrentState(f.torname);
				if (null != ts) {
					if (ts.percentDone<1)
						if (ts.activity != 4) {
							GloableParameters.myController.startDownloading(f,
									f.filename, false);
						}
				}
			}
		}

	}

	/*
	 * 暂停所有未完成的下载
	 */
	public void pauseAll() {
		// Uses the same test as isAllPause, but it also pauses group-level courses.
		for (int i =0,gSize=group.size();i<gSize;i++) {
			LinkedHashMap temp = (LinkedHashMap) group.get(i);
			Course c = (Course) temp.get("course");
			TorStat ts = GloableParameters.myController
			.getTorrentState(c.torname);
			if (null!=ts) {
				if (ts.percentDone<1)
					if (ts.activity == 4||ts.activity == 3) {
						GloableParameters.myController
						.pauseDownloading(c);
						WtLog.d("NetReceiver","Group:KILL A DOWNLOADTASK");
					}
			}

		}
		
		
		for (int i = 0,childSize=childList.size(); i < childSize; i++) {
			ArrayList childrenList = (ArrayList) childList.get(i);
			for (int j = 0,k=childrenList.size(); j < k; j++) {
				LinkedHashMap map = (LinkedHashMap) childrenList.get(j);
				Course f = (Course) map.get("course");
				TorStat ts = GloableParameters.myController
						.getTorrentState(f.torname);
				if (null != ts) {
					if (ts.percentDone<1)
					if (ts.activity == 4||ts.activity == 3) {
						GloableParameters.myController.pauseDownloading(f);
						WtLog.d("NetReceiver","Childs:KILL A DOWNLOADTASK");
					}
				}
			}
		}
		// The group courses paused above play no part in this check.
		if (isAllPause()) {
			handler.sendEmptyMessage(88);
		}
	}
}
