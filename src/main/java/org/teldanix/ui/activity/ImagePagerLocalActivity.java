/*
 * Shows the local image paths passed in the launching intent as a swipeable full-screen pager,
 * lets the user delete pictures, and returns the remaining list as the activity result. onCreate
 * reads the list and the start page, with a saved page taking precedence, then wires the pager and
 * the circle indicator to the same position. The inner adapter decodes each page from its file
 * path through getBitmap. Deleting edits the shared imgs list in place and notifies both the
 * adapter and the indicator. Removing the last picture, or pressing back, goes through exit, which
 * packs imgs into the result intent and finishes.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.IOException;
import java.util.ArrayList;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.ui.view.BaseDialog.OnBtClickListner;
import uk.co.senab.photoview.PhotoView;
import org.teldanix.ui.view.viewpagerindicator.CirclePageIndicator;
import org.teldanix.ui.view.viewpagerindicator.HackyViewPager;
import org.teldanix.ui.view.viewpagerindicator.PageIndicator;
import org.teldanix.utils.PictureUtils;
import org.teldanix.utils.WtLog;

/**
 * 加载本地的图片并初始化pager的控制
 *
 */
public class ImagePagerLocalActivity extends Activity {
	protected static final String TAG = "ImagePagerLocalActivity";

	// 图片传送过来的Bundle
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String IMAGES = "images";
	private static final String IMAGE_POSITION = "image_index";

	protected ImageLoader imageLoader = ImageLoader.getInstance();;
	DisplayImageOptions options;

	HackyViewPager pager;
	ImagePagerAdapter pagerAdapter;
	PageIndicator mIndicator;
	/**
	 * Raw list of path strings shared by everything here: the adapter reads it on every getCount
	 * and instantiateItem, the delete dialog removes from it, and exit returns this same instance
	 * as the result.
	 */
	ArrayList imgs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager_local);

		// 初始化图片下载组件
		this.initImageLoader(this);

		// 从Intent中抽取出图片数据，并抽取出原先的位置
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Falls back to page 0 when the "position" extra is absent, but the launching intent must
		// carry extras at all, since bundle is used without a null check.
		int pagerPosition = bundle.getInt("position", 0);
		imgs = (ArrayList) bundle.getSerializable("imgs");
		// 如果有之前的状态，则从之前的状态中读取出位置
		if (savedInstanceState != null) {
			// A saved page overrides the intent extra, so recreating the activity keeps the page
			// the user was on rather than the original start page.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// 初始化显示图片的选项
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		TextView delete = (TextView) findViewById(R.id.delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is read when the button is tapped and captured as final by the dialog,
				// so the removal targets the page that was visible at tap time.
				int position = pager.getCurrentItem();
				showDeleteDialog(position);
			}
		});

		// 初始化viewpager，并对viewpager进行初始化操作
		pager = (HackyViewPager) findViewById(R.id.pager);
		pagerAdapter = new ImagePagerAdapter(this, this);
		pager.setAdapter(pagerAdapter);
		// Set after setAdapter so the index is checked against the adapter's count, which is
		// imgs.size().
		pager.setCurrentItem(pagerPosition);
		// 初始化页码指示器
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
		mIndicator.setCurrentItem(pagerPosition);
	}

	// 初始化图片下载配置
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written under the same key that onCreate reads back when savedInstanceState is non-null.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * 展示删除对话框
	 * @param position
	 */
	final void showDeleteDialog(final int position) {
		BaseDialog dialog = new BaseDialog(this, R.style.dialog);
		dialog.setTitle("提示");
		dialog.setMessage("您确定要删除这张照片吗？");
		dialog.setPositiveButton("确定", new OnBtClickListner() {

			@Override
			public void onClick() {
				// With more than one image the list shrinks and both views refresh; because
				// getItemPosition returns POSITION_NONE, every page is rebuilt, so with three
				// images, deleting index 1 moves the former index 2 to index 1.
				if (imgs.size() > 1) {
					WtLog.i(TAG, "删除的页码为:" + position);
					imgs.remove(position);
					pagerAdapter.notifyDataSetChanged();
					mIndicator.notifyDataSetChanged();
				} else {
					// Removing the only image leaves the list empty and leaves immediately, so the
					// pager is never left showing zero pages.
					imgs.remove(position);
					exit();
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/**
	 * 主动的退出当前的ImagePagerActivity
	 */
	final void exit() {
		Intent i = new Intent(this, SendDynamicActivity.class);
		Bundle bundle = new Bundle();
		// Uses the same "imgs" key that onCreate reads, so the caller gets the edited list back in
		// the same form it sent.
		bundle.putSerializable("imgs", imgs);
		i.putExtras(bundle);
		setResult(RESULT_OK, i);
		WtLog.i(TAG, "调用了exit方法");
		finish();
	}

	/**
	 * 对viewpager的退出进行绑定
	 */
	@Override
	public void onBackPressed() {
		// Back never cancels: it always returns RESULT_OK with the current, possibly edited, list.
		exit();
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private Context mContext;

		ImagePagerAdapter(ImagePagerLocalActivity ac, Context contexy) {
			this.mContext = contexy;
			inflater = ac.getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			// 本地图片不需要网络图片控件和加载进度条
			SmartImageView iv_content = (SmartImageView) imageLayout
					.findViewById(R.id.iv_content);
			// Pages come from local files decoded synchronously below, so the network image view
			// and the loading spinner are hidden on every page.
			iv_content.setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);

			WtLog.i(TAG, "Viewpager更新了，页码为:" + position + "图片路径为:"
					+ imgs.get(position));
			// If decoding fails the stack trace is printed and the PhotoView stays empty, so the
			// page still exists, only without an image.
			try {
				imageView.setImageBitmap(getBitmap((String) imgs.get(position)));
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The inflated layout is also the page key returned to the pager, which
			// isViewFromObject matches by equality.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Marking every page as gone makes notifyDataSetChanged destroy and re-create all
			// pages, which is needed because positions shift after a deletion.
			return POSITION_NONE;
		}

	}

	/**
	 * 压缩图片后按照片方向旋转
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	final Bitmap getBitmap(String uri) throws IOException {
		Bitmap bitmap;
		// Compression and rotation both work from the same path: the orientation is read from the
		// file itself, not from the compressed bitmap.
		bitmap = compressImage(uri);
		Bitmap rotaBitmap = PictureUtils.rotateBitmap(bitmap,
				PictureUtils.getImageOrientation(uri));
		return rotaBitmap;
	}

	/**
	 * 压缩图片
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	private Bitmap compressImage(String uri) throws IOException {
		// Two PictureUtils passes in sequence, where the bitmap from compressImage is the input to
		// imageZoom.
		Bitmap bitmap = PictureUtils.imageZoom(
				PictureUtils.compressImage(uri, 800), 200.0);
		return bitmap;
	}

	/**
	 * 得到访问网络图片的路径
	 * @param NetPath
	 * @return
	 */
	private String getImgUrl(String NetPath) {
		return NetPath + "?showImg=1&loginId=" + GloableParameters.login.id;
	}
}
