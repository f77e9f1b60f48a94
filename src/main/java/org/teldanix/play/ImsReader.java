/*
 * Loads a course's study record, a JSON tree of items, into a tree-state manager, rolls up
 * completion and study time across that tree, and writes or exchanges the record with a server.
 * Records live in per-user, per-site files named after the course id: a base record, a '.me' copy
 * that local writes go to, and a '.sync' copy kept for a later retry. getRecord and
 * getRecordFromMe read a file and call readIms, which rebuilds the tree through getTree and then
 * runs the status, lecture-count and time roll-ups. When reading fails they rebuild the tree from
 * the course manifest served locally, merge the base record's values through a second tree
 * (managerHb), and write a fresh '.me' file. The sync methods send the serialized tree or a stored
 * file to a server and, on some successful replies, overwrite the local files with the server's
 * copy.
 */
package org.teldanix.play;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.jalnorio.WebServerManager;
import com.jalnorio.urlencode.UrlEncode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.play.item.ImsItem;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.treeview.InMemoryTreeStateManager;
import org.teldanix.ui.view.treeview.TreeBuilder;
import org.teldanix.ui.view.treeview.TreeNodeInfo;
import org.teldanix.ui.view.treeview.TreeStateManager;
import org.teldanix.utils.Course;
import org.teldanix.utils.FileUtils;
import org.teldanix.utils.GzipUtil;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * State is shared across calls. manager holds the main tree and managerHb holds the tree parsed
 * from the base record for merging. The roll-up methods write their results back into each
 * ImsItem's status, total and totalNumOfScoPoint fields, so the order of calls in readIms and
 * refresh matters.
 */
public class ImsReader{
    private static final String TAG="ImsReader";
	/**
	 * Set through setRecordFromWatStop; it ends the manifest polling loops in getImsFromWat and
	 * getImsFromWat1, which then go on with whatever text was last fetched.
	 */
	public boolean needStop = false;
    /******总学习时长，单位秒*****/
	private double total;
	/**
	 * Main outline tree, supplied by the caller; readIms(JSONObject) clears it before each
	 * rebuild, and every roll-up and serializer reads it.
	 */
	private TreeStateManager manager;
    private Course course;
    /**
     * Caller-supplied list; readIms replaces its contents with the single value deep, and the
     * manifest SAX handler also receives it.
     */
    private ArrayList level;
    private Context context;
    private String stuPath;
    /**
     * First holds the user/site directory, then is reassigned in the constructor to the course's
     * .stu record file; the '.me' and '.sync' files are this path plus a suffix.
     */
    private String path;
    /**
     * Deepest zero-based nesting level reached by getTree. It is only ever raised, never reset in
     * readIms, so it keeps the maximum over every read made by this instance.
     */
    private int deep = 0;
 
    /*****总学习时长，hh:mm:ss格式****/
    private String time ="";
    /**
     * Appends nodes to manager in depth-first pre-order; readIms and readImsHb create a new one
     * over manager each time.
     */
    private TreeBuilder treeBuilder;

	/**
	 * Builder over managerHb, recreated together with managerHb in readImsHb.
	 */
	private TreeBuilder treeBuilderHb;

	/**
	 * Second tree, filled only from the base record by readImsHb; visit and visitHb look up
	 * matching nodes in it to merge recorded status and time into manifest-derived items.
	 */
	private TreeStateManager managerHb = new InMemoryTreeStateManager();
    /**
     * Set by getTree when any sco item has a non-zero part in its uncommit value; nothing in this
     * class clears it.
     */
    private boolean needSync = false;

    /**
     * GlobalUserInfo's user id and site code are read here once, so they must be set before
     * construction. The directory is created first, then path is extended with the course id to
     * name the record file inside it.
     */
    public ImsReader(TreeStateManager manager, Course course, ArrayList level, Context context) {
        this.manager = manager;
        this.course = course;
        this.level = level;
        this.context = context;
        stuPath = GlobalURL.SPATH + "/html/jalnorioData/wats/Save/";
        path = stuPath + GlobalUserInfo.USERID+"/"+GlobalUserInfo.USERSITECODE+"/";
        File f = new File(path);
        if(!f.exists() || !f.isDirectory()){
            f.mkdirs();
        }
        path = stuPath + GlobalUserInfo.USERID+"/"+GlobalUserInfo.USERSITECODE+"/" + course.courseid+".stu";
    }

    /****计算某一层已选定课程学习状态********/
    private String CalStudyStatus(ImsItem paraScoItem){
    	// For a leaf, returns the leaf's own status, with an empty value or the text 'null' mapped
    	// to 'not attempted'. For a parent, or for null meaning the tree root, it counts sco
    	// leaves and completed ones and returns their ratio as text, also storing it in percent.
    	// For example, 3 completed of 8 gives '0.375'. CalTotalLectures runs first so that
    	// totalNumOfScoPoint is filled in before CalStudyLectures divides by it.
    	String tempStr = "not attempted";
    	int StudyLectures,TotalLectures;
    	if(paraScoItem != null){
    		tempStr = paraScoItem.status;
    		if(tempStr.isEmpty() || tempStr.equals("null"))tempStr = "not attempted";
			// A leaf returns here, so percent keeps its previous value.
			if(!manager.getNodeInfo(paraScoItem).isWithChildren())return tempStr;
    	}
    	 TotalLectures = CalTotalLectures(paraScoItem);
    	StudyLectures = CalStudyLectures(paraScoItem);
    	 if(StudyLectures < 0)StudyLectures = 0;
    	 // Clamping the divisor to 1 keeps an empty tree from dividing by zero; 0 completed of 0
    	 // yields '0.0'.
    	 if(TotalLectures < 1)TotalLectures = 1;
    	 percent = StudyLectures*1.0f/TotalLectures;
    	 tempStr = StudyLectures*1.0f/TotalLectures + "";
    	return tempStr;
    }
    private float percent;
    /****计算某一层已选定课程学习完成次数********/
    private int CalStudyLectures(ImsItem paraScoItem){
    	// Counts completed sco leaves under paraScoItem, recursing into children; null means the
    	// tree root. As a side effect, each parent's status is overwritten with completed divided
    	// by total as decimal text, for example 2 of 4 gives '0.5'. getCore and getJson do not
    	// export that ratio, because they write 'completed' for any node with children.
    	int StudyLectures=0;
    	List<ImsItem> childrenNodesInfo;
		if(paraScoItem != null){
			TreeNodeInfo tempNode = manager.getNodeInfo(paraScoItem);
			// Only a sco leaf counts; a completed non-sco leaf adds nothing.
			if(paraScoItem.sco && ! tempNode.isWithChildren()){
				   if("completed".equals(paraScoItem.status)){
						StudyLectures++;
				   }
			  }
		}
	   childrenNodesInfo = manager.getChildren(paraScoItem);
		   for(int i=0;i<childrenNodesInfo.size();i++){
			   ImsItem tempScoItem = childrenNodesInfo.get(i);
			   StudyLectures += CalStudyLectures(tempScoItem);
		   }
		   if(paraScoItem != null && manager.getNodeInfo(paraScoItem).isWithChildren()){
			   // Divides by the totalNumOfScoPoint that CalTotalLectures stored earlier in the
			   // same CalStudyStatus call.
			   paraScoItem.status = StudyLectures / (paraScoItem.totalNumOfScoPoint * 1.0) +"";
		   }
    	return StudyLectures;
    }


    /****计算某一层已选定课程总时间********/
    private double CalStudyTotalTime(ImsItem paraScoItem){
    	// Sums study seconds over a subtree. A leaf contributes its own total, parsed by
    	// TimeToDoubleNumber; a parent, or null for the root, contributes only the sum of its
    	// children. Each item's total is then overwritten with the formatted sum, which drops
    	// fractions of a second. For example, children '00:10:00.0' and '00:05:30.0' give 930
    	// seconds, and the parent's total becomes '00:15:30'. An exception in this node, such as
    	// an unparseable time, makes the call return 0 without rewriting this node's total.
    	List<ImsItem> childrenNodesInfo;
    	double TotalTime;
    	String tempStr;
    	TotalTime=0;
    	try {
    		if(paraScoItem != null && !manager.getNodeInfo(paraScoItem).isWithChildren()){
    			tempStr = paraScoItem.total;
    			TotalTime = TimeToDoubleNumber(tempStr);
    		   childrenNodesInfo = manager.getChildren(paraScoItem);
    			   for(int i=0;i<childrenNodesInfo.size();i++){
    				   ImsItem tempScoItem = childrenNodesInfo.get(i);
    				   TotalTime+= CalStudyTotalTime(tempScoItem);
    			   }
    		}else{
    			TotalTime=0;
    			 childrenNodesInfo = manager.getChildren(paraScoItem);
    			   for(int i=0;i<childrenNodesInfo.size();i++){
    				   ImsItem tempScoItem = childrenNodesInfo.get(i);
    				   TotalTime+= CalStudyTotalTime(tempScoItem);
    				}
    		}
    	if(paraScoItem != null){
			paraScoItem.total=DoubleNumberToTime(TotalTime);
    	}
		} catch (Exception e) {
			Log.e("tag", "CalStudyTotalTimeDouble:" + e.toString());
			TotalTime=0;
		}
    	return TotalTime;
    }


    /****计算某一层已选定最里层课程总数量********/
    private int CalTotalLectures(ImsItem paraScoItem){
    	// Counts sco leaves under the node, recursing, and caches the count in totalNumOfScoPoint.
    	// A sco leaf counts 1 and any other node counts only what its children add up to. On null,
    	// the root, the count is returned but not stored anywhere.
    	List<ImsItem> childrenNodesInfo;
    	int TotalLectures;
    	TotalLectures =1;
    	// A cached count above 1 is returned without recursing or checking whether the children
    	// have changed. A cached 0 or 1 is recomputed on every call.
    	if(paraScoItem != null && paraScoItem.totalNumOfScoPoint > 1){
    		return paraScoItem.totalNumOfScoPoint;
    	}
    	
    	if(paraScoItem != null){
    		TreeNodeInfo treeNode = manager.getNodeInfo(paraScoItem);
    		if(paraScoItem.sco && !treeNode.isWithChildren())TotalLectures = 1;
    		else  TotalLectures = 0;
    	}else{
    		TotalLectures = 0;
    	}
    	childrenNodesInfo = manager.getChildren(paraScoItem);
    	for(int i=0;i<childrenNodesInfo.size();i++){
    		 ImsItem tempScoItem = childrenNodesInfo.get(i);
       		TotalLectures+=CalTotalLectures(tempScoItem);
    	}
    	if(paraScoItem != null){
    	paraScoItem.totalNumOfScoPoint = TotalLectures;
    	}
    	return TotalLectures;
    }

    /****时间格式转换，由DoubleNumber (0-356400)改为"hh:mm:ss"********/
    private String DoubleNumberToTime(double TotalTime){
    	// Values at or below 0, or above 99 hours (356400 s), give '00:00:00'; exactly 356400
    	// still prints '99:00:00'. Fractions are truncated: 3725.8 gives h=1, m=2, s=5, so
    	// '01:02:05'.
    	int h,m,s;
    	String tempStr;
    	h=0;
    	m=0;
    	s=0;
        if(TotalTime > 99*60*60){
        	tempStr = "00:00:00";
        }else{
        	if(TotalTime <= 0){
        		tempStr = "00:00:00";
        	}else{
        		if(TotalTime >= 3600){  
        			// The cast applies before the division, so this is integer division of the
        			// truncated seconds.
        			h = (int) TotalTime / 3600;
        		}
        		if(TotalTime >= 60){
        			m = (int) (TotalTime % 3600) / 60;
        		}
        		if(TotalTime >= 1){
        			s = (int) (TotalTime % 60);
        		}
        		tempStr = getTimeString(h) +":"+ getTimeString(m) +":"+ getTimeString(s);
        	}
        }
    	return tempStr;
    }
    
    /**
     * Parses 'HH:mm:ss' with an optional fraction after a dot into seconds. The fraction is scaled
     * by its digit count, so '00:01:05.25' gives 65 + 25/100 = 65.25. Null gives 0, a malformed
     * clock part throws ParseException, and a fraction that is not an integer throws
     * NumberFormatException.
     */
    public static double TimeToDoubleNumber(String TotalTime) throws ParseException{
    	String tempStr;
    	double TempNumber,fp;
    	int fraction;
    	int FractionDigits;
    	if(TotalTime == null){
    		return 0;
    	}
    	TempNumber = 0;
    	fp = 0;
    	// A trailing dot with no digits, as in '00:01:05.', leaves an empty fraction that parseInt
    	// rejects.
    	if(TotalTime.contains(".") && TotalTime.indexOf(".", 0) < TotalTime.length()){
    		tempStr =TotalTime.substring(TotalTime.indexOf(".", 0) + 1);
    		fraction = Integer.parseInt(tempStr);
    		FractionDigits =1;
    		for(int j=0;j<tempStr.length();j++){
    			FractionDigits*=10;
    		}
    		TotalTime = TotalTime.substring(0, TotalTime.indexOf(".", 0));
    		fp = fraction*1.0f/FractionDigits;
		}
		Date d = null;

		// Uses the default lenient parser and reads the hour back through getHours, so an hour of
		// 24 or more rolls into the next day and only the remainder below 24 is counted.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		d = sdf.parse(TotalTime);
		TempNumber = fp+d.getSeconds()+d.getMinutes()*60+d.getHours()*60*60;
    	return TempNumber;
    }

    /**
     * Formats one time field as two digits: 1 to 9 get a leading zero, 10 to 99 pass through, and
     * 0, negatives or anything above 99 become '00'.
     */
    private static String getTimeString(int time){
        String timeString = "00";
        if(time <= 99 && time > 0){
            if(time > 9){
                timeString = time+"";
            }else{
                timeString = "0"+time;
            }
        }
        return timeString;
    }

    /**
     * Walks one level of a record: each entry in items becomes an ImsItem built from its fields
     * and its RTData.core array, appended at deep_level, before the walk recurses into that
     * entry's own items one level deeper. Nodes therefore reach sequentiallyAddNextNode in
     * depth-first pre-order. The core array is read by position (2 location, 4 status, 7
     * total_time, 9 session_time, 10 uncommit_time), the same order getCore and getJson write. The
     * walk also raises deep and needSync.
     */
    private void getTree(JSONObject items, int deep_level) throws IOException, ParserConfigurationException, JSONException, SAXException {
        if (StringUtils.isBlank(items.toString())) {
            // In the blank case the '.me' copy is deleted and getRecordFromMe then tries to read
            // it, which throws and so rebuilds the record from the manifest.
            File tmpMe = new File(path + ".me");
            if (tmpMe.exists() && tmpMe.isFile()) {
                tmpMe.delete();
            }
            getRecordFromMe();
        } else {
                JSONArray items1 = items.getJSONArray("items");
                // An empty items list with no RTData makes the record unusable. Both the base file
                // and the '.me' copy are deleted before throwing, so the next getRecord finds
                // neither file and rebuilds from the manifest.
                if (items1.length() <= 0 && items.isNull("RTData")) {
                    File tmp = new File(path);
                    if (tmp.exists() && tmp.isFile()) {
                        tmp.delete();
                    }
                    tmp = new File(path + ".me");
                    if (tmp.exists() && tmp.isFile()) {
                        tmp.delete();
                    }
                    final String error = "同步学习记录异常";
                    throw new RuntimeException(error);
                }

                for (int i = 0; i < items1.length(); i++) {
                    JSONObject item = items1.getJSONObject(i);

                    String rid = item.getString("rid");
                    String sid = item.getString("sid");
                    String title = item.getString("title");
                    String href = item.getString("href");
                    boolean visible = true;
                    // The root object is never turned into a node; only entries of its items array
                    // are. Each entry must carry an RTData object and, further down, an items
                    // array, or JSONException ends the read.
                    JSONObject RTData = item.getJSONObject("RTData");
                    boolean sco;
                    if ("sco".equals(RTData.getString("scoType"))) {
                        sco = true;
                    } else {
                        sco = false;
                    }
                    String location = null;
                    String total = null;
                    String status = null;
                    String session = null;
                    String uncommit = null;
                    // Without core, the item starts with an empty location, session and uncommit,
                    // zero total time and the status 'attempted'.
                    if (!RTData.isNull("core")) {

                        JSONArray core = RTData.getJSONArray("core");
                        location = core.getJSONObject(2).getString("value");
                        session = core.getJSONObject(9).getString("value");
                        uncommit = core.getJSONObject(10).getString("value");
                        // total_time is taken only when uncommit_time has a non-null value;
                        // otherwise the total starts at zero.
                        if (!core.getJSONObject(10).isNull("value")) {
                            total = core.getJSONObject(7).getString("value");
                        } else {
                            total = "00:00:00.0";
                        }
                        status = core.getJSONObject(4).getString("value");
                    } else {
                        location = "";
                        session = "";
                        uncommit = "";
                        total = "00:00:00.0";
                        status = "attempted";
                    }

                    ImsItem imsItem = new ImsItem();
                    imsItem.rid = rid;
                    imsItem.sid = sid;
                    imsItem.title = title;
                    imsItem.href = href;
                    imsItem.visible = visible;
                    imsItem.sco = sco;
                    imsItem.location = location;
                    imsItem.total = total;
                    imsItem.status = status;
                    imsItem.session = session;
                    imsItem.uncommit = uncommit;
                    treeBuilder.sequentiallyAddNextNode(imsItem, deep_level);
                    try {
                        // A sco item whose uncommit value has any colon-separated part above zero
                        // marks the record as needing sync: '00:03:00' sets the flag, '00:00:00'
                        // does not. A part that is not an integer, such as '12.5' in '00:00:12.5',
                        // throws; the exception is only printed and later parts go unchecked.
                        String uc = imsItem.uncommit;
                        if (StringUtils.isNotBlank(uc)) {
                            if (imsItem.sco) {
                                String[] ucs = uc.split(":");
                                for (int j = 0; j < ucs.length; j++) {
                                    if (Integer.parseInt(ucs[j]) > 0) {
                                        needSync = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    JSONArray items2 = item.getJSONArray("items");
                    if (items2.length() > 0) {
                        int dl = deep_level + 1;
                        // deep tracks the deepest child level seen; the level-0 entries alone
                        // leave it at its old value.
                        if (dl > deep) {
                            deep = dl;
                        }
                        getTree(item, deep_level + 1);
                        deep_level = deep_level + 1 - 1;
                    }
                }
        }
    }

    /**
     * Same walk and field mapping as getTree, but it fills managerHb through treeBuilderHb and
     * does no file deletion, no deep tracking and no needSync check. It still throws when a record
     * has no entries and no RTData; getRecordHb catches that.
     */
    private void getTreeHb(JSONObject items, int deep_level) throws JSONException {
        JSONArray items1 = items.getJSONArray("items");
        if (items1.length() <= 0 && items.isNull("RTData")) {
            final String error = "同步学习记录异常";
            throw new RuntimeException(error);
        }

        for (int i = 0; i < items1.length(); i++) {
            JSONObject item = items1.getJSONObject(i);

            String rid = item.getString("rid");
            String sid = item.getString("sid");
            String title = item.getString("title");
            String href = item.getString("href");
            boolean visible = true;
            JSONObject RTData = item.getJSONObject("RTData");
            boolean sco;
            if ("sco".equals(RTData.getString("scoType"))) {
                sco = true;
            } else {
                sco = false;
            }
            String location = null;
            String total = null;
            String status = null;
            String session = null;
            String uncommit = null;
            if (!RTData.isNull("core")) {

                JSONArray core = RTData.getJSONArray("core");
                location = core.getJSONObject(2).getString("value");
                session = core.getJSONObject(9).getString("value");
                uncommit = core.getJSONObject(10).getString("value");
                if (!core.getJSONObject(10).isNull("value")) {
                    total = core.getJSONObject(7).getString("value");
                } else {
                    total = "00:00:00.0";
                }
                status = core.getJSONObject(4).getString("value");
            } else {
                location = "";
                session = "";
                uncommit = "";
                total = "00:00:00.0";
                status = "attempted";
            }

            ImsItem imsItem = new ImsItem();
            imsItem.rid = rid;
            imsItem.sid = sid;
            imsItem.title = title;
            imsItem.href = href;
            imsItem.visible = visible;
            imsItem.sco = sco;
            imsItem.location = location;
            imsItem.total = total;
            imsItem.status = status;
            imsItem.session = session;
            imsItem.uncommit = uncommit;
            treeBuilderHb.sequentiallyAddNextNode(imsItem, deep_level);


            JSONArray items2 = item.getJSONArray("items");
            if (items2.length() > 0) {
                getTreeHb(item, deep_level + 1);
                deep_level = deep_level + 1 - 1;
            }
        }
    }

    /**
     * Rebuilds the main tree from a record and recomputes the roll-ups in a fixed order. The tree
     * is cleared and rebuilt first. CalStudyStatus(null) then counts lectures, writes the
     * per-parent ratios and sets percent. CalStudyTotalTime(null) rewrites every item's total and
     * yields total and time. Finally, level is left holding only deep.
     */
    public void readIms(JSONObject items) throws IOException, ParserConfigurationException, JSONException, SAXException {
        // Clearing first is needed because the builder appends; without it, the new nodes would be
        // added after the old tree.
        manager.clear();
        treeBuilder = new TreeBuilder(manager);

        getTree(items, 0);

        CalStudyStatus(null);
        total=CalStudyTotalTime(null);
		time=DoubleNumberToTime(total);

        level.clear();
        level.add(deep);
    }

	/**
	 * Starts managerHb over as an empty tree before filling it, so each call gives a fresh copy of
	 * the base record. manager's contents are left as they are.
	 */
	public void readImsHb(JSONObject items) throws JSONException {
		treeBuilder = new TreeBuilder(manager);

		managerHb = new InMemoryTreeStateManager();
		treeBuilderHb = new TreeBuilder(managerHb);

		getTreeHb(items, 0);
	}

    /**
     * 解析imsmanifest.xml，结果写入manager
     */
    private void readIms(byte[] data) throws IOException, ParserConfigurationException, SAXException {
        // This overload does not run the status or time roll-ups; writeJson(true) runs
        // CalStudyStatus afterwards for the manifest path.
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        ImsSAXHandler handler = new ImsSAXHandler(manager, level);
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new ByteArrayInputStream(data)));
        handler.getResult();
    }

    /**
     * Fetches the course manifest from the local HTTP server on the port from WebServerManager,
     * choosing one of two directory layouts by course.local. It polls every 600 ms until a
     * non-blank body arrives or needStop is set, parses the body into manager using the platform
     * charset, and then sets course.needSync to true.
     */
    private void getImsFromWat() throws IOException, ParserConfigurationException, SAXException {
        String filename = course.filename;
        String url;
        if (course.local) {
            url ="http://127.0.0.1:"+ WebServerManager.getNginxPort()+"/wats/jalnorioWats/"+filename+"/imsmanifest.xml";
        } else {
            url ="http://127.0.0.1:"+ WebServerManager.getNginxPort()+"/WHATYP2PDATA/wats/"+filename+"/imsmanifest.xml";
        }

        String ims = "";
        WtLog.d("test-time", System.currentTimeMillis()+" --获取: manifest.xml " + url);
        // There is no retry limit, so without needStop this keeps polling until the server returns
        // content.
        while (StringUtils.isBlank(ims) && !needStop) {
            ims = NetUtil.getHtml_data(url);
            SystemClock.sleep(600);
            WtLog.d("test-time-child", System.currentTimeMillis()+"--获取manifest.xml");
        }
        WtLog.d("test-time", System.currentTimeMillis()+" --获取到: manifest.xml" );

        readIms(ims.getBytes());
        WtLog.d("test-time", System.currentTimeMillis()+"readIms" );
        course.needSync = true;
    }

    /**
     * Same fetch and parse as getImsFromWat, with a 500 ms poll interval and no timing logs.
     */
    private void getImsFromWat1() throws IOException, ParserConfigurationException, SAXException {
        String filename = course.filename;
        String url;
        if (course.local) {
            url ="http://127.0.0.1:"+ WebServerManager.getNginxPort()+"/wats/jalnorioWats/"+filename+"/imsmanifest.xml";
        } else {
            url ="http://127.0.0.1:"+ WebServerManager.getNginxPort()+"/WHATYP2PDATA/wats/"+filename+"/imsmanifest.xml";
        }

        String ims = "";
        while (StringUtils.isBlank(ims) && !needStop) {
            ims = NetUtil.getHtml_data(url);
            SystemClock.sleep(500);
        }

        readIms(ims.getBytes());
        course.needSync = true;
    }

	public boolean isNeedSync() {
		return needSync;
	}



	/**
	 * Completion fraction from the last CalStudyStatus call that reached the counting step; 0
	 * before any such call.
	 */
	public float getPercent() {
    	return percent;
    }
    /**
     * Reads the base record file, or the '.me' copy when the base file is missing; if neither
     * exists, the FileInputStream constructor throws FileNotFoundException. The buffer is sized by
     * file.length() and decoded with the platform charset.
     */
    private String readStu() throws IOException {
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                file = new File(path + ".me");
            }
            FileInputStream fis = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            fis.close();
            return new String(data);
    }

    /**
     * Reads only the '.me' copy; a missing file throws FileNotFoundException.
     */
    private String readStuMe() throws IOException {
            File file = new File(path + ".me");
            FileInputStream fis = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            fis.close();

            return new String(data);

    }
    /**
     * Reads the '.sync' copy that syncBySync leaves after a declined upload.
     */
    private String readStuSync() throws IOException {
            File file = new File(path + ".sync");
            FileInputStream fis = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            fis.close();

            return new String(data);

    }

    /**
     * Loads the tree from the base record, or from '.me' when the base is absent. Any failure,
     * whether a missing file, bad JSON or an exception from getTree, switches to rebuilding:
     * getImsFromWat fills manager from the manifest, getRecordHb parses the base record into
     * managerHb, and writeJson(true) merges the two into a new '.me' file. Exceptions from this
     * fallback propagate to the caller.
     */
    public void getRecord() throws IOException, ParserConfigurationException, SAXException {

        try {
            readIms(new JSONObject(readStu()));
        } catch (Exception e) {
            getImsFromWat();
            getRecordHb();
            writeJson(true);
        }
    }

    /**
     * Parses a server reply. When success is 'true', the first entry of rows is normalized by
     * setcomments, loaded with readIms, and true is returned. Any other success value returns
     * false and leaves the tree alone; a missing success or rows key throws JSONException.
     */
    public boolean getRecord(String rs) throws IOException, ParserConfigurationException, JSONException, SAXException {
        boolean result = false;
        JSONObject json = new JSONObject(rs);
        if(json.getString("success").equals("true")){
            JSONObject jsonObject=json.getJSONArray("rows").getJSONObject(0);
            setcomments(jsonObject);
            readIms(jsonObject);
            result = true;
        }
        return result;
    }

    /**
     * Same as getRecord, but it reads only the '.me' copy and ignores the base file; getTree calls
     * it when it is given a blank record.
     */
    public void getRecordFromMe() throws IOException, ParserConfigurationException, SAXException {

        try {
            readIms(new JSONObject(readStuMe()));
        } catch (Exception e) {
            Log.d("test-time", "发生异常了");
            getImsFromWat();
            getRecordHb();
            writeJson(true);
        }
    }

	/**
	 * Any failure is printed only. A failure reading the file or parsing its JSON leaves managerHb
	 * as it was; a failure inside getTreeHb leaves a new, partly filled managerHb.
	 */
	public void getRecordHb() {
		try {
			readImsHb(new JSONObject(readOnlineStu()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the base record file itself; when it is missing, FileInputStream throws
	 * FileNotFoundException, which getRecordHb catches.
	 */
	private String readOnlineStu() throws IOException {
		File file = new File(path);
		if (!file.exists() || !file.isFile()) {

		}
		FileInputStream fis = new FileInputStream(file);
		byte[] data = new byte[(int) file.length()];
		fis.read(data);
		fis.close();
		return new String(data);
	}

    /**
     * 与服务器同步记录
     */
    @SneakyThrows
    public void sync() {
        // Serializes the whole tree by hand with getJson(null), wraps it in a one-element JSON
        // array, gzips it to a file from FileUtils.getGzipPath, and uploads it as messageFile.
        // Login data goes in the query string and course data as form fields. @SneakyThrows lets
        // checked exceptions escape without being declared. On success the gzip file is deleted
        // and the server's first info entry, after setcomments, overwrites both the base record
        // and the '.me' copy. Any other success value leaves the local files and the gzip file
        // unchanged.
        String jsonStr = getJson(null);
        // Removing newlines and collapsing the text ""null"" to "null" is applied to the
        // hand-built text before it is wrapped and compressed.
        jsonStr = jsonStr.replace("\n","").replace("\"\"null\"\"","\"null\"");
        StringBuilder sb = new StringBuilder();
        sb.append(GlobalURL.COMMIT_RECORD_URL).append("loginID=").append(GlobalUserInfo.USERID)
                .append("&siteCode=").append(GlobalUserInfo.USERSITECODE).append("&loginToken=")
                .append(GlobalUserInfo.USERTOKEN);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("studentid", GlobalUserInfo.USERID));
        params.add(new BasicNameValuePair("website", GlobalUserInfo.USERSITECODE));
        params.add(new BasicNameValuePair("courseID", course.onlineid));
        params.add(new BasicNameValuePair("command", "updatescorm"));
        String message = "[" + jsonStr + "]";
        String messagePath = FileUtils.getGzipPath();
        File messageFile = new File(messagePath);
        File mf = messageFile.getParentFile();
        if (!mf.exists()) {
            mf.mkdirs();
        }
        messagePath = GzipUtil.gzip(message, messagePath);
        List<BasicNameValuePair> upfileParams = new ArrayList<BasicNameValuePair>();
        upfileParams.add(new BasicNameValuePair("messageFile",
                messagePath));

        System.gc();
        String rs = SendData.uploadFile(sb.toString(), params,
                upfileParams,context);
        WtLog.d(TAG, TAG+rs);
        rs = rs.replace("\n","");
        JSONObject json = new JSONObject(rs);

        if(json.getString("success").equals("true")){
            File ff = new File(messagePath);
            if(ff.exists()){
                ff.delete();
            }
            JSONObject jsonObject=json.getJSONArray("info").getJSONObject(0);
            String RTData = jsonObject.getString("RTData");
            // A reply whose RTData is blank or the text 'null' must at least carry a non-empty
            // items array, or RuntimeException is thrown; by then the gzip file has already been
            // deleted.
            if (StringUtils.isBlank(RTData) || "null".equals(RTData)) {
                JSONArray items = jsonObject.getJSONArray("items");
                if (items != null && !"[]".equals(items.toString()) && !StringUtils.isBlank(items.toString())) {

                } else {
                    throw new RuntimeException("server json error!");
                }
            }
            setcomments(jsonObject);

            // Both files get the same bytes, written in 1024-byte blocks plus a remainder; for
            // example, 2500 bytes go out as two full blocks and a 452-byte tail.
            byte []data = jsonObject.toString().getBytes();
            try {
                File f = new File(path);
                if(!f.exists()){
                    f.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(path);
                int i = 0;
                int range = data.length/1024;
                for (;i<range;i++) {
                    fos.write(data,i*1024,1024);
                }
                int remain = data.length - i*1024;
                if(remain>0){
                    fos.write(data,i*1024,remain);
                }
                fos.flush();
                fos.close();

                f = new File(path+".me");
                if (!f.exists()) {
                    f.createNewFile();
                }

                fos = new FileOutputStream(path+".me");
                i = 0;
                range = data.length/1024;
                for (;i<range;i++) {
                    fos.write(data, i * 1024, 1024);
                }
                remain = data.length - i*1024;
                if(remain>0){
                    fos.write(data,i*1024,remain);
                }
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
            Log.e("tagg", "finish record file " + path);
        }
    }
    /**
     * Posts the '.me' copy, URL-encoded through UrlEncode, as a one-element array in the message
     * field, using the login object's site and student id. A reply with failure 'true' throws its
     * errorInfo. A missing failure key is ignored by catching JSONException, and so is a failure
     * reply without errorInfo. On success 'true', the first row only passes through setcomments
     * and nothing is written. Any other success value copies '.me' to '.sync' for syncFromSync to
     * retry.
     */
    @SneakyThrows
    public void syncBySync(String url) {
        String jsonStr = readStuMe().replace("\n", "").replace("\"\"null\"\"", "\"null\"");
        byte[] data = jsonStr.getBytes();
        byte[] msg = UrlEncode.urlEncode(data,data.length,0);
        System.gc();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("command", "updatescorm"));
        params.add(new BasicNameValuePair("website", GloableParameters.login.site[0].JGID));
        params.add(new BasicNameValuePair("studentid", GloableParameters.login.studentId));
        params.add(new BasicNameValuePair("courseid", course.courseid));
        params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
        params.add(new BasicNameValuePair("message", "[" + new String(msg) + "]"));
        System.gc();
        String rs = SendData.sendData(url, params,context,true).replace("\n","");

        JSONObject json = new JSONObject(rs);
        try {
            if(json.getString("failure").equals("true")){
                String errorInfo = json.getString("errorInfo");
                throw new RuntimeException(errorInfo);
            }
        } catch (JSONException e) {
        }

        if(json.getString("success").equals("true")){
            JSONObject jsonObject=json.getJSONArray("rows").getJSONObject(0);
            setcomments(jsonObject);
            System.gc();
            Log.e("tagg","finish record file " + path +".sync");
        } else {
            copySync(path +".me", path+".sync");
        }
    }
    /**
     * Retries a stored '.sync' file: it returns at once if there is none, otherwise it posts the
     * file like syncBySync, but with the student id from GlobalUserInfo. The file is deleted only
     * when success is 'true', so a declined retry keeps it for the next attempt.
     */
    @SneakyThrows
    public void syncFromSync(String url) {
        File file = new File(path + ".sync");
        if (!file.exists() || !file.isFile()) {
            return;
        }
        String jsonStr = readStuSync().replace("\n", "").replace("\"\"null\"\"", "\"null\"");
        byte[] data = jsonStr.getBytes();
        byte[] msg = UrlEncode.urlEncode(data,data.length,0);
        System.gc();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("command", "updatescorm"));
        params.add(new BasicNameValuePair("website", GloableParameters.login.site[0].JGID));
        params.add(new BasicNameValuePair("studentid", GlobalUserInfo.USERID));
        params.add(new BasicNameValuePair("courseid", course.courseid));
        params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
        params.add(new BasicNameValuePair("message", "[" + new String(msg) + "]"));
        System.gc();
        String rs = SendData.sendData(url, params,context,true);
        WtLog.i(TAG, rs);
        rs = rs.replace("\n","");
        JSONObject json = new JSONObject(rs);
        // As in syncBySync, a reply without a "failure" key is treated as not failed.
        if(json.optString("failure").equals("true")){
            // If failure is 'true' but errorInfo is missing, this getString throws JSONException
            // instead, and @SneakyThrows lets it escape.
            String errorInfo = json.getString("errorInfo");
            throw new RuntimeException(errorInfo);
        }

        if(json.getString("success").equals("true")){
            JSONObject jsonObject=json.getJSONArray("rows").getJSONObject(0);
            setcomments(jsonObject);
            file.delete();
            System.gc();
            Log.e("tagg","finish record file " + path+".sync");
        }
    }

    /**
     * Posts the '.me' copy exactly as syncBySync does. On success it overwrites both the base
     * record and the '.me' copy with the server's first info entry. On any other success value
     * nothing is written and no '.sync' copy is made.
     */
    @SneakyThrows
    public void syncOnTime(String url) {
        String jsonStr = readStuMe().replace("\n","").replace("\"\"null\"\"","\"null\"");
        byte[] data = jsonStr.getBytes();
        byte[] msg = UrlEncode.urlEncode(data,data.length,0);
        System.gc();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("command", "updatescorm"));
        params.add(new BasicNameValuePair("website", GloableParameters.login.site[0].JGID));
        params.add(new BasicNameValuePair("studentid", GloableParameters.login.studentId));
        params.add(new BasicNameValuePair("courseid", course.courseid));
        params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
        params.add(new BasicNameValuePair("message", "[" + new String(msg) + "]"));
        System.gc();
        String rs = SendData.sendData(url, params,context,true).replace("\n","");
        JSONObject json = new JSONObject(rs);
        try {
            if(json.getString("failure").equals("true")){
                String errorInfo = json.getString("errorInfo");
                throw new RuntimeException(errorInfo);
            }
        } catch (JSONException e) {
        }

        if(json.getString("success").equals("true")){
            // This reply carries the record under info, as in sync and writeStu, while syncBySync,
            // syncFromSync and getRecord(String) read rows.
            JSONObject jsonObject=json.getJSONArray("info").getJSONObject(0);
            setcomments(jsonObject);
            data = jsonObject.toString().getBytes();
            FileOutputStream fos = new FileOutputStream(path);
            int i = 0;
            int range = data.length/1024;
            for (;i<range;i++) {
                fos.write(data,i*1024,1024);
            }
            int remain = data.length - i*1024;
            if(remain>0){
                fos.write(data,i*1024,remain);
            }
            fos.flush();
            fos.close();

            fos = new FileOutputStream(path+".me");
            i = 0;
            range = data.length/1024;
            for (;i<range;i++) {
                fos.write(data, i * 1024, 1024);
            }
            remain = data.length - i*1024;
            if(remain>0){
                fos.write(data,i*1024,remain);
            }
            fos.flush();
            fos.close();
            System.gc();
            Log.e("tagg","finish record file " + path);
        }
    }

    /**
     * Saves a server reply's first info entry into the base record file only, then reloads through
     * getRecord, which prefers that base file. Every failure, including bad JSON, a write error or
     * a failing reload, is printed and logged rather than thrown.
     */
    public void writeStu(String rs) {
        JSONObject json = null;
        try {
            json = new JSONObject(rs);
            if(json.getString("success").equals("true")){
                JSONObject jsonObject=json.getJSONArray("info").getJSONObject(0);
                setcomments(jsonObject);
                byte []data = jsonObject.toString().getBytes();
                FileOutputStream fos = new FileOutputStream(path);
                int i = 0;
                int range = data.length/1024;
                for (;i<range;i++) {
                    fos.write(data,i*1024,1024);
                }
                int remain = data.length - i*1024;
                if(remain>0){
                    fos.write(data,i*1024,remain);
                }
                fos.flush();
                fos.close();
                System.gc();
                Log.e("tagg","写STU——————finish record file " + path);
                getRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
            WtLog.e(TAG, e.toString());
        }
    }

    /**
     * Walks a record tree and, wherever RTData is an object whose comments is also an object,
     * replaces comments with that object's JSON text. For example, an object with an empty quiz
     * array becomes a string, matching how getRTData and getJson store comments. Any JSONException
     * at a node silently ends the walk for that node and its subtree, while siblings continue.
     * That happens when RTData is missing, RTData lacks comments, comments is already a string, or
     * items is missing.
     */
    private void setcomments(JSONObject jsonObject) {
        try {
            String RTData = jsonObject.getString("RTData");
            if (RTData != null && !"null".equals(RTData)) {
                JSONObject RTDataJsonO = jsonObject.getJSONObject("RTData");
                if (RTDataJsonO != null) {
                    JSONObject comments = RTDataJsonO.getJSONObject("comments");
                    if (comments != null) {
                        jsonObject.getJSONObject("RTData").put("comments", comments.toString());
                    }
                }
            }
            JSONArray items = jsonObject.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                setcomments(items.getJSONObject(j));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Passing true ends the manifest polling loops on their next check.
     */
    public void setRecordFromWatStop(boolean needStop) {
        this.needStop = needStop;
    }
    /**
     * Copies a whole file in 1024-byte blocks; the parameter path shadows the field of the same
     * name.
     */
    private void copySync(String path, String pathTo) throws IOException {
        File file = new File(path);
        FileInputStream fis = new  FileInputStream(file);
        byte[] data = new byte[(int) file.length()];
        fis.read(data);
        fis.close();
        FileOutputStream fos = new FileOutputStream(pathTo);
        int i = 0;
        int range = data.length/1024;
        for (;i<range;i++) {
            fos.write(data,i*1024,1024);
        }
        int remain = data.length - i*1024;
        if(remain>0){
            fos.write(data,i*1024,remain);
        }
        fos.flush();
        fos.close();
    }
    /**
     * Builds a root record whose items come from getItems and writes its JSON text only to the
     * '.me' copy, holding a file lock. With isFromWat, manager is merged with managerHb and
     * CalStudyStatus reruns after the write, so parent ratios and percent match the new tree.
     * Errors are printed only.
     */
    private void writeJson(boolean isFromWat) {
        try {
            JSONObject jsonO = new JSONObject();
            jsonO.put("rid","");
            jsonO.put("studentID",GloableParameters.login.studentId);
            jsonO.put("courseName",course.coursename);
            jsonO.put("parseJSON","");
            jsonO.put("scoType","null");
            jsonO.put("courseID",course.courseid);
            // The root carries sid 'T0C0' and the text 'null' as RTData; getTree reads only its
            // items array, so these root values are not read back.
            jsonO.put("sid","T0C0");
            jsonO.put("RTData","null");
            jsonO.put("visible","true");
            jsonO.put("title",course.coursename);
            jsonO.put("toJSONString","");
            jsonO.put("href","#");
            jsonO.put("items",getItems(isFromWat));
            String data = jsonO.toString();

            File f = new File(path);
            if(!f.exists() || !f.isFile()){
            }
            // 创建文件输出流
            f = new File(path+".me");

            FileOutputStream fos = new FileOutputStream(f);
            FileChannel channel = fos.getChannel();
            while(true){
                // tryLock returns null while another process holds a lock on the file, so the loop
                // sleeps 500 ms and tries again.
                FileLock lock = channel.tryLock();
                if(lock != null){
                    fos.write(data.getBytes());
                    lock.release();
                    channel.close();
                    fos.close();

                    if (isFromWat)
                        CalStudyStatus(null);
                    break;
                }
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * isFromWat selects visitHb, which merges by sid against managerHb, and otherwise visit, which
     * exports each item's own fields.
     */
    private JSONArray getItems(boolean isFromWat) throws JSONException {
        JSONArray items = new JSONArray();
		if (isFromWat) {
			visitHb(null, null, items, isFromWat);
		} else {
			visit(null, items, isFromWat);
		}
        return items;
    }

    /**
     * Converts manager's subtree under para into record-format JSON entries, recursing for
     * children. Without isFromWat, RTData comes from the item's own fields through getRTData. With
     * it, RTData is merged from the managerHb top-level node whose rid matches, at every depth,
     * and an entry with no match gets no RTData key. getItems calls this only with isFromWat
     * false.
     */
    private void visit(ImsItem para, JSONArray jsonArray, boolean isFromWat) throws JSONException {
        List<ImsItem> childItems = manager.getChildren(para);
        for (int i=0,l=childItems.size();i<l;i++) {
            ImsItem c = childItems.get(i);

            JSONObject item = new JSONObject();
            item.put("rid", c.rid);
            item.put("studentID", GloableParameters.login.studentId);
            item.put("courseName", course.coursename);
            item.put("parseJSON", "");
            item.put("scoType", "null");
            item.put("courseID", course.courseid);
            item.put("sid", c.sid);
            item.put("visible", "true");
            item.put("title", c.title);
            item.put("toJSONString", "");
            item.put("href", c.href);
            if (isFromWat) {

                List<ImsItem> roots =  managerHb.getChildren(null);
                for (ImsItem r : roots) {
                    if (c.rid.equals(r.rid)) {
                        item.put("RTData", getRTDataHb(c, r));
                        break;
                    }

                }
            } else {
                item.put("RTData", getRTData(c));
            }
            jsonArray.put(item);

            // The entry is added to jsonArray before its items array is filled; later additions
            // still appear because the array holds the object reference.
            JSONArray children = new JSONArray();
            item.put("items", children);

            List<ImsItem> subs = manager.getChildren(c);
            if (!subs.isEmpty()) {
                visit(c,children, isFromWat);
            }
        }
    }

    /**
     * Like visit, but it walks managerHb in parallel and matches by sid. At each level it searches
     * the children of item0, the managerHb node matched one level up, for the manager item's sid.
     * A match merges through getRTDataHb and becomes item0 for that item's children. Without a
     * match, RTData falls back to getRTData(c), and the children search under the previous
     * sibling's match, or under managerHb's top level for a first child. For example, if manager
     * has A and B but managerHb only A, B keeps its own data and searches A's children.
     */
    private void visitHb(ImsItem para, ImsItem item0, JSONArray jsonArray, boolean isFromWat) throws JSONException {
        List<ImsItem> childItems = manager.getChildren(para);
        // 上一个节点匹配到的记录，未匹配时沿用
        ImsItem last = null;
        for (int i=0, l=childItems.size(); i<l; i++) {
            ImsItem c = childItems.get(i);

            JSONObject item = new JSONObject();
            item.put("rid", c.rid);
            item.put("studentID", GloableParameters.login.studentId);
            item.put("courseName", course.coursename);
            item.put("parseJSON", "");
            item.put("scoType", "null");
            item.put("courseID", course.courseid);
            item.put("sid", c.sid);
            item.put("visible", "true");
            item.put("title", c.title);
            item.put("toJSONString", "");
            item.put("href", c.href);

			ImsItem t = last;
			if (isFromWat) {
				List<ImsItem> roots = managerHb.getChildren(item0);
				for (ImsItem r : roots) {
					if (c.sid.equals(r.sid)) {
						item.put("RTData", getRTDataHb(c, r));
						t = r;
						break;
					}

				}
			} else {
				item.put("RTData", getRTData(c));
			}
			// Covers a failed sid match, so every entry written here carries RTData.
			if (!item.has("RTData")) {
				item.put("RTData", getRTData(c));
			}
            jsonArray.put(item);

            JSONArray children = new JSONArray();
            item.put("items", children);

            List<ImsItem> subs = manager.getChildren(c);
            if (!subs.isEmpty()) {
                visitHb(c, t, children, isFromWat);
            }
            last = t;
        }
    }


    /**
     * Formats milliseconds as hh:mm:ss within one day, using the remainder after 86,400,000 ms, so
     * 25 hours comes out as '01:00:00'. For example, 3,725,000 ms gives '01:02:05'; fields below
     * 10 get a leading zero.
     */
    protected String formatTime(long current_time) {
        long hour = (current_time%86400000)/3600000;
        long min = ((current_time%86400000)%3600000)/60000;
        long sec = (((current_time%86400000)%3600000)%60000)/1000;
        String h,m,s;
        if(hour>=10){
            h = "" + hour;
        }else{
            h = "0"+hour;
        }
        if(min>=10){
            m =""+min;
        }else{
            m = "0" + min;
        }
        if(sec >=10){
            s = sec +"";
        }else{
            s = "0" + sec;
        }
        return h+":"+m+":"+s;
    }

    /**
     * Builds one item's runtime data: the 12-entry core from getCore, fixed parameter lists, empty
     * launch and suspend data, a single student_data entry mastery_score 0, and scoType 'sco' or
     * empty. comments is stored as JSON text of an empty quiz array and an empty lastStudyTime,
     * and scoID takes the item's rid.
     */
    private JSONObject getRTData(ImsItem c) throws JSONException {
        JSONObject RTData = new JSONObject();
        RTData.put("core",getCore(c));
        JSONArray cmiParL1 = new JSONArray();
        cmiParL1.put("suspend_data");
        cmiParL1.put("launch_data");
        cmiParL1.put("comments");
        RTData.put("cmiParL1",cmiParL1);
        JSONArray cmiParL2 = new JSONArray();
        cmiParL2.put("core");
        cmiParL2.put("student_data");
        RTData.put("cmiParL2",cmiParL2);
        RTData.put("launch_data","");
        RTData.put("launchData","");
        JSONObject item = getObj("0", "mastery_score", "r");
        JSONArray student_data = new JSONArray();
        student_data.put(item);
        RTData.put("student_data",student_data);
        RTData.put("suspend_data","");
        RTData.put("suspendData","");
        if(c.sco){
            RTData.put("scoType","sco");
        }else{
            RTData.put("scoType","");
        }
        JSONObject comments = new JSONObject();
        comments.put("quiz",new JSONArray());
        comments.put("lastStudyTime","");
        RTData.put("comments",comments.toString());
        RTData.put("scoID",c.rid);
        RTData.put("toJSONString","null");
        RTData.put("parseJSON","null");
        return RTData;
    }

    /**
     * Identical to getRTData except that the core comes from getCore(c, item0), which merges in
     * the recorded values and writes the merged status and total back into c.
     */
    private JSONObject getRTDataHb(ImsItem c, ImsItem item0) throws JSONException {
        JSONObject RTData = new JSONObject();
        RTData.put("core",getCore(c, item0));
        JSONArray cmiParL1 = new JSONArray();
        cmiParL1.put("suspend_data");
        cmiParL1.put("launch_data");
        cmiParL1.put("comments");
        RTData.put("cmiParL1",cmiParL1);
        JSONArray cmiParL2 = new JSONArray();
        cmiParL2.put("core");
        cmiParL2.put("student_data");
        RTData.put("cmiParL2",cmiParL2);
        RTData.put("launch_data","");
        RTData.put("launchData","");
        JSONObject item = getObj("0", "mastery_score", "r");
        JSONArray student_data = new JSONArray();
        student_data.put(item);
        RTData.put("student_data",student_data);
        RTData.put("suspend_data","");
        RTData.put("suspendData","");
        if(c.sco){
            RTData.put("scoType","sco");
        }else{
            RTData.put("scoType","");
        }
        JSONObject comments = new JSONObject();
        comments.put("quiz",new JSONArray());
        comments.put("lastStudyTime","");
        RTData.put("comments",comments.toString());
        RTData.put("scoID",c.rid);
        RTData.put("toJSONString","null");
        RTData.put("parseJSON","null");
        return RTData;
    }

    /**
     * Core entries in a fixed order whose positions getTree reads back: 2 location, 4 status, 7
     * total_time, 9 session_time, 10 uncommit_time. A node with children always reports
     * 'completed' and '00:00:00', so the ratio and subtree sum that the roll-ups left in its
     * fields are not exported. c must be a node of manager for getNodeInfo.
     */
    private JSONArray getCore(ImsItem c) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(getObj(GloableParameters.login.studentId, "student_id", "r"));
        array.put(getObj("", "student_name", "r"));
        array.put(getObj(c.location, "lesson_location", "rw"));
        array.put(getObj("", "credit", "r"));

        TreeNodeInfo tn = manager.getNodeInfo(c);
        if (tn.isWithChildren()){
            array.put(getObj("completed", "lesson_status", "rw"));
        } else {
            array.put(getObj(c.status, "lesson_status", "rw"));
        }

        array.put(getObj("", "entry", "r"));
        array.put(getObj("", "score", "null"));

        if (tn.isWithChildren()) {
            array.put(getObj("00:00:00", "total_time", "r"));
        } else {
            array.put(getObj(c.total, "total_time", "r"));
        }

        array.put(getObj("", "exit", "w"));
        array.put(getObj(c.session, "session_time", "w"));
        array.put(getObj(c.uncommit, "uncommit_time", "rw"));
        array.put(getObj("", "lesson_mode", "r"));
        return array;
    }

    /**
     * Merges a manifest item c with its recorded counterpart h. Status is 'completed' if either
     * is, else 'incomplete' if either is, else 'not attempted', so 'attempted' and unknown values
     * also become 'not attempted'. total_time is h's recorded total plus c's uncommit and session
     * times. Both results are written back into c.
     */
    private JSONArray getCore(ImsItem c, ImsItem h) throws JSONException {
        JSONArray array = new JSONArray();
        array.put(getObj(GloableParameters.login.studentId, "student_id", "r"));
        array.put(getObj("", "student_name", "r"));
        array.put(getObj(c.location, "lesson_location", "rw"));
        array.put(getObj("", "credit", "r"));

        TreeNodeInfo tn = manager.getNodeInfo(c);
		if ("completed".equals(c.status) || "completed".equals(h.status)) {
			c.status = "completed";
		} else {
			if ("incomplete".equals(c.status) || "incomplete".equals(h.status)) {
				c.status = "incomplete";
			} else {
				c.status = "not attempted";
			}
		}

		array.put(getObj(c.status, "lesson_status", "rw"));

        array.put(getObj("", "entry", "r"));
        array.put(getObj("", "score", "null"));
		// parseTime returns whole seconds in milliseconds, so s%1000 is 0 and the appended digit
		// is always '0'. For example, h.total '00:10:00.5' plus session '00:02:30' gives 750,000
		// ms and '00:12:30.0'; sums of a day or more wrap in formatTime.
		long s = parseTime(h.total) + parseTime(c.uncommit) + parseTime(c.session);
		String second = String.valueOf((s%1000) / 1000.0f);
		c.total = formatTime(s)+ "." + second.charAt(2);
        array.put(getObj(c.total, "total_time", "r"));
        array.put(getObj("", "exit", "w"));
        array.put(getObj(c.session, "session_time", "w"));
        array.put(getObj(c.uncommit, "uncommit_time", "rw"));
        array.put(getObj("", "lesson_mode", "r"));
        return array;
    }

	/**
	 * Converts 'HH:mm:ss' to milliseconds, ignoring any fraction, by reading Calendar fields from
	 * a parser with a fixed locale; '01:02:05.7' gives 3,725,000. Blank input counts as zero, and
	 * a parse failure is logged and also gives 0. The hour is read as HOUR_OF_DAY, so with the
	 * lenient parser 24 hours or more roll into the next day.
	 */
	private long parseTime(String v) {
        if (StringUtils.isBlank(v)) {
            v = "00:00:00.0";
        }

		if (v.contains(".")) {
            v = v.substring(0, v.indexOf("."));
        }

		long s = 0;
		try {
            Date d = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).parse(v);
            Calendar ca = Calendar.getInstance();
            ca.setTime(d);
			s = ca.get(Calendar.SECOND) + ca.get(Calendar.MINUTE) * 60;
            s = (s + ca.get(Calendar.HOUR_OF_DAY) * 60 * 60) * 1000;
        } catch (Exception e) {
            Log.e("tag", "add time error " + e.toString());
            s = 0;
        }
        return s;
    }

    /**
     * Builds one CMI element holding value, id and an io access code, with an empty type and the
     * text 'null' for toJSONString and parseJSON. For id 'score', the value argument is ignored
     * and replaced by a raw element '0.0' and empty min and max elements.
     */
    private JSONObject getObj(String value, String id, String io) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type","");
        object.put("toJSONString","null");
        object.put("parseJSON","null");
        if ("score".equals(id)) {
            JSONArray array = new JSONArray();
            JSONObject item = getScoreObj("0.0", "raw", "rw");
            array.put(item);
            array.put(getScoreObj("", "min", "rw"));
            array.put(getScoreObj("", "max", "rw"));
            object.put("value",array);
        } else {
            object.put("value",value);
        }

        object.put("id",id);
        object.put("io",io);
        return object;
    }


    /**
     * Same element shape as getObj, used for the three score sub-elements.
     */
    private JSONObject getScoreObj(String value, String rw, String io) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("type","");
        item.put("toJSONString","null");
        item.put("parseJSON","null");
        item.put("value",value);
        item.put("id",rw);
        item.put("io",io);
        return item;
    }

    /**
     * Builds the JSON text of the subtree under c by hand, where null means the root: empty rid,
     * sid 'T0C0', RTData null, course name as title, href '#'. Children are rendered recursively
     * and comma-joined into items. Each item gets RTData with the same 12-entry core order as
     * getCore. Course name, title, href and location pass through esc; rid, sid, status, total,
     * session and uncommit are inserted as they are, and a Java null among them prints as null.
     */
    private String getJson(ImsItem c) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        if(c==null){
            sb.append("\"rid\":\"").append("").append("\",");
        }else{
            sb.append("\"rid\":\"").append(c.rid).append("\",");
        }
        sb.append("\"studentID\":\"").append(GloableParameters.login.studentId).append("\",");
        sb.append("\"courseName\":\"").append(esc(course.coursename)).append("\",");
        sb.append("\"parseJSON\":\"").append("").append("\",");
        // The root and every item carry scoType null at this level; the item's real scoType sits
        // inside RTData.
        sb.append("\"scoType\":").append("null,");
        sb.append("\"items\":[");
        StringBuffer ss = new StringBuffer();
        List<ImsItem> children = manager.getChildren(c);
        for (int i = 0; i < children.size(); i++) {
            ss.append(getJson(children.get(i)));
            if (i != children.size()-1) {
                ss.append(",");
            }
        }
        sb.append(ss);
        sb.append("],");
        sb.append("\"courseID\":\"").append(course.courseid).append("\",");
        if(c==null){
            sb.append("\"sid\":\"").append("T0C0").append("\",");
        }else{
            sb.append("\"sid\":\"").append(c.sid).append("\",");
        }
        sb.append("\"RTData\":");
        if(c==null){
            sb.append("null,");
        }else{
            sb.append("{");
            sb.append("\"core\":[");
            sb.append(getElJson(GloableParameters.login.studentId,"student_id","r"));
            sb.append(",").append(getElJson("","student_name","r"));
            sb.append(",").append(getElJson(esc(c.location),"lesson_location","rw"));
            sb.append(",").append(getElJson("","credit","r"));
            sb.append(",");
            TreeNodeInfo tn = manager.getNodeInfo(c);
            if(tn.isWithChildren()){
                sb.append(getElJson("completed","lesson_status","rw"));
            }else{
                sb.append(getElJson(c.status,"lesson_status","rw"));
            }
            sb.append(",").append(getElJson("","entry","r"));
            sb.append(",").append(getElJson("","score","null"));
            sb.append(",");
            if(tn.isWithChildren()){
                sb.append(getElJson("00:00:00","total_time","r"));
            }else{
                sb.append(getElJson(c.total,"total_time","r"));
            }
            sb.append(",").append(getElJson("","exit","w"));
            sb.append(",").append(getElJson(c.session,"session_time","w"));
            sb.append(",").append(getElJson(c.uncommit,"uncommit_time","rw"));
            sb.append(",").append(getElJson("","lesson_mode","r"));
            sb.append("],");
            // Escaped literal of the same comments text that getRTData stores: an empty quiz array
            // and an empty lastStudyTime.
            sb.append("\"comments\":\"{\\\"quiz\\\":[],\\\"lastStudyTime\\\":\\\"\\\"}\",");
            sb.append("\"launchData\":\"\",");
            sb.append("\"suspendData\":\"\",");
            sb.append("\"scoID\":\"").append(c.rid).append("\",");
            if(c.sco){
                sb.append("\"scoType\":\"sco\",");
            }else{
                sb.append("\"scoType\":\"\",");
            }
            sb.append("\"toJSONString\":null,");
            sb.append("\"parseJSON\":null,");
            sb.append("\"cmiParL1\":[\"suspend_data\",\"launch_data\",\"comments\"],");
            sb.append("\"cmiParL2\":[\"core\",\"student_data\"],");
            sb.append("\"launch_data\":\"\",");
            sb.append("\"student_data\":[").append(getElJson("0","mastery_score","r")).append("],");
            sb.append("\"suspend_data\":\"\"");
            sb.append("},");
        }
        sb.append("\"visible\":\"true\",");
        if(c == null){
            sb.append("\"title\":\"").append(esc(course.coursename)).append("\",");
        }else{
            sb.append("\"title\":\"").append(esc(c.title)).append("\",");
        }
        sb.append("\"toJSONString\":\"\",");
        if(c == null){
            sb.append("\"href\":\"#\"");
        }else{
            sb.append("\"href\":\"").append(esc(c.href)).append("\"");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Text form of a getObj element. value goes between quotes without escaping, which is why
     * getJson passes free text through esc first. For 'score', value is ignored and the raw, min
     * and max elements are nested by recursion.
     */
    private String getElJson(String value, String id, String io) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"value\":");
        if(id.equals("score")){
            sb.append("[");
            sb.append(getElJson("0.0", "raw", "rw")).append(",");
            sb.append(getElJson("", "min", "rw")).append(",");
            sb.append(getElJson("", "max", "rw")).append("],");
        }else{
            sb.append("\"").append(value).append("\",");
        }
        sb.append("\"id\":\"").append(id).append("\",");
        sb.append("\"type\":\"\",");
        sb.append("\"toJSONString\":null,");
        sb.append("\"parseJSON\":null,");
        sb.append("\"io\":\"").append(io).append("\"");
       sb.append("}");
        return sb.toString();
    }

    /**
     * Escapes text for use inside JSON quotes: JSONObject.quote adds the escapes and the
     * surrounding quotes, and the outer pair is stripped, so a title containing a quote character
     * gains a backslash before it. Null passes through and getJson then prints it as null.
     */
    private static String esc(String v) {
        if (v == null) {
            return v;
        }
        String q = JSONObject.quote(v);
        return q.substring(1, q.length() - 1);
    }
    
    /**
     * Reruns the roll-ups on the current tree, updating parent ratios, percent, every total and
     * time, then writes the tree to the '.me' copy through visit, using each item's own fields.
     */
    public void refresh(){
    	CalStudyStatus(null);
		total=CalStudyTotalTime(null);
		time=DoubleNumberToTime(total);
		writeJson(false);
    }
    
	/**
	 * Returns total formatted as hh:mm:ss; empty until readIms or refresh has run.
	 */
	public String getTime() {
		return time;
	}

	
}
