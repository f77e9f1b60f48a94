/*
 * Backs a list of local files filtered by category. Each row shows one File with an icon chosen by
 * its extension, a checkmark for selection, its name, and a line with its size and path. The
 * constructor fills an extension-to-drawable map for the chosen category, type() looks each file's
 * extension up in that map, and getView combines the icon with getSize output and a test against
 * the selection set. The selection set holds absolute paths and is kept by reference, so the
 * caller changes it and then calls setAll to redraw the rows.
 */
package org.teldanix.ui.activity.module.cloud.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DocListAdapter extends BaseAdapter {
	
	private Context context;
	private List list;
	/**
	 * Maps a lowercase extension, without the dot, to a drawable id. It stays empty when the
	 * constructor gets a type other than 0 to 3, and every row then falls back to the default
	 * icon.
	 */
	private HashMap map = new HashMap();
	/**
	 * Replaced by the constructor argument; getView checks File.getAbsolutePath() values against
	 * it.
	 */
	private HashSet set = new HashSet();
	
	// type: 0 documents, 1 apk, 2 music, 3 video
	public DocListAdapter(Context context, List list,HashSet set,int type) {
		this.context = context;
		this.list = list;
		this.set = set;
		if (type == 0) {
			int[] imgid = {
					R.drawable.pdf, R.drawable.txt, R.drawable.doc,
					R.drawable.docx, R.drawable.ppt, R.drawable.pptx,
					R.drawable.xls, R.drawable.xlsx, R.drawable.rtf,
					R.drawable.epub };
			map.put("pdf", imgid[0]);
			map.put("txt", imgid[1]);
			map.put("doc", imgid[2]);
			map.put("docx", imgid[3]);
			map.put("ppt", imgid[4]);
			map.put("pptx", imgid[5]);
			map.put("xls", imgid[6]);
			map.put("xlsx", imgid[7]);
			map.put("rtf", imgid[8]);
			map.put("epub", imgid[9]);
		} else if (type == 1) {
			map.put("apk", R.drawable.apk);
		} else if (type == 2) {
			map.put("mp3", R.drawable.mp3);
			map.put("ac3", R.drawable.ac3);
			map.put("aiff", R.drawable.aiff);
			map.put("amr", R.drawable.amr);
			map.put("ape", R.drawable.ape);
			map.put("au", R.drawable.au);
			map.put("dat", R.drawable.dat);
			// Some extensions reuse another format's drawable: aac uses the amr icon here, and swf
			// uses the asf icon below.
			map.put("aac", R.drawable.amr);
			map.put("flac", R.drawable.flac);
			map.put("mmf", R.drawable.mmf);
			map.put("mp2", R.drawable.mp2);
		} else if (type == 3) {
			map.put("asf", R.drawable.asf);
			map.put("swf", R.drawable.asf);
			map.put("avi", R.drawable.avi);
			map.put("dcr", R.drawable.dcr);
			map.put("dvd", R.drawable.dvd);
			map.put("flv", R.drawable.flv);
			map.put("3gp", R.drawable.gp);
			map.put("ifo", R.drawable.ifo);
			map.put("mp4", R.drawable.mp4);
			map.put("m4a", R.drawable.m4a);
			map.put("mkv", R.drawable.mkv);
			map.put("mmm", R.drawable.mmm);
			map.put("mov", R.drawable.mov);
			map.put("mp2v", R.drawable.mp2v);
			map.put("mpeg", R.drawable.mpeg);
			map.put("mpg", R.drawable.mpg);
			map.put("rm", R.drawable.rm);
			map.put("rmvb", R.drawable.rmvb);
			map.put("vob", R.drawable.vob);
			map.put("wma", R.drawable.wma);
			map.put("wmv", R.drawable.wmv);
			map.put("wpl", R.drawable.wpl);
		}

	}
	
	/**
	 * Picks a unit by range and keeps one decimal. For example, 50 gives "50B" and 2048 gives
	 * 2048/1024 = "2.0KB". 204800 is past the 100 KB cutoff, so it gives 204800/1048576 ≈ 0.195,
	 * shown as "0.2MB".
	 */
	private String getSize(long length) {
		DecimalFormat decimalFormat = new DecimalFormat("######0.0");
		String size = null;
		if (length < 100) {
			size = length + "B";
		} else if (length < 1024 * 100) {
			size = decimalFormat.format(length / 1024f) + "KB";
		} else if (length < 1024 * 1024 * 1024f) {
			size = decimalFormat.format(length / (1024 * 1024f)) + "MB";
		} else {
			size = decimalFormat.format(length / (1024 * 1024 * 1024f)) + "GB";
		}
		return size;
	}
	
	private int type(File f) {
		String path = f.getPath();
		// Takes the text after the last dot. With no dot, lastIndexOf returns -1, so the whole
		// lowercased path becomes the key and usually misses the map, giving the default icon.
		String type = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.CHINA);
		if (map.containsKey(type))
			return (Integer) map.get(type);
		else {
			Log.e("tagg", "error type " + f.getAbsolutePath());
			return R.drawable.default_fileicon;
		}
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.doc_list_item,null);
		}
		// Items are cast to File, so the list must hold only File objects.
		File f = (File) list.get(arg0);
		ImageView img = (ImageView) view.findViewById(R.id.image);
		img.setImageResource(type(f));
		ImageView check = (ImageView) view.findViewById(R.id.check);
		if (set.contains(f.getAbsolutePath()))
			check.setImageResource(R.drawable.grid_check_on);
		else
			check.setImageResource(R.drawable.grid_check_off);
		((TextView) view.findViewById(R.id.title)).setText(f.getName());
		((TextView) view.findViewById(R.id.path)).setText(getSize(f.length()) + " " + f.getAbsolutePath());
		return view;
	}
	
	public void setAll() {
		this.notifyDataSetChanged();
	}

}
