/*
 * Course detail screen that shows a course's cover, credit, title, study progress and CMS menu
 * list, and lets the user study the course or cache it offline through the shared
 * GloableParameters.myController. Slow work runs on plain threads: fetching imsmanifest.xml and
 * paths.xml from the local nginx server, retrying torrents and waiting for records. Results come
 * back as codes on the static handler, whose MyHandler switch drives the UI. onCreate must run
 * first; it reads the Course from the intent, sets up the DAO and handler, wires the views, then
 * starts menu loading, the record refresh and preDownload. The flags isDownloaded and getRecord
 * and the lists childList and courseChildList are shared between click handlers, worker threads
 * and the handler.
 */
package org.teldanix.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.CourseChild;
import org.teldanix.bean.Menu;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import org.teldanix.db.ChildTordbUtil;
import org.teldanix.db.CourseDao;
import org.teldanix.db.MenuDao;
import org.teldanix.engine.OtherEngine;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.play.DetailBaseActivity;
import org.teldanix.play.DetailBaseActivity.onGetImsListener;
import org.teldanix.play.ImsAdapter;
import org.teldanix.play.NetUtil;
import org.teldanix.play.utils.RemoteFileUtil;
import org.teldanix.ui.adapter.ChapterAdapter;
import org.teldanix.ui.view.AlwaysMarqueeTextView;
import org.teldanix.ui.view.ListDialog;
import org.teldanix.ui.view.ListDialog.OnItemClickListner;
import org.teldanix.utils.AsyncBitmapLoader;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.ChildSAXHandler;
import org.teldanix.utils.Course;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.Market;
import org.teldanix.utils.NginxUtil;
import org.teldanix.utils.PromptManager;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class PageDetail extends DetailBaseActivity implements OnClickListener,
		OnItemClickListener, onGetImsListener {
	private static final String TAG = "PageDetail";
	private TextView titleTv;
	private ImageButton back;
	private TextView tvdown;
	private SmartImageView cover;
	private TextView tv_study;
	private TextView tv_percent;
	private TextView credit;
	private ProgressBar bar;
	private ListView lv_menus;
	private OtherEngine otherEngine;

	private Drawable drawable;
	private Drawable drawable2;
	/**
	 * Set true by setData once a record has been shown; message 15 and a failed message 8 set it
	 * back to false. The tv_study path and getNNetRecord read it to choose between opening the
	 * course or record page and fetching the record first.
	 */
	boolean getRecord = false;
	/**
	 * True when the controller's DB already holds the course (onCreate) or once startDownload has
	 * run; the single-file download paths check it so a course is only queued once.
	 */
	boolean isDownloaded = false;
	/**
	 * Menu items that MenuAdapter reads live; getMenus replaces the list on CMS success and
	 * appends the cached entries on failure.
	 */
	ArrayList menus = new ArrayList();
	private MenuAdapter menuAdapter;
	MenuDao dao;
	private String path;
	private String STORE_NAME = "Settings";
	Market market;
	private CourseChild modelCourse;
	/**
	 * Each entry is a LinkedHashMap holding a Course under "course", filled from paths.xml by
	 * ChildSAXHandler. After filtering, position j here matches position j in courseChildList, and
	 * showChapterDialog relies on that.
	 */
	ArrayList childList = new ArrayList();
	LinkedList courseChildList = new LinkedList();
	ChildCourseDao childDao;
	private boolean isOffLine;// 标注是否为离线
	/**
	 * Static so worker threads and other classes can post to the page; each onCreate replaces it
	 * with a MyHandler bound to the new instance.
	 */
	public static Handler handler;
	ListDialog dialog;
	ProgressDialog chapterDialog;
	ProgressBar bar2;

	private HashSet yeild = new HashSet();

	/**
	 * Shows a toast and returns false when 50 MB or less is free; startDownload then stops.
	 */
	private boolean checkDisk() {
		if (remainSpace() <= 50) {
			showToast("暂时无法下载,剩余空间不足!");
			return false;
		}
		return true;
	}

	/**
	 * True only for a non-blank url ending in ".wat"; the buttons, the menu and preDownload all
	 * use this same test.
	 */
	private boolean checkHasWat() {
		Log.d(TAG, "URL: " + myCourse.url);
		return (StringUtils.isNotBlank(myCourse.url) && myCourse.url.endsWith(".wat"));
	}

	/**
	 * Network type 0 is treated as offline and 2 as 3G, which is refused unless
	 * CrashApplication.allow3G is set. As with checkDisk, a refusal returns false and
	 * startDownload stops.
	 */
	private boolean checkNet() {
		int netstatus = SendData.getNNetType(this);
		if (netstatus == 0) {
			showToast("暂时无法下载,请检查网络连接!");
			return false;
		} else if (!CrashApplication.allow3G && 2 == netstatus) {
			showToast("3G网络不允许下载，可在设置中开启!");
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when "success" is the string "true" and the first row of "rows" has a
	 * non-empty "items" array. The loop breaks after the first row, so
	 * {"success":"true","rows":[{"items":[]},{"items":[1]}]} gives false. Any parse error is
	 * printed and gives false.
	 */
	private boolean checkRecordIsComplete(String record) {
		boolean ret = false;
		JSONObject all;
		WtLog.d(TAG, "RECORD ONLINE:" + record);
		try {
			all = new JSONObject(record);
			if (all.getString("success").equals("true")) {
				JSONArray jsonArray = all.getJSONArray("rows");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					JSONArray items = object.getJSONArray("items");
					if (items != null && items.length() > 0) {
						ret = true;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private void checkURL() {
		if (StringUtils.isBlank(myCourse.url) || !myCourse.url.endsWith(".wat")) {
			showToast("暂时无法下载,下载地址不正确");
			return;
		}

	}

	/**
	 * Stops and removes every child torrent that ChildTordbUtil recorded for this course id, then
	 * deletes those rows; onBackPressed calls it before leaving.
	 */
	private void deleteTempChild() {
		ChildTordbUtil intence = ChildTordbUtil.getIntence(this);
		ArrayList childTorName = intence.getChildTorName(myCourse.courseid);
		if (childTorName.size() > 0) {
			for (int index = 0; index < childTorName.size(); index++) {
				String tbc = (String) childTorName.get(index);
				GloableParameters.myController.stopTorrent(tbc);
				GloableParameters.myController.removeTorrent(tbc);
			}
		}
		intence.delete(myCourse.courseid);
	}

	/**
	 * Calls initChildCourse every 500 ms on a worker thread, for up to ten tries. After the 3rd,
	 * 6th and 9th failure it removes and restarts the course torrent. Success posts 33, which
	 * shows the chapter dialog; ten failures post 32, the timeout toast. A success on the first
	 * try leaves sleepTime at 0, so the final test picks 33.
	 */
	private void doInitChild() {
		new Thread() {
			int sleepTime = 0;

			@Override
			public void run() {
				while (true) {
					sleepTime++;
					boolean initChildCourse = initChildCourse(myCourse,
							childList);
					if (initChildCourse) {
						sleepTime = 0;
						break;
					}
					SystemClock.sleep(500);
					// The restart gives the local server a fresh copy of the course to serve
					// paths.xml from before the next tries.
					if (sleepTime == 3 || sleepTime == 6 || sleepTime == 9) {
						GloableParameters.myController
								.removeTorrent(myCourse.torname);
						GloableParameters.myController.startDownloading(
								myCourse, "", true);
					}
					// sleepTime goes above 9 only after the tenth failed try; a success resets it.
					if (sleepTime > 9) {
						break;
					}
				}
				if (sleepTime > 9) {
					handler.sendEmptyMessage(32);
				} else {
					handler.sendEmptyMessage(33);
				}

			}

		}.start();
	}

	/**
	 * Checks that imsmanifest.xml is served by the local server. Local courses sit under
	 * /wats/jalnorioWats/, streamed ones under /WHATYP2PDATA/wats/. Blocking network call, so keep it
	 * off the UI thread.
	 */
	final boolean exsitManifest(Course course) {
		String filename = course.filename;
		String file;
		if (course.local) {
			file = "http://127.0.0.1:" + WebServerManager.getNginxPort()
					+ "/wats/" + "jalnorioWats/" + filename + "/imsmanifest.xml";
		} else {
			file = "http://127.0.0.1:" + WebServerManager.getNginxPort()
					+ "/WHATYP2PDATA/" + "wats/" + filename + "/imsmanifest.xml";
		}
		String html_data = NetUtil.getHtml_data(file);
		return StringUtils.isNotBlank(html_data);
	}

	/**
	 * On success, caches the menu list under onlineid. On failure, falls back to the cached copy,
	 * which is looked up under the same onlineid. The callback touches
	 * views, so it is expected to run on the UI thread.
	 */
	private void getMenus() {
		bar2.setVisibility(View.VISIBLE);
		if (otherEngine == null) {
			otherEngine = (OtherEngine) BeanFactory.getImpl(OtherEngine.class);
		}
		otherEngine.getCMS(new SimpleAnalyzeBackBlock() {

			@Override
			public void OnAnalyzeBackBlock(StateResult result, List list) {
				if (result.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS)) {
					bar2.setVisibility(View.GONE);
					if (dao != null) {
						if (dao.isMenuExist(myCourse.onlineid)) {

							// Stored as the {"info":[...]} JSON that the failure branch parses.
							dao.updateMenu(myCourse.onlineid, menuCache(list));
						} else {
							dao.insertMenu(myCourse.onlineid, menuCache(list));

						}
					}
					menus = (ArrayList) list;
					setMenuAdapter();
				} else if (result.getResultCode().equals(
						ResultCode.RESULT_CODE_FAILURE)) {
					bar2.setVisibility(View.GONE);
					if (dao != null) {
						if (dao.isMenuExist(myCourse.onlineid)) {
							try {
								String menuString = dao
										.getMenu(myCourse.onlineid);
								Menu info = null;
								JSONObject json = new JSONObject(menuString);
								JSONArray jsonArray = json.getJSONArray("info");
								int length = jsonArray.length();
								for (int i = 0; i < length; i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									info = new Menu();
									info.menuId = jsonObject
											.getString("menuID");
									info.menuIoc = jsonObject
											.getString("menuIoc");
									info.menuName = jsonObject
											.getString("menuName");
									menus.add(info);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						setMenuAdapter();
					} else {
						WtToast.show(PageDetail.this, "获取课程栏目失败，请稍后重试！");
					}

				} else if (result.getResultCode().equals(
						ResultCode.RESULT_CODE_NETWORK_FAILURE)) {
					// 网络异常
					WtToast.show(PageDetail.this, "网络异常,请稍后重试!");
				}
			}
		}, myCourse.onlineid);

	}
	
	
	/**
	 * The menus in the {"info":[{"menuID", "menuIoc", "menuName"}]} form of the CMS reply.
	 */
	private static String menuCache(List list) {
		JSONArray info = new JSONArray();
		try {
			for (Object o : list) {
				Menu m = (Menu) o;
				info.put(new JSONObject().put("menuID", m.menuId)
						.put("menuIoc", m.menuIoc).put("menuName", m.menuName));
			}
			return new JSONObject().put("info", info).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Starts refreshExsitRecord1, which spawns its own thread, then waits a fixed 5 s and checks
	 * getRecord. PageRecordNew opens only if setData has already set getRecord by then. Otherwise
	 * the spinner and dialog close and a timeout toast is shown.
	 */
	final void getNNetRecord(final boolean isFromNNet) {
		new Thread() {

			public void run() {
				refreshExsitRecord1();
				SystemClock.sleep(5000);
				if (getRecord) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bar2.setVisibility(View.GONE);
						}
					});
					jumpToPageRecord();
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							bar2.setVisibility(View.GONE);
							// chapterDialog is only created in introLearn; messages 10 and 13 come
							// here without it.
							if (chapterDialog != null)
								chapterDialog.dismiss();
							WtToast.show(PageDetail.this, "获取章节信息超时了,请您稍后重试!");

						}
					});
				}

			};

		}.start();

	}
	
	/**
	 * Returns "" for a missing key; remainSpace treats an empty path as external storage.
	 */
	private String getPreference(String perference) {
		SharedPreferences settings = getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
		return settings.getString(perference, "");
	}

	/**
	 * Null when no controller exists, and onCreate then skips the label update.
	 */
	private TorStat getTorrentState(String filename) {
		if (GloableParameters.myController != null) {
			return GloableParameters.myController.getTorrentState(filename);
		}
		return null;
	}

	/**
	 * Fetches paths.xml from the same two roots that exsitManifest uses and SAX-parses it into
	 * childList. Entries whose torname contains "model" or "navigate" are then dropped. For each
	 * remaining position j, a CourseChild is loaded from ChildCourseDao or built and inserted,
	 * then added to courseChildList at j. This is a blocking network call, so callers run it off
	 * the UI thread.
	 */
	final boolean initChildCourse(Course course, ArrayList childList) {
		String filename = course.filename;
		String file;
		if (course.local) {
			file = "http://127.0.0.1:" + WebServerManager.getNginxPort()
					+ "/wats/" + "jalnorioWats/" + filename + "/paths.xml";
		} else {
			file = "http://127.0.0.1:" + WebServerManager.getNginxPort()
					+ "/WHATYP2PDATA/" + "wats/" + filename + "/paths.xml";
		}
		String html_data = NetUtil.getHtml_data(file);
		if (html_data.length() > 0) {

			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				ChildSAXHandler chandler = new ChildSAXHandler(childList, course);
				reader.setContentHandler(chandler);
				InputSource source = new InputSource(
						new ByteArrayInputStream(html_data.getBytes()));
				reader.parse(source);
				chandler.getResult();
				if (childDao == null) {
					childDao = new ChildCourseDao(this, GlobalUserInfo.USERID);
				}
				Iterator iterator = childList.iterator();
				while (iterator.hasNext()) {
					LinkedHashMap map = (LinkedHashMap) iterator.next();
					Course ct = (Course) map.get("course");
					// The removal runs through the iterator, so the list can shrink while it is
					// walked; positions are fixed only after this loop.
					if (ct.torname.contains("model")
							|| ct.torname.contains("navigate")) {
						iterator.remove();
						continue;
					}
				}
				if (childList != null && childList.size() > 0) {
					for (int j = 0; j < childList.size(); j++) {
						LinkedHashMap map = (LinkedHashMap) childList.get(j);
						Course ct = (Course) map.get("course");
						CourseChild hasChild = childDao.isChildExist(
								myCourse.onlineid, ct.torname);
						if (hasChild == null) {
							CourseChild child = new CourseChild();
							// Chapter numbers start at 1: the third remaining entry (j = 2) gets
							// index 3.
							child.courseChapterIndex = j + 1;
							child.courseChapterTorname = ct.torname;
							child.courseName = ct.coursename;
							child.courseChapterWatUrl = ct.url;
							child.isDownload = false;
							// New chapters start at downloadStatus 0; showChapterDialog only
							// starts downloads for rows still at 0.
							child.downloadStatus = 0;
							courseChildList.add(j, child);
							if (child.courseChapterTorname.contains("model")) {
								modelCourse = child;
							}
							// The parent course's ids are copied onto the child Course before
							// insert so the DB row is tied to this course.
							ct.courseid = myCourse.courseid;
							ct.coursecode = myCourse.coursecode;
							ct.onlineid = myCourse.onlineid;
							childDao.insert(ct, child);
						} else {
							if (hasChild.courseChapterTorname.contains("model")) {
								modelCourse = hasChild;
							}
							courseChildList.add(j, hasChild);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The result depends only on whether paths.xml came back non-blank, so a parse error still
		// yields true and doInitChild stops retrying.
		return StringUtils.isNotBlank(html_data);
	}

	/**
	 * Shows chapterDialog, then on a worker thread waits up to five 500 ms rounds for
	 * imsmanifest.xml, restarting the course torrent after each miss. With a record already loaded
	 * it opens PageRecordNew on the UI thread. Without one it calls refreshMeRecord when the
	 * course is downloaded, or getNNetRecord otherwise.
	 */
	private void introLearn() {

		// A visible bar2 means a fetch is already running, so a second tap returns before a second
		// dialog and thread are created.
		if (bar2.getVisibility() == View.VISIBLE) {
			return;
		}

		chapterDialog = new ProgressDialog(PageDetail.this);
		chapterDialog.setIcon(android.R.drawable.ic_dialog_info);
		chapterDialog.setTitle(R.string.app_name);
		chapterDialog.setMessage("获取章节列表信息中，请稍候...");
		chapterDialog.setCanceledOnTouchOutside(false);
		chapterDialog.show();

		bar2.setVisibility(View.VISIBLE);
		new Thread() {

			@Override
			public void run() {
				try {

					int count = 0;
					while (count < 5) {
						if (exsitManifest(myCourse)) {
							break;
						}
						SystemClock.sleep(500);
						count++;

						GloableParameters.myController.stopTorrent(myCourse.torname);
						GloableParameters.myController.startDownloading(
								myCourse, "", true);
					}
					if (isDownloaded) {
						if (!getRecord) {
							refreshMeRecord();
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									bar2.setVisibility(View.GONE);
									jumpToPageRecord();

								}
							});
						}
					} else {
						// 获得课程记录
						if (getRecord == false) {
							getNNetRecord(true);
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									bar2.setVisibility(View.GONE);
									jumpToPageRecord();

								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * True when at least one activity resolves the intent; jumpToAnswer uses it to show a dialog
	 * instead of calling startActivity with nothing to handle it.
	 */
	private boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		if (resolveInfo.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same 50 MB line as checkDisk but shows no toast; more than 50 MB is required, so
	 * exactly 50 fails.
	 */
	private boolean isSpaceZg() {
		double remain = remainSpace();
		final boolean b = remain > 50d ? true : false;
		return b;
	}

	/**
	 * Opens an external app's activity by explicit component, passing the user name and the
	 * course's room id; the pass and roomname extras are sent empty.
	 */
	private void jumpToAnswer() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.jalnorio.phoneinteract",
				"com.jalnorio.phoneinteract.AppInterfaceActivity"));
		intent.setAction("android.intent.action.View");
		intent.putExtra("name", GlobalUserInfo.USERNAME);
		intent.putExtra("pass", "");
		intent.putExtra("roomid", myCourse.roomid);
		intent.putExtra("roomname", "");
		if (!isIntentAvailable(this, intent)) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("您的手机中未安装\"交互系统\"，不能打开。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					}).create().show();
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Request code 2 ties this to onActivityResult, which refreshes progress when PageRecordNew
	 * returns result 0.
	 */
	final void jumpToPageRecord() {
		if (chapterDialog != null && chapterDialog.isShowing())
			chapterDialog.dismiss();
		Intent intent_record = new Intent();
		intent_record.putExtra("courseName", myCourse.coursename);
		intent_record.putExtra("percent", myCourse.studyPercent);
		intent_record.setClass(PageDetail.this, PageRecordNew.class);
		startActivityForResult(intent_record, 2);
	}

	/**
	 * Pre-fetch only for chaptered ("_wats") courses with a .wat url. When RemoteFileUtil reports
	 * a state other than 1 for the course's imsmanifest.xml and the network type is 1, it starts
	 * the course download. With any other state or network type it does nothing.
	 */
	private void preDownload(Course course) {
		if(checkHasWat()&&course.torname.contains("_wats")){
			final String filename = course.filename;
			int downloadStatus = 0;
			final String torFile = RemoteFileUtil.getWatsRoot(course.filename)
					+ "/imsmanifest.xml";
			downloadStatus = RemoteFileUtil.getFileState(torFile);
	
				if (downloadStatus != 1) {
					final int netType = SendData.getNNetType(this);
					if (1 == netType) {
						GloableParameters.myController.startDownloading(course, "", true);
					}
				} 
		}
	}

	/**
	 * refreshExistRecord from the base class runs only when the manifest is served; otherwise the
	 * miss is only logged and getRecord stays as it was, which is what getNNetRecord checks after
	 * its 5 s wait.
	 */
	final void refreshExsitRecord1() {
		new Thread() {

			public void run() {
				try {
					if (exsitManifest(myCourse)) {
						WtLog.d(TAG, "manifest is has!");
						refreshExistRecord();
					}else{
						WtLog.d(TAG, "manifest is NOT Find!");
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}.start();
	}

	/**
	 * Does nothing when ims is null; otherwise refreshes ims off the UI thread and posts 310 so
	 * setData runs on the handler.
	 */
	final void refreshLocal() {
		new Thread() {

			public void run() {

				if (ims != null) {
					ims.refresh();

					handler.sendEmptyMessage(310);

				}

			}
		}.start();
	}

	/**
	 * Runs on the caller's thread; any exception from ims or setData is swallowed.
	 */
	final void refreshLocalLua() {
		try {
			ims.getRecord();
			setData();

		} catch (Exception e) {
		}

	}

	/**
	 * Free megabytes on the configured path, or on external storage when the path is empty.
	 * Example: 25600 available blocks of 4096 bytes give 104857600 bytes, which divided by 1024
	 * twice is 100.0 MB. Any exception, a null path included, returns 0, so the download checks
	 * refuse.
	 */
	private double remainSpace() {
		try {
			DecimalFormat format = new DecimalFormat("######0.00");
			File sdcardDir;
			if (path.isEmpty()) {
				sdcardDir = Environment.getExternalStorageDirectory();
			} else {
				sdcardDir = new File(path);
			}
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			return availCount * blockSize / 1024d / 1024d;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Tries the local file in myCourse.pic first. If it doesn't decode, the default image is shown
	 * and, when both pic and url are set, an AsyncBitmapLoader bound to the handler loads
	 * myCourse.url.
	 */
	final void setCorver() {
		Bitmap bitmap = BitmapFactory.decodeFile(myCourse.pic);
		if (bitmap != null) {
			cover.setImageBitmap(bitmap);
		} else {
			cover.setImageResource(R.drawable.image_default_195_130);
			if (myCourse.pic != null && myCourse.pic.length() > 0
					&& myCourse.url != null && !myCourse.url.isEmpty()) {
				AsyncBitmapLoader loader = new AsyncBitmapLoader(handler,
						0, true);
				String mpic = myCourse.url;
				loader.loadBitmap(mpic);
			}

		}
	}

	// 刷新学习记录
	final void setData() {
		try {
			// getPercent() is read as a fraction: 0.37 becomes 37. The shown value never drops
			// below the saved studyPercent. When the two differ, the larger one is broadcast on
			// "com.jalnorio.course" and written to the course DB.
			int percent = (int) (ims.getPercent() * 100);
			// The bounds are copied from the current progress drawable so that swapping in either
			// drawable keeps the bar's size.
			drawable.setBounds(bar.getProgressDrawable().getBounds());
			drawable2.setBounds(bar.getProgressDrawable().getBounds());
			// Example: a saved studyPercent of "45.6" gives an oldPercent of 45; an ims percent of
			// 0.30 gives 30, so 45 is broadcast, shown and saved.
			int oldPercent = 0;
			String oldPercentString = myCourse.studyPercent;
			if (StringUtils.isNotBlank(oldPercentString)) {
				oldPercent = (int) Float.parseFloat(oldPercentString);
			}
			if (percent != oldPercent) {
				percent = percent > oldPercent ? percent : oldPercent;
				Intent data = new Intent("com.jalnorio.course");
				data.putExtra("id", myCourse.onlineid);
				data.putExtra("percent", percent);
				sendBroadcast(data);
			}
			// At 100 or more the green drawable is used, below that the normal one.
			if (percent >= 100) {
				bar.setProgressDrawable(drawable);
			} else {
				bar.setProgressDrawable(drawable2);
			}
			bar.setProgress(percent);
			tv_percent.setText(percent + "%");
			// getRecord is set only after the progress has been drawn; an exception above skips it
			// and the DB write.
			getRecord = true;
			myCourse.studyPercent = String.valueOf(percent);
			CourseDao intence = CourseDao.getIntence(this);
			// The DAO is opened and closed under this class's name around the single update.
			intence.open(getClass().getName());
			intence.updateCourseReadpercent(myCourse.onlineid,
					String.valueOf(percent));
			intence.close(getClass().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes any PromptManager dialog, then builds the ListDialog once; later calls only show it
	 * again, so its ChapterAdapter keeps reading courseChildList. A tap on a row registers the
	 * course with the controller. Only a row at downloadStatus 0 moves to 1, is saved, and starts
	 * the Course at the same position of childList; rows already at 1 trigger no second download.
	 */
	final void showChapterDialog() {
		PromptManager.closeProgressDialog();

		if (dialog == null) {

			dialog = new ListDialog(this,R.style.dialog);
			dialog.setTitle("离线缓存");
			dialog.setMessage("请选择要缓存的章节");
			dialog.setDivider(this.getResources().getDrawable(R.color.white));
			dialog.setDividerHeight(DensityUtil.dip2px(this, (float) 20));
			dialog.setOnItemClickListener(new OnItemClickListner() {

				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					myCourse.isDownload = true;
					GloableParameters.myController.addCourse(myCourse, "");
					CourseChild ct = (CourseChild) courseChildList
							.get(position);
					if (ct.downloadStatus == 0) {
						ct.downloadStatus = 1;
						dialog.notifyDataSetChanged();
						if (childDao == null) {
							childDao = new ChildCourseDao(PageDetail.this,
									GlobalUserInfo.USERID);
						}
						childDao.updateDownStatus(myCourse.onlineid,
								ct.courseChapterTorname, ct.downloadStatus);
						LinkedHashMap map = (LinkedHashMap) childList
								.get(position);
						Course child = (Course) map.get("course");
						GloableParameters.myController.startDownloading(child,
								"", true);
						WtToast.show(dialog.getContext(), "该节点已添加到“我的缓存”");
					}

				}

			});
			ChapterAdapter adapter = new ChapterAdapter(this, courseChildList);
			dialog.setAdapter(adapter);
			dialog.show();
		} else {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * No network, refused 3G or a full disk stops the download; checkURL only shows a toast. Each
	 * download adds one to downloadedTime and reports one more download to Market on a background
	 * thread.
	 */
	final void startDownload() {
		if (!checkNet())
			return;
		checkURL();
		if (!checkDisk())
			return;
		myCourse.downloadedTime += 1;
		myCourse.isDownload = true;
		// absurl is the user's site code and the online id joined by "/", for example "abc/123".
		myCourse.absurl = GlobalUserInfo.USERSITECODE + "/"
				+ myCourse.onlineid;
		isDownloaded = true;
		GloableParameters.myController.addCourse(myCourse, "");
		GloableParameters.myController.startDownloading(myCourse, "", true);
		handler.sendEmptyMessage(0);
		if (market == null) {
			market = new Market(this, handler);
		}
		new Thread() {
			public void run() {
				market.changeDownloadCount(myCourse.onlineid);
			}
		}.start();
		tv_study.setText("开始学习");
		// Chaptered courses keep their tvdown label because each chapter is cached separately from
		// the chapter dialog.
		if(!myCourse.filename.contains("_wats")){
			tvdown.setText("正在缓存中");
			tvdown.setBackgroundColor(Color.parseColor("#66ff0000"));
		}
	}

	/**
	 * Only request 2 (PageRecordNew) with result 0 triggers the progress refresh and reattaches
	 * this page's handler to the controller.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == 0) {
			setData();
			(GloableParameters.myController).setHandler(handler);
		}
	}

	/**
	 * Removes the temporary child torrents, clears the current course id and detaches the handler
	 * from the controller so the controller no longer posts to this page, clears the base class's
	 * manager, then finishes.
	 */
	public void onBackPressed() {
		deleteTempChild();
		GloableParameters.currentCourseId = "";
		(GloableParameters.myController).setHandler(null);
		manager.clear();
		finish();
		super.onBackPressed();
	}

	/**
	 * tvdown: refused offline or without a .wat url; chaptered courses show the chapter dialog, or
	 * load the list through doInitChild, whose message 33 shows it; single-file courses download
	 * once. tv_study: without a record it starts loading and returns; only with getRecord true
	 * does openCourse run. Any other id goes to onClick1.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			onBackPressed();
		} else if (v.getId() == R.id.tvdown) {
			if (isOffLine) {
				WtToast.show(this, "离线模式无法使用该功能！");
				return;
			}
			if (!checkHasWat()) {
				showToast("该课程尚无移动课件,敬请期待!");
				return;
			}
			if (myCourse.filename.contains("_wats")) {
				if (childList != null && childList.size() > 0) {
					showChapterDialog();
				} else {
					PromptManager.showProgressDialog(this, "获取下载列表中，请稍候...");
					doInitChild();
				}
			} else {
				if (!isDownloaded)
					startDownload();
			}
		} else if (v.getId() == R.id.tv_study) {
			WtLog.d("test-time", System.currentTimeMillis()+" --用户点击了");
			if (!checkHasWat()) {
				showToast("该课程尚无移动课件,敬请期待!");
				return;
			}
			
			
			// This dialog is closed by messages 17, 18 and 32 or by showChapterDialog, not by the
			// early returns below.
			PromptManager.showProgressDialog(this, "加载课件中,请稍候...");

			// A course not yet downloaded is queued first; if its record is already loaded,
			// execution falls through to openCourse.
			if (!isDownloaded) {
				startDownload();
				if (!getRecord) {
					bar2.setVisibility(View.VISIBLE);
					if (checkMRecord()) {
						return;
					}
					return;
				}
			} else {
				bar2.setVisibility(View.VISIBLE);
				// For a downloaded course without a record, checkMRecord is tried and the tap
				// ends; the user taps again once the record arrives.
				if (!getRecord) {
					if (checkMRecord()) {
						showToast(result + ",请稍等");
					}
					return;
				}
			}
			openCourse();
		} else {
			onClick1(v);
		}

	}

	/**
	 * Reached through onClick for the views it does not handle itself: introbtn and ask.
	 */
	public void onClick1(View view) {
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.tvdown:
			if (!isDownloaded) {

				if (StringUtils.isBlank(myCourse.url) || !myCourse.url.endsWith(".wat")) {
					WtToast.show(PageDetail.this, "下载地址为空，不能下载");
					return;
				}

				if (myCourse.filename.contains("_wats")) {
					if (childList != null && childList.size() > 0) {
						showChapterDialog();
					} else {
						doInitChild();
						if (initChildCourse(myCourse, childList)) {
							showChapterDialog();
						} else {
							startDownload();
						}
					}
				} else {

					if (!isDownloaded) {
						startDownload();
					}
				}
			}
			break;
		case R.id.tv_study:
			GloableParameters.logTime("Onclick");
			if (!isDownloaded) {
				if (isSpaceZg()) {
					if (StringUtils.isBlank(myCourse.url) || !myCourse.url.endsWith(".wat")) {
						return;
					}
					startDownload();
					// On refused 3G, startDownload has already shown its toast, so this returns
					// quietly.
					if (!CrashApplication.allow3G
							&& 2 == SendData.getNNetType(this)) {
						return;
					}
					if (SendData.getNNetType(this) != 0 && !getRecord) {
						bar2.setVisibility(View.VISIBLE);
						if (checkMRecord()) {
							PromptManager.showProgressDialog(this, "正在加载课件,请稍候...");
							if (handler != null) {
								// After 15 s, message 18 closes the progress dialog, hides bar2
								// and calls ims.setRecordFromWatStop(true).
								handler.sendEmptyMessageDelayed(18, 15 * 1000);
							}
						}
						break;
					}
					if (!StringUtils.isNotBlank(myCourse.url)) {
						return;
					}
				} else {
					WtToast.show(PageDetail.this, "剩余空间不足...");
					return;
				}
			} else {
				bar2.setVisibility(View.VISIBLE);
				if (!getRecord) {
					if (checkMRecord()) {
						WtToast.show(PageDetail.this, result + ",请稍等");
					}
					return;
				}
			}
			GloableParameters.logTime("openCourse");
			openCourse();
			GloableParameters.logTime("openCourse2");
			break;

		case R.id.introbtn:
			introLearn();
			break;
		case R.id.ask:
			Intent intent = new Intent(PageDetail.this,
					ActivityGetQuestion.class);
			intent.putExtra("courseId", myCourse.onlineid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// myCourse and the ims listener are set before super.onCreate runs.
		myCourse = (Course) getIntent().getSerializableExtra("course");
		isOffLine = (Boolean) getIntent().getSerializableExtra("isOffLine");
		CrashApplication application = (CrashApplication) getApplication();
		application.setCourse(myCourse);
		setOnGetImsListener(this);
		super.onCreate(savedInstanceState);

		path = getPreference("path");
		// Without a controller the page finishes at once, since almost every later step calls into
		// it.
		if ((GloableParameters.myController) == null) {
			finish();
			return;
		}
		GloableParameters.currentCourseId = myCourse.onlineid;
		setContentView(R.layout.activity_course_phone);
		if ((StringUtils.isNotBlank(GlobalUserInfo.USERID))) {
			// A MenuDao is built only when none exists or the existing one belongs to a different
			// user id.
			if ((this.dao == null || !(GlobalUserInfo.USERID.equals(this.dao
					.getName())))) {
				this.dao = new MenuDao(this, GlobalUserInfo.USERID);
			}
		}
		handler = new MyHandler(this);
		NginxUtil check = new NginxUtil(this, new Handler());
		// A global flag keeps two nginx checks from running at once; when one is running this page
		// only logs.
		if (!GlobalParams.ISCHECKINGNGINX) {
			check.check();
		} else {
			WtLog.d(TAG, "is checking server,from DetailPage!");
		}
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		cover = (SmartImageView) findViewById(R.id.corver);
		String netPic = myCourse.netPic;
		if (StringUtils.isNotBlank(netPic)) {
			cover.setImageUrl(netPic);
		}
		credit = ((TextView) findViewById(R.id.credit));
		tv_study = ((TextView) findViewById(R.id.tv_study));
		tvdown = (TextView) findViewById(R.id.tvdown);
		lv_menus = (ListView) findViewById(R.id.lv_menus);

		if (StringUtils.isNotBlank(myCourse.credit)) {

			credit.setText(myCourse.credit);
		} else {
			credit.setText("暂无");
		}
		titleTv = ((AlwaysMarqueeTextView) findViewById(R.id.course));

		titleTv.setText(myCourse.coursename);
		findViewById(R.id.study);

		// A course already in the controller's DB counts as downloaded, so neither button starts
		// it again.
		if (GloableParameters.myController.getCourseFromDB().containsKey(
				myCourse.onlineid)) {
			tv_study.setText("开始学习");
			isDownloaded = true;
			if(!myCourse.filename.contains("_wats")){
				tvdown.setText("正在缓存中");
				tvdown.setBackgroundColor(Color.parseColor("#66ff0000"));
			}
			
		} else {
			tv_study.setText("开始学习");
			tvdown.setText("离线缓存");
		}
		// Without a .wat url both buttons are tinted and the study button is relabelled; taps
		// still reach onClick, which refuses them.
		if (StringUtils.isBlank(myCourse.url) || !myCourse.url.endsWith(".wat")) {
			tv_study.setBackgroundColor(Color.parseColor("#66ff0000"));
			tv_study.setText("无课件");
			tvdown.setBackgroundColor(Color.parseColor("#66ff0000"));

		}
		
		tv_study.setOnClickListener(this);
		tvdown.setOnClickListener(this);
		findViewById(R.id.introbtn).setOnClickListener(this);
		findViewById(R.id.ask).setOnClickListener(this);
		findViewById(R.id.recordbtn).setOnClickListener(this);
		findViewById(R.id.noticebtn).setOnClickListener(this);
		findViewById(R.id.ebook).setOnClickListener(this);

		tv_percent = ((TextView) findViewById(R.id.tv_percent));
		bar = ((ProgressBar) findViewById(R.id.progressBar1));
		bar2 = ((ProgressBar) findViewById(R.id.bar));
		bar2.setVisibility(View.GONE);
		String studyPercent = myCourse.studyPercent;
		

		try {

			int percent = 0;
			if (StringUtils.isNotBlank(studyPercent)) {
				// The saved percent is parsed as a float and truncated: "45.9" shows 45. A
				// non-numeric value throws, and the catch below resets the bar and label to 0.
				percent = (int) Float.parseFloat(studyPercent);
				tv_percent.setText((int) Float.parseFloat(myCourse.studyPercent)
						+ "%");
			} else {
				tv_percent.setText("0%");

			}
			drawable = getResources().getDrawable(R.drawable.seek_drawable_green);
			drawable.setBounds(bar.getProgressDrawable().getBounds());
			drawable2 = getResources().getDrawable(R.drawable.seek_drawable);
			drawable2.setBounds(bar.getProgressDrawable().getBounds());
			if (percent >= 100) {
				bar.setProgressDrawable(drawable);
			} else {
				bar.setProgressDrawable(drawable2);
			}
			bar.setProgress(percent);
			
		} catch (Exception e) {
			e.printStackTrace();
			bar.setProgress(0);
			tv_percent.setText("0%");

		}
		GloableParameters.myController.setHandler(handler);
		lv_menus.setOnItemClickListener(this);
		TorStat ts = getTorrentState(myCourse.torname);
		if (ts != null) {
			// For chaptered courses the torrent state changes nothing on screen; the percent is
			// only logged and parsed.
			if(myCourse.filename.contains("_wats")) {
				String percent = myCourse.percent;
				WtLog.i(TAG, "下载进度:"+percent);
			
				if(StringUtils.isNotBlank(percent)){
					Float.parseFloat(percent);
				}
			}else{
				if(GloableParameters.myController!=null&&GloableParameters.myController.CoursesContains(myCourse.onlineid)){
					// A local course, or a torrent at percentDone 1.0 or more, is labelled cached;
					// anything less is labelled caching.
					if (myCourse.local || ts.percentDone >= 1.0f) {
						tvdown.setText("已缓存到本地");
						
					} else {
						tvdown.setText("正在缓存中");
						WtLog.d("lineTest", "359 line");
						
					}
					tvdown.setBackgroundColor(Color.parseColor("#66ff0000"));
					
				}
				
			}
				
		}
		// Menus load first, then the record refresh and the pre-download; each returns quickly and
		// finishes asynchronously.
		getMenus();

		refreshExsitRecord1();
		preDownload(myCourse);
		

	}

	/**
	 * Holds the page through a WeakReference so queued messages don't keep a finished activity
	 * alive; once it has been collected, messages are ignored. Any exception in a case is logged
	 * and the menu list is redrawn.
	 */
	static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(PageDetail activity) {
			mActivity = new WeakReference(activity);
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			PageDetail pageDetail = (PageDetail) mActivity.get();
			if (pageDetail != null) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
						case 315 :
							pageDetail.refreshLocalLua();
							break;
						case 312:
							pageDetail.refreshLocal();
							break;
						case 310:
							pageDetail.setData();
							break;
						case 15:
							pageDetail.getRecord = false;
							break;
						case 11:
							WtLog.e(TAG, "打开课程的时间11："
									+ System.currentTimeMillis());
							pageDetail.openCourse();
							pageDetail.bar2.setVisibility(View.GONE);
							break;
						case 14:
							WtLog.e(TAG, "打开课程的时间14："
									+ System.currentTimeMillis());
							pageDetail.bar2.setVisibility(View.VISIBLE);
							pageDetail.openCourse();
							break;
						case 17:
							PromptManager.closeProgressDialog();
							pageDetail.bar2.setVisibility(View.GONE);
							// Only arg1 404 shows the toast and sets ims.needStop; other arg1
							// values just close the dialog and spinner.
							if (msg.arg1 == 404) {
								WtToast.show(pageDetail, "尚未下载到关键文件,请您稍候打开!");
								pageDetail.ims.needStop = true;
							}
							return;
						case 18:
							PromptManager.closeProgressDialog();
							pageDetail.bar2.setVisibility(View.GONE);
							pageDetail.ims.setRecordFromWatStop(true);
							break;
						case 9:
							pageDetail.bar2.setVisibility(View.GONE);
							Intent data = new Intent();
							data.putExtra("courseName", pageDetail.myCourse.coursename);
							data.putExtra("percent", pageDetail.myCourse.studyPercent);
							// arg1 1 adds fromImsStu so PageRecordNew knows the request came from
							// the ims side.
							if (msg.arg1 == 1) {
								data.putExtra("fromImsStu", true);
							}
							data.setClass(pageDetail, PageRecordNew.class);
							pageDetail.startActivityForResult(data, 2);
							break;
						case 10:
							pageDetail.bar2.setVisibility(View.VISIBLE);
							pageDetail.getNNetRecord(true);
							break;
						case 13:
							pageDetail.bar2.setVisibility(View.GONE);
							pageDetail.getNNetRecord(false);
							break;
						case 1:
							// When no next node follows ImsAdapter.child, the static handler gets
							// 312, which refreshes ims and then posts 310 to redraw progress.
							if (!pageDetail.openNextNode(ImsAdapter.child)) {
								Toast.makeText(pageDetail, "已到达最后一节",
										Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(312);
							}
							break;
						case 33 :
							pageDetail.bar2.setVisibility(View.GONE);
							pageDetail.showChapterDialog();
							break;
						case 32 :
							pageDetail.bar2.setVisibility(View.GONE);
							PromptManager.closeProgressDialog();
							WtToast.show(pageDetail, "获取下载列表超时，请您稍候重试！");
							break;
						case 4105:
							pageDetail.setCorver();
							break;
						case 34 :
							pageDetail.startDownload();
							break;
						case 44 :
							pageDetail.bar2.setVisibility(View.GONE);
							WtToast.show(pageDetail, "暂无学习记录");
							break;
						case 5:
							pageDetail.bar2.setVisibility(View.GONE);
							WtLog.e(TAG, msg.obj.toString());
							return;
						case 8:
							pageDetail.bar2.setVisibility(View.GONE);
							String studyString = (String) msg.obj;
							// An empty reply or "[]" counts as failure and clears getRecord; arg1
							// 1 or 0 picks refreshRecord's flag, and other arg1 values leave the
							// record untouched.
							if (StringUtils.isNotBlank(studyString)
									&& !("[]".equals(studyString))) {
								if (msg.arg1 == 1) {
									pageDetail.refreshRecord(studyString, true);
								} else if (msg.arg1 == 0) {
									pageDetail.refreshRecord(studyString, false);
								}
							} else {
								WtToast.show(pageDetail, "获取学习记录失败...");
								pageDetail.getRecord = false;
							}

							break;
					}
				} catch (Exception e) {
					WtLog.e(TAG, e.toString());
					pageDetail.setMenuAdapter();
				}
			}
		}
	}

	/**
	 * Listener callback registered in onCreate; redraws progress from ims through setData.
	 */
	@Override
	public void onGetIms() {
		setData();

	}

	/**
	 * The chapter-study entry is checked before the offline test so it still works offline; every
	 * other entry is refused offline. The kcdy entry opens only when GloableParameters.needDy is
	 * set, and unknown icons open StudyItemsActivity with the menu's id and name.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Menu info = (Menu) menus.get(position);
		String menuIoc = info.menuIoc;
		if ("courseDetail_zjxxIco_36_36".equals(menuIoc)) {
			// 获得课程记录
			if (!checkHasWat()) {
				showToast("该课程尚无移动课件,敬请期待!");
				return;
			}
			introLearn();
		} else if (isOffLine) {
			WtToast.show(this, "离线模式无法使用该功能！");
			return;
		}else if ("courseDetail_kcdyIco_36_36".equals(menuIoc)) {
			if (GloableParameters.needDy) {
				Intent in = new Intent(this, ActivityGetQuestion.class);
				in.putExtra("courseId", myCourse.onlineid);
				startActivity(in);
			}
		} else if ("newtk".equals(menuIoc)) {
			Intent intent = new Intent(PageDetail.this,
					CourseworkActivity.class);
			intent.putExtra("courseId", myCourse.onlineid);
			startActivity(intent);
		} else if ("courseDetail_kcpjIco_36_36".equals(menuIoc)) {
			Intent intent = new Intent(PageDetail.this,
					CoureScoreListActivity.class);
			intent.putExtra("courseId", myCourse.onlineid);
			startActivity(intent);
		} else if ("courseDetail_kczcIco_36_36".equals(menuIoc)) {
			Intent intent = new Intent(PageDetail.this,
					AnswerListActivity.class);
			intent.putExtra("opencourseId", myCourse.onlineid);
			startActivity(intent);
		} else {
			Intent intent = new Intent(PageDetail.this, StudyItemsActivity.class);
			intent.putExtra("menuId", info.menuId);
			intent.putExtra("menuName", info.menuName);
			startActivity(intent);
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) routes through onBackPressed; held-key
		// repeats and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		
	
		return false;
	}

	protected void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume so the analytics record a visit of
		// this page.
		MobclickAgent.onPageEnd("PageDetail");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PageDetail");
		MobclickAgent.onResume(this);
	}

	/**
	 * The first call creates the adapter and a layout animation that staggers rows by 0.1; later
	 * calls only notify. The adapter reads detail.menus each time, so getMenus can swap the list
	 * reference.
	 */
	public void setMenuAdapter() {
		if (menuAdapter == null) {
			menuAdapter = new MenuAdapter(this, this);
			lv_menus.setAdapter(menuAdapter);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.list_animation);
			LayoutAnimationController controller = new LayoutAnimationController(
					animation);
			controller.setDelay(0.1f);// 绘制控件的间隔
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);// 动画执行的顺序
			lv_menus.setLayoutAnimation(controller);
		} else {
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds no copy of the data: count, items and rows all read detail.menus at call time, so it
	 * follows getMenus' replacement of the list.
	 */
	static class MenuAdapter extends BaseAdapter {

		private Context context;
		final PageDetail detail;
		public MenuAdapter(PageDetail detail,Context context) {
			super();
			this.detail = detail;
			this.context = context;
		}

		@Override
		public int getCount() {
			return detail.menus.size();
		}

		@Override
		public Object getItem(int position) {
			return detail.menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the ListView has no recycled view to pass in.
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.item_study_menu,
						null);
			}
			Menu info = (Menu) detail.menus.get(position);
			TextView tv_menuItem = (TextView) convertView
					.findViewById(R.id.tv_menuItem);
			ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			// The icon is chosen by the menuIoc string.
			if ("cms".equals(info.menuIoc)) {
				iv_icon.setBackgroundResource(R.drawable.coursedetail_kcjjico_36_36);
			} else if ("tk".equals(info.menuIoc)) {
				iv_icon.setBackgroundResource(R.drawable.coursedetail_kczyico_36_36);
			} else if ("newtk".equals(info.menuIoc)) {
				iv_icon.setBackgroundResource(R.drawable.coursedetail_kczyico_36_36);
			} else if ("tp".equals(info.menuIoc)) {
				iv_icon.setBackgroundResource(R.drawable.coursedetail_kctpico_36_36);
			} else if ("bbs".equals(info.menuIoc)) {
				iv_icon.setBackgroundResource(R.drawable.coursedetail_kcltico_36_36);
			} else if ("tldy".equals(info.menuIoc)) {
				iv_icon.setBackgroundResource(R.drawable.coursedetail_kcdyico_36_36);
			} else if ("courseDetail_zjxxIco_36_36".equals(info.menuIoc)) {
				iv_icon.setBackgroundResource(R.drawable.coursedetail_zjxxico_36_36);
			} else if ("courseDetail_kcpjIco_36_36".equals(info.menuIoc)) {
				iv_icon.setBackgroundResource(R.drawable.coursedetail_kcpjico_36_36);
			}  else if ("courseDetail_kcdyIco_36_36".equals(info.menuIoc)) {
				iv_icon.setBackgroundResource(R.drawable.coursedetail_kcdyico_36_36);
			}
			tv_menuItem.setText(info.menuName);
			return convertView;
		}
	}
}
