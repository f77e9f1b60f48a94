/*
 * Backs a photo grid of local image files. Each cell shows a thumbnail of one File, plus a check
 * overlay when that file's absolute path is in the selection set. getView reuses cells through a
 * ViewHolder stored as the view's tag and hands thumbnail loading to ImageManager2. The set is
 * held by reference, so after the caller edits it, setAll redraws the grid.
 */
package org.teldanix.ui.activity.module.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.teldanix.utils.ImageManager2;

public class PhotoGridAdapter extends BaseAdapter {
	
	private Context context;
	private List list;
	private HashSet set;
	private BitmapFactory.Options options;
	
	public PhotoGridAdapter(Context context, List list, HashSet set) {
		this.context = context;
		this.list = list;
		this.set = set;
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 4;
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
		ViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.tag = (ImageView) view.findViewById(R.id.select);
			// The holder is stored as the tag so that recycled cells skip findViewById in the else
			// branch.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		File f = (File) list.get(arg0);
		
		// Passes the file path to ImageManager2 for the thumbnail, along with the load drawable
		// and a size of 100 by 100.
		ImageManager2.from(context).displayImage(holder.image,f.getAbsolutePath(), R.drawable.load, 100, 100);

		if (set.contains(f.getAbsolutePath())) {
			holder.tag.setImageResource(R.drawable.grid_check_on);
		} else {
			holder.tag.setImageResource(R.drawable.grid_check_off);
		}
		return view;
	}
	
	public void setAll() {
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		public ImageView image;
		public ImageView tag;
	}

}
