/*
 * Binds a list of ListItem entries to rows that show a title, an hh:mm:ss time and an optional
 * thumbnail read from the .wt/pics folder under external storage. getView fills each row and
 * samples the thumbnail down to a fixed dp width. A click on a row reports the item's time to the
 * supplied Handler as message 2. Format_Time, setSize and dip2px are helpers on that one path.
 */
package org.teldanix.play.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.teldanix.play.item.ListItem;

public class ImageListAdapter extends BaseAdapter 
{

	private Context context;
	/**
	 * Elements are cast to ListItem when read, and the caller's list reference is kept as is, so
	 * later changes to it show on the next redraw.
	 */
	List list;
	Handler handler;
	private boolean isPad;
	/**
	 * Read once at construction; thumbnail paths are built as path + "/.wt/pics/" + the item's
	 * image name.
	 */
	private String path = Environment.getExternalStorageDirectory().toString();
	
	public ImageListAdapter(Context context,List list, Handler handler, boolean isPad)
	{
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.isPad = isPad;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		// Always null; row data is read straight from list in getView.
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		// A negative position yields a null view and the list is not read.
		if ( pos < 0 ){v = null;}
		else { 
			if ( v == null ) {
				v = LayoutInflater.from(this.context).inflate(R.layout.imagelist, null);
			}

			TextView index_view = (TextView) v.findViewById(R.id.image_title);
			index_view.setText(((ListItem)list.get(pos)).title);
			index_view = (TextView)v.findViewById(R.id.image_time);
			index_view.setText(Format_Time(((ListItem)list.get(pos)).time * 1000L));

			// A missing file hides the thumbnail view, so a recycled view does not show the
			// previous row's image.
			File imgFile = new File(path+"/.wt/pics/"+((ListItem)list.get(pos)).image);
			v.findViewById(R.id.image).setVisibility(imgFile.exists() ? View.VISIBLE : View.GONE);
			if (imgFile.exists()) { 
				ImageView indexImage = (ImageView)v.findViewById(R.id.image);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass decodes only the header to learn the image size without
				// allocating pixels.
				options.inJustDecodeBounds = true;
				try {
					// 只读取图片尺寸
					FileInputStream in = new FileInputStream(imgFile);
					try { BitmapFactory.decodeStream(in, null, options); } finally { in.close(); }

					int imageWidth = 120; 
					imageWidth = dip2px(imageWidth);

					int be = 1;
					// The sample size is the integer ratio of source width to target width. At
					// density 2 the target is 240 px, so a 1000 px wide file gives be = 4 and
					// decodes about 250 px wide. Files no wider than the target keep 1.
					if (options.outWidth>imageWidth) { be=options.outWidth/imageWidth; }

					//画图片部分
					double sy = options.outHeight*1.0;
					double sx = options.outWidth*1.0;
					// The view gets the target width, with its height scaled by the source aspect
					// ratio: 1000x750 at 240 px wide becomes 240x180.
					setSize(indexImage, imageWidth, (sy/sx*1.0));
					options = new BitmapFactory.Options();
					options.inSampleSize = be;
					// The second pass decodes the pixels as RGB_565, which uses 2 bytes per pixel
					// against 4 for ARGB_8888.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bm;
					in = new FileInputStream(imgFile);
					try { bm = BitmapFactory.decodeStream(in, null, options); } finally { in.close(); }
					if (bm != null) { indexImage.setImageBitmap(bm); }

				} catch (Exception e) {
					// Any read or decode error is only logged, and the row keeps whatever image
					// its view already held.
					Log.e("tag",e.toString());
				} 


			}

			v.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					notifyDataSetChanged();

					// The Handler receives what = 2, with arg1 set to the item's time narrowed to
					// int.
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = (int)((ListItem)list.get(pos)).time;
					handler.sendMessage(msg);
				}
			});
			
			if (isPad) {v.setBackgroundResource(R.drawable.setting_click_trans);}
		}
		return v;
	}
	
	private String Format_Time(long duration)
	{
		// duration is in milliseconds, and hours are taken modulo one day. 3725000 gives 01:02:05,
		// and 25 hours wraps to 01:00:00.
		long h = duration%86400000/(1000*60*60);
		long m = duration%(1000*60*60)/(1000*60);
		long s = duration%(1000*60)/1000;

		String time="";
		if (h>=10) {time=time+h;}
		else {time = time+"0"+h;}
		time=time+":";
		if (m>=10) {time=time+m;}
		else {time = time+"0"+m;}
		time=time+":";
		if (s>=10) {time=time+s;}
		else {time = time+"0"+s;}

		return time;
	}
	
	private void setSize(ImageView view, int w, double h)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,(int)(w*h));
		params.setMargins(0, dip2px(5), 0, dip2px(5));
		view.setLayoutParams(params);
	}
	
	private int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 120 dp at density 1.5 gives
		// 180.
		return (int) (dpValue * scale + 0.5f);
	}

}
