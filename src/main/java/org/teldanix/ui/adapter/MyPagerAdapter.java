/*
 * Supplies ViewPager pages as Web_Mouse views, one per ListItem, and each page loads prefix plus
 * the item's file. Pages removed by destroyItem are pointed at about:blank and kept in
 * webviewcache, and instantiateItem takes a view from that cache before building a new one. allweb
 * keeps each view that gets built. ConfigureChange forwards orientation changes to the views in
 * allweb that are currently attached to a parent.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.teldanix.play.SizeItem;
import org.teldanix.play.item.ListItem;
import org.teldanix.play.view.Web_Mouse;

/**
 * 用于实例化播放页view
 */
public class MyPagerAdapter extends PagerAdapter {
	/**
	 * Detached pages waiting for reuse, taken from the front.
	 */
	private LinkedList webviewcache=new LinkedList();//webview缓存
	/**
	 * Grows by one for each Web_Mouse created, whether it is now attached or cached.
	 */
	private LinkedList allweb=new LinkedList();//已经创建过的web
	private SizeItem size[];//page页大小
	private List list;//page页数据
	private Context context;

	private String prefix;//地址前缀
	private boolean isFlash=false;
	/**
	 * Root of external storage, read once when the adapter is created.
	 */
	private String p =Environment.getExternalStorageDirectory().toString();
	private String picPath = "";
	
	public MyPagerAdapter(Context con,SizeItem[] size,List list,String prefix) {
		super();
		this.context=con;
		this.size=size;
		this.list=list;
		this.prefix=prefix;
	}
	
	public MyPagerAdapter(Context con, SizeItem[] size, List list, String prefix, boolean isFlash, String picPath) {
		super();
		this.context = con;
		this.size = size;
		this.list = list;
		this.prefix = prefix;
		this.isFlash = isFlash;
		this.picPath = picPath;
	}
	
	/**
	 * Creates the .wt/pics folder under external storage if needed, then returns picPath joined
	 * with name; for example, picPath "/a" and name "b.jpg" give "/a/b.jpg".
	 */
	private String getImageUrl(String name){
		File file = new File(p+"/.wt/pics/");
		if(!file.exists()||!file.isDirectory()){
			file.mkdirs();
		}
		return picPath +"/"+name;
	}
	

	public void ConfigureChange(){
		//横竖屏切换
		Web_Mouse xs=null;
		for(Iterator it=allweb.iterator();it.hasNext();){
			xs=(Web_Mouse)it.next();
			// Views without a parent are cached pages, so they are skipped.
			if(xs.getParent()!=null){
				xs.ConfigurationChanged();
			}
		}
	}
	
	public void ConfigureChange(boolean b){
		//横竖屏切换
		Web_Mouse xs=null;
		for(Iterator it=allweb.iterator();it.hasNext();){
			xs=(Web_Mouse)it.next();
			if(xs.getParent()!=null){
				xs.ConfigurationChanged(b);
			}
		}
	}
	
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		Log.d("tagg", "destroyItem"+arg1);
			Web_Mouse wb=(Web_Mouse)arg2;
			// The page is pointed at about:blank before the view is detached and cached for reuse.
			wb.loadWebUrl("about:blank");
			((ViewGroup)arg0).removeView(wb);
			webviewcache.add(wb);
	}

	public LinkedList getAllweb() {
		return allweb;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		Log.d("kk", "instantiateItem"+arg1);
		Web_Mouse mouse;
		if(webviewcache.size()>0){    
				if(isFlash){
					// In flash mode a cached page is not reused, since its image is fixed at
					// creation; one cache entry is still popped so the cache does not grow. These
					// new pages also go into allweb so they get orientation updates.
					mouse =new Web_Mouse(context,size,isFlash,getImageUrl(((ListItem)list.get(arg1)).image));
					allweb.add(mouse);
					webviewcache.pop();
				}else{
					mouse =(Web_Mouse) webviewcache.pop();
				}
			Log.e("tagg","reuse");
		}else{
			mouse =new Web_Mouse(context,size,isFlash,getImageUrl(((ListItem)list.get(arg1)).image));
			allweb.add(mouse);
		}
		// A view can have only one parent, so a view still attached elsewhere is removed from it
		// first.
		if(mouse.getParent()!=null){
			((ViewGroup)mouse.getParent()).removeView(mouse);
		}
		mouse.loadWebUrl(prefix+"/"+((ListItem)list.get(arg1)).getFile());
		Log.e("tagg","重新调用加载方法");
		// The tag records which page index the view now shows.
		mouse.setTag(arg1);
		((ViewGroup)arg0).addView(mouse,0);
		return mouse;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are matched by the view itself, because instantiateItem returns the Web_Mouse it
		// added.
		return arg0==arg1;
	}
}
