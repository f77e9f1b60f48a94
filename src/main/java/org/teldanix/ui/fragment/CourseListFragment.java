/*
 * Shows a pull-to-refresh list of courses in one of two modes chosen by the "kind" argument.
 * Online mode hands both row lists to Market along with the static handler. MyHandler then turns
 * message codes into list rebuilds, spinner resets, progress updates and record writes. Offline
 * mode fills list from the download database and listAll from the controller's courses, then binds
 * them at once. The adapter, the banner clicks and the item clicks all switch between list and
 * listAll using isOffLine and isFiltrate. RecordCheckTask, when run, fetches missing study records
 * and starts manifest downloads one course at a time.
 */
package org.teldanix.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import org.teldanix.db.CourseDao;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.adapter.CourseListAdapter;
import org.teldanix.utils.Controller;
import org.teldanix.utils.Course;
import org.teldanix.utils.HelperNetwork;
import org.teldanix.utils.Market;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import org.teldanix.jalnorio.log.JalnorioLog;
import android.os.Message;
import java.lang.ref.WeakReference;
import org.teldanix.utils.WtToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import android.widget.AdapterView;
import org.teldanix.ui.activity.PageDetail;
import android.content.BroadcastReceiver;
import android.content.Context;

public class CourseListFragment extends Fragment {
	private final static String TAG="CourseListFragment";
	PullToRefreshListView listview;
	/**
	 * Course-type selector: 0 keeps course types "1" and "2", 1 keeps "3" and "4", and any other
	 * value adds no rows.
	 */
	int type;
	/**
	 * Page index and page size passed to Market.getCourseItem; neither value changes in this
	 * class.
	 */
	int pageID=0;
	int eachPage=1000;
	TextView tv_none;
	LinearLayout take_msg;
	/**
	 * Snapshot taken from the controller's getCourseFromDB in onCreateView; it stays null if that
	 * call throws.
	 */
	LinkedHashMap CoursesCopy;
	CourseListAdapter adapter;
	/**
	 * Each row is a LinkedHashMap holding "course" (a Course), "select" ("f") and "thread" (null);
	 * list is the narrower set and listAll the full set.
	 */
	ArrayList list = new ArrayList();
	ArrayList listAll = new ArrayList();
	private ListView lv;
	ProgressBar bar;
	/**
	 * Static, so it is replaced each time a fragment builds its view; NetRecordThread posts to
	 * whichever instance was set last.
	 */
	public static Handler handler;
	private CourseReceiver receiver;
	Market market;
	/**
	 * Chooses which list item clicks and banner clicks use; the mapping is inverted between
	 * offline and online mode.
	 */
	boolean isFiltrate;
	boolean isOffLine;//代表是否处于离线
	TextView tv_tl0;
	private View view;
	
	private TextView temp_list;
	TextView temp_list1;
	/**
	 * The progress bar is forced visible only on the first onResume, and only in online mode.
	 */
	private boolean isFirst=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be present, as newInstance sets them; a fragment built without them
		// throws here.
		type = getArguments().getInt("type");
		isOffLine=getArguments().getBoolean("kind");
		receiver=new CourseReceiver(this);
		IntentFilter in=new IntentFilter("com.jalnorio.course");
		// Registered here and unregistered in onDestroy, so the receiver lives for the fragment's
		// whole lifetime, not just while its view exists.
		getActivity().registerReceiver(receiver, in);
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		receiver=null;
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls so list state survives; the else
		// branch detaches it from its old parent, because a view cannot be added to two parents.
		if(view==null){
			view = inflater.inflate(R.layout.courselist_fragment, container,
					false);
			bar = (ProgressBar) view.findViewById(R.id.bar);
			tv_none = (TextView) view.findViewById(R.id.tv_none);
			take_msg = (LinearLayout) view.findViewById(R.id.take_msg);
			listview = (PullToRefreshListView) view.findViewById(R.id.list);
			temp_list=(TextView) view.findViewById(R.id.temp_list);
			temp_list1=(TextView) view.findViewById(R.id.temp_list1);
			take_msg.setOnClickListener(new TakeMsgClickListener(this));
			listview.setOnRefreshListener(new RefreshListener(this));
			listview.setMode(Mode.PULL_FROM_START);
			lv=listview.getRefreshableView();
			lv.setOnItemClickListener(new ItemClickListener(this));
			// The handler is built before refresh so that Market's messages have a live target.
			handler=new MyHandler(this);
			try {
				// The controller is created lazily here if needed; any exception is only printed
				// and leaves CoursesCopy null.
				if(GloableParameters.myController!=null) {
					CoursesCopy = GloableParameters.myController.getCourseFromDB();
					} else {
						if(getActivity() != null){
							GloableParameters.myController = new Controller(getActivity());
							CoursesCopy = GloableParameters.myController.getCourseFromDB();
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// refresh(true) does nothing if the progress bar is visible at this moment.
			refresh(true);
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) { 
                // This clears every child of the old parent, not only this view.
                parent.removeAllViewsInLayout();
            }
		}
		return view;
	}
	
	
	
	/**
	 * The task holds this fragment; once stopTimer cancels the timer, that timer cannot schedule
	 * anything again.
	 */
	private Timer timer=new Timer();
	private TimerTask task=new RecordCheckTask(this);
	
	/**
	 * Returns true at the first row that counts as cached. For "_wats" filenames that means a
	 * percent of at least 100, so "100" passes and "99.5" does not. For other rows the controller
	 * must know the onlineid and the course must be local or its torrent fully done. Rows with no
	 * torrent state are skipped, and a non-numeric percent throws NumberFormatException.
	 */
	private boolean checkLocal() {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			LinkedHashMap map = (LinkedHashMap) list.get(i);
			Course course = (Course) map.get("course");
			TorStat stat = getTorrentState(course.torname);
			if(stat==null)continue;
			if (course.filename.contains("_wats")) {
				String percent = course.percent;
				if (StringUtils.isNotBlank(percent)) {
					float pert = Float.parseFloat(percent);
					if (pert >= 100) {
						return true;
					}
				}
			} else {
				if(GloableParameters.myController == null) continue;
				if (GloableParameters.myController.CoursesContains(course.onlineid)
						&& (course.local || stat.percentDone>=1f)) {
					return true;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Checks for a course package by requesting its imsmanifest.xml from the local web server; a
	 * non-blank response means it exists. This blocks on the network, so callers run it off the
	 * main thread.
	 */
	final boolean exsitManifest(Course course){
		String filename=course.filename;
		String url="";
		// Local courses are served from /wats/jalnorioWats, while downloaded ones come from
		// /WHATYP2PDATA/wats.
		if(course.local){
			 url = "http://127.0.0.1:"
					+ WebServerManager.getNginxPort() + "/wats/jalnorioWats/"
					+ filename + "/imsmanifest.xml";
		}else{
			 url = "http://127.0.0.1:"
					+ WebServerManager.getNginxPort() + "/WHATYP2PDATA/wats/"
					+ filename + "/imsmanifest.xml";
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String response="";
		try {
			response = SendData.sendDataNoCookie(url, params, null, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed request leaves response as "", which yields false.
		return StringUtils.isNotBlank(response);
	}
	
	/**
	 * The result comes back asynchronously as handler message 8, carrying the record and the
	 * course id.
	 */
	final void getNNetRecord(Course course) {
		new NetRecordThread(this,course).start();
	}
	
	/**
	 * Blocking request for a student's study record on one course; it returns null when the
	 * request throws.
	 */
	final String getNetRecord(String uid,String cid) {
		String response = null;
		// Login is initialised here before its type is read for the loginType parameter.
		if(GloableParameters.login==null) GloableParameters.initLogin(getActivity());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("studentid",uid));
		params.add(new BasicNameValuePair("courseid",cid));
		params.add(new BasicNameValuePair("loginType",GloableParameters.login.type));
		try {
			response = SendData.sendData(GlobalURL.GET_RECORD, params,getActivity(),true);
			WtLog.i(TAG, "getRecord:"+response);
		} catch (Exception e) {
			e.printStackTrace();
			WtLog.e(TAG, e.toString());
		}
		return response;
	}
	
	/**
	 * Creates the shared controller on first use; the returned state may be null for an unknown
	 * torrent id.
	 */
	private TorStat getTorrentState(String id) {
		if(GloableParameters.myController == null){
			GloableParameters.myController = new Controller(getActivity());
			}
		TorStat stat=GloableParameters.myController.getTorrentState(id);
		return stat;
	}
	
	/**
	 * Filters list in place through the iterator, so removal does not throw
	 * ConcurrentModificationException. A row survives only under the same rules as checkLocal.
	 * Rows without torrent state, with a blank percent, or with the controller missing are
	 * dropped. A "_wats" row at "80" percent falls through to the final remove.
	 */
	private void initLocalCourses() {
		WtLog.i("local", "LIST的条目数:" + list.size() + " 个");
		Iterator it = list.iterator();
		while (it.hasNext()) {
			LinkedHashMap map = (LinkedHashMap) it.next();
			Course course = (Course) map.get("course");
			TorStat stat=getTorrentState(course.torname);
			if(stat==null){
				it.remove();
				continue;
			}
			if (course.filename.contains("_wats")) {
				String percent = course.percent;
				WtLog.i(TAG, "下载进度:"+percent);
				if(StringUtils.isNotBlank(percent)){
					float pert = Float.parseFloat(percent);
					if (pert >=100) {
						continue;
					}
				} else {
					it.remove();
					continue;
				}
			} else {
				if(GloableParameters.myController != null){
					if (GloableParameters.myController
							.CoursesContains(course.onlineid)&& (course.local || stat.percentDone>=1f)) {
						continue;
					}
				} else {
					it.remove();
					continue;
				}
			}
			it.remove();
		}
	}
	
	/**
	 * As a side effect this creates the per-user save directory. It returns true only when the
	 * .stu file exists, is a regular file and is non-empty.
	 */
	final boolean isStuExist(String cid){
		boolean flag=false;
		String path=GlobalURL.SPATH + "/html/jalnorioData/wats/Save/"+GlobalUserInfo.USERID+"/"+GlobalUserInfo.USERSITECODE+"/";
		File file=new File(path);
		
		if(!file.exists()||!file.isDirectory()){
			file.mkdirs();
		}
		path=path+cid+".stu";
		file=new File(path);
		if(file.exists()&&file.isFile()&&file.length()>0){
			flag=true;
		}
		return flag;
	}
	
	/**
	 * The position becomes the course-type selector and kind becomes the offline flag.
	 */
	public static CourseListFragment newInstance(int position,boolean kind) {
		CourseListFragment f = new CourseListFragment();
		Bundle args = new Bundle();
		args.putInt("type", position);
		args.putBoolean("kind", kind);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CourseListFragment");
		JalnorioLog.EndAnalyze(getActivity(), "CourseListFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isFirst){
			if(!isOffLine){
				bar.setVisibility(View.VISIBLE);
			}	
		}
		isFirst=false;
		MobclickAgent.onPageStart("CourseListFragment");
		WtLog.i("CourseListFragment", "onResume");
		JalnorioLog.LoadAnalyze(getActivity(), "CourseListFragment");
	}

	/**
	 * Acts only while the progress bar is hidden. With no rows loaded yet it reloads through
	 * refresh(false); otherwise it fetches on a worker thread.
	 */
	private void nextPage() {
		if(bar.getVisibility() != View.VISIBLE){
			bar.setVisibility(View.GONE);
			if(listAll.isEmpty()){
				refresh(false);
			}else{
				new CourseItemThread(this).start();
			}
		}
	}
	
	/**
	 * With confirm set, a visible progress bar means a load is already under way, so the call
	 * returns.
	 */
	final void refresh(boolean confirm) {
		if(confirm){
			if(bar.getVisibility() == View.VISIBLE) return;
			bar.setVisibility(View.GONE);
		}
		if(market == null) market = new Market(getActivity(), handler);
		if(!isOffLine){
			market.getCourseItem(pageID, eachPage, list,listAll, null,CoursesCopy,type);
		}else{
			// Offline rows are appended without clearing either list first, then bound
			// immediately.
			getDownloadCourse(list);
			getAllCourse(listAll);
			setAdapter(true);
		}	
	}
	
	/**
	 * In online mode, off=true shows listAll and clears isFiltrate. Otherwise it shows list, and
	 * isFiltrate is set when there is no network. Offline mode ignores off and always shows list.
	 */
	final void setAdapter(boolean off){
		if(!isOffLine){
			if(!off){
				if (!HelperNetwork.isNetActive(getActivity())) {
					isFiltrate = true;
					if(list.size() > 0){
						take_msg.setVisibility(View.VISIBLE);
					}
				}else{
					take_msg.setVisibility(View.GONE);
				}
				if (list.size() <= 0)
					tv_none.setVisibility(View.VISIBLE);
				else
					tv_none.setVisibility(View.GONE);
			}else{
				isFiltrate = false;
				take_msg.setVisibility(View.GONE);
				if (listAll.size() <= 0)
					tv_none.setVisibility(View.VISIBLE);
				else
					tv_none.setVisibility(View.GONE);
			}
			// The adapter is created once; later calls only swap its list and notify.
			if (adapter == null) {
				// On the first build the adapter starts on the list that matches the active
				// mode.
				adapter = new CourseListAdapter(getActivity(), off ? listAll : list);
				lv.setAdapter(adapter);
			} else {
				if(!off)
					adapter.setList(list);
				else
					adapter.setList(listAll);
				adapter.notifyDataSetChanged();
			}	
		}else{
			// Pull-to-refresh is turned off in offline mode.
			listview.setMode(Mode.DISABLED);
			take_msg.setVisibility(View.VISIBLE);
			// tv_tl0 is only looked up here, so TakeMsgClickListener's offline branch needs this
			// branch to have run first.
			tv_tl0 = (TextView) view.findViewById(R.id.tv_title0);
			if(list.size()> 0){
				tv_tl0.setText("系统自动为您筛选出了已缓存的课程");
				temp_list.setText("点击这里");
			}else{
				tv_tl0.setText("当前没有已缓存的课程");	
				tv_none.setVisibility(View.VISIBLE);
			}		
			if (adapter == null) {
				adapter = new CourseListAdapter(getActivity(), list);
				lv.setAdapter(adapter);
			} else {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Recursively replaces each node's RTData.comments object with its JSON text, then descends
	 * into the node's "items" array. A JSONException, such as a missing RTData or items key,
	 * silently ends processing for that node and its children.
	 */
	private void setcomments(JSONObject data){
		try {
			String RTData=data.getString("RTData");
			// A JSON null comes back from getString as the text "null", which this check excludes.
			if(RTData!=null&&!"null".equals(RTData)){
				JSONObject RTData_comments=data.getJSONObject("RTData").getJSONObject("comments");
				if(RTData_comments!=null){
					data.getJSONObject("RTData").put("comments", data.getJSONObject("RTData").getJSONObject("comments").toString());
				}
			}
			JSONArray array=data.getJSONArray("items");
			
			for(int i=0;i<array.length();i++){
				setcomments(array.getJSONObject(i));
				
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Stops the torrent of every row in list; the shared controller must already exist.
	 */
	private void stopALl(){
		for(LinkedHashMap course_map:(ArrayList<LinkedHashMap>) list){
			Course course=(Course) course_map.get("course");
			GloableParameters.myController.stopTorrent(course.torname);
		}
	}
	
	private void stopTimer() {
		stopALl();
		if(timer!=null){
			task.cancel();
			timer.purge();
			timer.cancel();
		}
	}

	/**
	 * writing allows only one record fetch at a time and is cleared by handler message 8.
	 * downloading and currentCourse allow only one manifest download at a time.
	 */
	boolean writing=false;
	boolean downloading=false;
	Course currentCourse=null;
	/**
	 * Expects a JSON reply with success "true" and a rows array. It serialises rows[0] into
	 * <id>.stu under the login's student and site directory, which must already exist.
	 */
	final void writeStu(String obj,String id) {
		try {
			JSONObject data = new JSONObject(obj);
			if (data.getString("success").equals("true")) {
				JSONObject record_data=data.getJSONArray("rows").getJSONObject(0);
				setcomments(record_data);
				byte[] buf=record_data.toString().getBytes();
				String url=GlobalURL.SPATH+"/html/jalnorioData/wats/Save/"+GloableParameters.login.studentId+"/"+GloableParameters.login.site[0].JGID+"/"+id+".stu";
				FileOutputStream fos=new FileOutputStream(url);
				
				// Writes in 1024-byte chunks, then the remainder: a 2500-byte buffer gives two
				// full chunks and then 452 bytes at offset 2048.
				for(int i=0;i<buf.length/1024;i++){
					fos.write(buf,i*1024,1024);
				}
				if((buf.length-(buf.length/1024)*1024)>0){
					fos.write(buf,(buf.length/1024)*1024,buf.length-(buf.length/1024)*1024);
				}
				fos.flush();
				fos.close();
				System.gc();
				
				Log.e("tagg", "写STU——————finish record file "+url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			WtLog.e(TAG, e.toString());
		}
	}
	
	/**
	 * Page 0 stops every torrent and the timer. Any other page rebinds only when listAll has more
	 * than 10 rows and some row is cached, passing the network state as the off flag.
	 */
	public void changs(int page) {
		if(page==0){
			stopTimer();
		}else{
			if(listAll.size()>10&&checkLocal()){
				setAdapter(HelperNetwork.isNetActive(getActivity()));
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Appends matching controller courses to the given list as new row maps, using the same type
	 * rules as handler message 0.
	 */
	public void getAllCourse(ArrayList list){	
		if(GloableParameters.myController == null){
			GloableParameters.myController = new Controller(getActivity());
			}
		Iterator it = GloableParameters.myController.getCourses().entrySet().iterator(); 
		while (it.hasNext()) {
			  Map.Entry entry = (Map.Entry) it.next(); 
			  Course course=(Course) entry.getValue();
			if (type == 1) {
				if (!("3".equals(course.type) || "4".equals(course.type)))
					continue;
				LinkedHashMap map = new LinkedHashMap();
				map.put("course", course);
				map.put("select", "f");
				map.put("thread", null);
				list.add(map);
			} else if (type == 0) {
				if (!("1".equals(course.type) || "2".equals(course.type)))
					continue;
				LinkedHashMap map = new LinkedHashMap();
				map.put("course", course);
				map.put("select", "f");
				map.put("thread", null);
				list.add(map);
			}	
		}
	}
	
	/**
	 * Builds rows from the download ids, skipping ids whose lookup returns an empty map. The DAO
	 * is opened and closed under this class's name as a tag.
	 */
	public void getDownloadCourse(ArrayList list){	
		ChildCourseDao cd = new ChildCourseDao (GlobalParams.application,GlobalUserInfo.USERID);
		CourseDao dao = CourseDao.getIntence(GlobalParams.application);
		dao.open(getClass().getName());
		ArrayList ids = cd.getDownloadCourseId();
			for(int i = 0; i < ids.size(); i++){
				LinkedHashMap map = dao.getCourseById((String) ids.get(i),type);
				if(map.size() > 0){
					list.add(map);
				}
			}
	    dao.close(getClass().getName());
	}

	/**
	 * Holds the fragment weakly so pending messages do not keep it alive; each message code maps
	 * to one list or view update below.
	 */
	static class MyHandler extends Handler {

		private WeakReference mActivity;
		MyHandler(CourseListFragment fragment) {
			mActivity = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			CourseListFragment fragment = (CourseListFragment) mActivity.get();
			if (fragment != null) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 0:
						fragment.bar.setVisibility(View.GONE);
						fragment.listview.onRefreshComplete();
						// Both lists are cleared before refilling, so repeated loads do not
						// duplicate rows.
						fragment.list.clear();
						fragment.listAll.clear();

						if(GloableParameters.myController == null) GloableParameters.myController = new Controller(fragment.getActivity());
						Iterator it = GloableParameters.myController.getCourses().entrySet().iterator(); 
						while (it.hasNext()) {
							  Map.Entry entry = (Map.Entry) it.next(); 
							  Course course=(Course) entry.getValue();
							if (fragment.type == 1) {
								if (!("3".equals(course.type) || "4".equals(course.type)))
									continue;
								LinkedHashMap map = new LinkedHashMap();
								map.put("course", course);
								map.put("select", "f");
								map.put("thread", null);
								fragment.list.add(map);
								// The same map object goes into both lists, so a change made
								// through one is seen in the other.
								fragment.listAll.add(map);
							} else if (fragment.type == 0) {
								if (!("1".equals(course.type) || "2".equals(course.type)))
									continue;
								LinkedHashMap map = new LinkedHashMap();
								map.put("course", course);
								map.put("select", "f");
								map.put("thread", null);
								fragment.list.add(map);
								fragment.listAll.add(map);
							}		
						}
						fragment.setAdapter(true);
						break;
					case 1:
						fragment.bar.setVisibility(View.GONE);
						fragment.listview.onRefreshComplete();
						fragment.setAdapter(true);	
						break;
					case 2:
						fragment.bar.setVisibility(View.GONE);
						fragment.listview.onRefreshComplete();
						WtToast.show(fragment.getActivity(),"暂无课程");
						break;
					case 3:
						fragment.bar.setVisibility(View.GONE);
						fragment.listview.onRefreshComplete();
						break;
					case 4:
						fragment.bar.setVisibility(View.GONE);
						fragment.listview.onRefreshComplete();
						if(fragment.list != null){
							fragment.list.clear();
						}
						if(fragment.listAll != null){
							fragment.listAll.clear();
						}
						// Message 4 leaves both lists empty, so setAdapter(false) shows the
						// empty-state text.
						fragment.setAdapter(false);
						break;
					case 7:
						Course course=(Course) msg.obj;
						int len=fragment.list.size();
						for(int i=0;i<len;i++){
							LinkedHashMap map=(LinkedHashMap) fragment.list.get(i);
							Course course0=(Course) map.get("course");
							if(course0.onlineid.equals(course.onlineid)){
								course0.studyPercent=course.studyPercent;
								// Only the first row with a matching onlineid is updated.
								fragment.adapter.notifyDataSetChanged();
								break;
							}
						}
						break;
					case 8:
						String[] data=(String[]) msg.obj;
						// A blank or "[]" reply counts as no record; data[1] is the course id used
						// as the file name.
						if(data!=null&&data.length==2&&StringUtils.isNotBlank(data[0])&&!"[]".equals(data[0]))
							fragment.writeStu(data[0],data[1]);
						// Cleared even when nothing was written, so a later check can retry.
						fragment.writing=false;
						break;
					default:
						break;
					}

				} catch (Exception e) {
					Log.e("tag",e.toString());
				}
			}

		}
	}

	static class RefreshListener implements OnRefreshListener {

		final CourseListFragment fragment;

		RefreshListener(CourseListFragment fragment) {
			this.fragment=fragment;
		}

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			fragment.refresh(true);
		}

	}

	static class ItemClickListener implements AdapterView.OnItemClickListener {

		final CourseListFragment fragment;

		ItemClickListener(CourseListFragment fragment) {
			this.fragment=fragment;
		}

		@Override
		public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {

			try {
				Course course = null;
				// the pull-to-refresh header occupies position 0
				int pos = arg2 - 1;
				if(fragment.isOffLine){
					if(fragment.isFiltrate){
						LinkedHashMap map = (LinkedHashMap) fragment.listAll.get(pos);
						course = (Course) map.get("course");
					}else{
						LinkedHashMap map = (LinkedHashMap) fragment.list.get(pos);
						course = (Course) map.get("course");
					}
				}else{
					if(fragment.isFiltrate){
						LinkedHashMap map = (LinkedHashMap) fragment.list.get(pos);
						course = (Course) map.get("course");
					}else{
						LinkedHashMap map = (LinkedHashMap) fragment.listAll.get(pos);
						course = (Course) map.get("course");
					}
				}
				Intent in = new Intent(fragment.getActivity(), PageDetail.class);
				in.putExtra("course", course);
				in.putExtra("isOffLine", fragment.isOffLine);
				fragment.startActivity(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	static class TakeMsgClickListener implements View.OnClickListener {

		final CourseListFragment fragment;

		TakeMsgClickListener(CourseListFragment fragment) {
			this.fragment=fragment;
		}

		@Override
		public void onClick(View v) {
			// In offline mode each click toggles between list and listAll. The first click, with
			// isFiltrate false, hides the banner and shows listAll. Online, a click shows every
			// course.
			if(fragment.isOffLine){
				if(fragment.isFiltrate){
					fragment.adapter.setList(fragment.list);
					fragment.tv_tl0.setText("系统自动为您筛选出了已缓存的课程");
					fragment.temp_list1.setText("查看全部课件");
					fragment.isFiltrate = false;
				}else{
					fragment.take_msg.setVisibility(View.GONE);
					fragment.tv_none.setVisibility(View.GONE);
					fragment.adapter.setList(fragment.listAll);
					fragment.isFiltrate = true;
				}
				fragment.adapter.notifyDataSetChanged();
			}else{
				fragment.setAdapter(true);	
			}
		}
	}

	/**
	 * Receives "com.jalnorio.course" broadcasts and copies the new study percent onto the first row whose
	 * onlineid matches the "id" extra.
	 */
	static class CourseReceiver extends BroadcastReceiver {

		final CourseListFragment fragment;

		CourseReceiver(CourseListFragment fragment) {
			this.fragment=fragment;
		}

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			try {
				WtLog.i("CourseListFragment", "我接到广播了。。。");
				// Missing extras make this throw, which the catch absorbs; a missing "percent"
				// reads as 0.
				Bundle bundle=arg1.getExtras();
				int percent=bundle.getInt("percent");
				String id=bundle.getString("id");
				int len=fragment.list.size();
				for(int i=0;i<len;i++){
					LinkedHashMap map=(LinkedHashMap) fragment.list.get(i);
					Course course=(Course) map.get("course");
					if(course.onlineid.equals(id)){
						course.studyPercent=String.valueOf(percent);
						fragment.adapter.notifyDataSetChanged();
						break;
					}
				}
				WtLog.i("CourseListFragment", "percent:"+percent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs Market.getCourseItem on a worker thread with the fragment's current lists.
	 */
	static class CourseItemThread extends Thread{

		final CourseListFragment fragment;

		CourseItemThread(CourseListFragment fragment) {
			this.fragment=fragment;
		}

		@Override
		public void run() {
			fragment.market.getCourseItem(fragment.pageID, fragment.eachPage, fragment.list,fragment.listAll, null,fragment.CoursesCopy,fragment.type);
		}
	}

	static class NetRecordThread extends Thread {

		final CourseListFragment fragment;

		final Course course;

		NetRecordThread(CourseListFragment fragment, Course course) {
			this.fragment=fragment;
			this.course=course;
		}

		@Override
		public void run() {
			// Login must already be set, since its id is read here before getNetRecord can
			// initialise it.
			String netRecord=fragment.getNetRecord(GloableParameters.login.id,course.courseid);
			WtLog.i("CourseListFragment", "netRecord:"+netRecord);
			Message msg=Message.obtain();
			// Sent even when the record is null; the handler ignores null data but still clears
			// writing.
			msg.what=8;
			msg.obj=new String[]{netRecord,course.courseid};
			CourseListFragment.handler.sendMessage(msg);
		}
	}

	static class RecordCheckTask extends TimerTask {

		final CourseListFragment fragment;

		RecordCheckTask(CourseListFragment fragment) {
			this.fragment=fragment;
		}

		/**
		 * For each row: fetch the record if no .stu file exists, start a download if no manifest
		 * is served, and stop the current download once its manifest appears. The first two steps
		 * run only when getNNetType returns 1.
		 */
		@Override
		public void run() {
			try {
				if(fragment.list!=null){
					for(Object courseObject:fragment.list){
						if(courseObject==null) continue;
						LinkedHashMap map=(LinkedHashMap) courseObject;
						Course course=(Course) map.get("course");
						if(!fragment.writing&&!fragment.isStuExist(course.courseid)&& 1 == SendData.getNNetType(fragment.getActivity())){
							fragment.writing=true;
							fragment.getNNetRecord(course);
						}

						if(!fragment.exsitManifest(course)&&!fragment.downloading&& 1 == SendData.getNNetType(fragment.getActivity())){
							GloableParameters.myController.startDownloading(course, "", true);
							fragment.currentCourse=course;
							fragment.downloading=true;
						}

						// Once the tracked course's manifest is served, its torrent is stopped and
						// the gate is released, so the next row lacking a manifest can start.
						if(fragment.currentCourse!=null&&fragment.exsitManifest(fragment.currentCourse)){
							GloableParameters.myController.stopTorrent(fragment.currentCourse.torname);
							fragment.currentCourse=null;
							fragment.downloading=false;
						}
					}
				}else{
					// The task cancels itself when there is no list to scan.
					cancel();
				}
			}catch (Exception e) {
				e.printStackTrace();
				WtLog.e("CourseListFragment", e.toString());
			}
		}
	}
}
