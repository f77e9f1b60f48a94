/*
 * Shows a swipeable full-screen gallery of the images passed in the intent extras, with a page
 * indicator. Each page also shows a second image from the parallel scaleImages array. For remote
 * images, the scaled image stays visible while ImageLoader fetches the main one and is hidden once
 * that fetch succeeds. For local files, both images are decoded and rotated synchronously through
 * PictureUtils. A tap closes the activity, and a long press offers to download the scaled image
 * into the Download folder on external storage on a background thread.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import org.teldanix.framwork.loopj.image.SmartImageView;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import org.teldanix.ui.view.viewpagerindicator.CirclePageIndicator;
import org.teldanix.ui.view.viewpagerindicator.HackyViewPager;
import org.teldanix.ui.view.viewpagerindicator.PageIndicator;
import org.teldanix.utils.PictureUtils;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;

public class ImagePagerActivity extends Activity {

	/**
	 * Key under which onSaveInstanceState stores the current page, so it survives recreation.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String IMAGES = "images";
	private static final String IMAGE_POSITION = "image_index";
	PageIndicator mIndicator;
	HackyViewPager pager;
	/**
	 * Parallel to the images array: every page reads the same position here, so it needs at least
	 * as many entries as images.
	 */
	String[] scaleImageUrls;
	/**
	 * True when both arrays hold file paths to decode locally rather than URLs to download.
	 */
	boolean isLocal;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static final String TAG = "ImagePagerActivity";

	/**
	 * Shrinks in two steps, first with PictureUtils.compressImage using the argument 800 and then
	 * with imageZoom using 200, which keeps full-size files from being decoded whole for display.
	 */
	private Bitmap compressImage(String path) throws IOException {

		Bitmap filterBm = PictureUtils.imageZoom(
				PictureUtils.compressImage(path, 800), 200); // 先压缩后比例压缩
		return filterBm;
	}

	/**
	 * Rotates the reduced bitmap by the degrees PictureUtils reports for the file at the same
	 * path.
	 */
	final Bitmap getBitmap(String path) throws IOException {
		Bitmap bitmap = compressImage(path);
		int degree = PictureUtils.getImageOrientation(path);
		bitmap = PictureUtils.rotateBitmap(bitmap, degree);
		return bitmap;
	}

	/**
	 * Takes ownership of the input stream and closes it after copying. The name is appended to
	 * /Download/, so a name beginning with "/" (as callers pass it) still resolves to a file
	 * directly inside Download.
	 */
	final void saveImage(InputStream is, String name) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					"/Download/" + name);
			// Deleting first means an existing file with the same name is replaced rather than
			// appended to.
			if (file.exists())
				file.delete();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int j = 0;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((j = is.read(b)) != -1) {
				fos.write(b, 0, j);
			}
			is.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * LIFO processing serves the most recently requested page first, which suits fast swiping.
	 * Only one size per URL is kept in the memory cache, and disk cache file names are MD5 hashes
	 * of the URLs.
	 */
	public void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		initImageLoader(this);
		Bundle bundle = getIntent().getExtras();
		String[] imageUrls = bundle.getStringArray(IMAGES);
		scaleImageUrls = bundle.getStringArray("scaleImages");
		int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);
		isLocal = bundle.getBoolean("isLocal");

		// A saved page position from a recreated instance takes priority over the starting
		// position in the intent.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls, this));
		// The pager and the indicator are both moved to the same position, so they agree on the
		// starting page.
		pager.setCurrentItem(pagerPosition);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
		mIndicator.setCurrentItem(pagerPosition);
	}

	/**
	 * Saves only the current page; the image lists are read again from the intent in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Builds one page per entry of images, inflating a PhotoView for the main image and a
	 * SmartImageView for the scaled one.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;
		private Context context;

		ImagePagerAdapter(String[] images,Context context) {
			this.images = images;
			this.context = context;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		/**
		 * Each page is added to the container and returned as its own key, which isViewFromObject
		 * compares and destroyItem removes.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final SmartImageView ivContent = (SmartImageView) imageLayout.findViewById(R.id.iv_content);
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					ImagePagerActivity.this.finish();
				}
			});

			// Offers a single save option; the chosen image is the scaled entry for this position,
			// not the main image.
			imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					WtLog.d(TAG, "长按下去了");
					String[] items = { "保存到本地" };
					new AlertDialog.Builder(ImagePagerActivity.this).setItems(items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String state = Environment
											.getExternalStorageState();
									// Storage is checked on the UI thread before any work starts,
									// so the unmounted case only shows a toast.
									if (state.equals(Environment.MEDIA_MOUNTED)) {
										// Network download and file writing run on a new thread to
										// keep them off the UI thread.
										new Thread(new Runnable() {

											@Override
											public void run() {
												try {
													String url = scaleImageUrls[position];
													InputStream is = SendData
															.getInputStream(url);
													if (is != null) {
														WtLog.d(TAG, "图片下载成功");
														// The file name is the URL's last path segment
														// including its leading slash: a URL ending in
														// /pics/a.jpg saves as /a.jpg inside Download.
														saveImage(
																is,
																url.substring(
																		url.lastIndexOf("/"),
																		url.length()));
														// The toast is posted back to the UI thread; if
														// getInputStream returns null, nothing is saved and
														// no toast appears.
														runOnUiThread(new Runnable() {
															public void run() {
																showToast("已保存到本地");
															}
														});
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();
									} else {
										showToast("SD卡不可用");
									}
								}
							}).show();
					return false;
				}
			});
			final ProgressBar progressBar = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			if (!isLocal) {
				
				// The scaled image is shown at once as a placeholder while the main image loads
				// over it.
				ivContent.setImageUrl(scaleImageUrls[position]);
				
				String url = images[position];
				progressBar.setVisibility(View.VISIBLE);
				WtLog.i(TAG, url);
				ImageLoader.getInstance().displayImage(url,
						imageView, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String requestId,
									View requestView, FailReason failReason) {
								// On failure the scaled image stays visible in place of the main
								// image and a toast reports the error.
								progressBar.setVisibility(View.GONE);
								ivContent.setVisibility(View.VISIBLE);
								showToast("对不起,图片加载失败...");
							}


							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								// Once the main image is shown, both the spinner and the scaled
								// placeholder are hidden.
								progressBar.setVisibility(View.GONE);
								ivContent.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String arg0,
														   View arg1) {

							}
						});
			} else {
				try {
					// Local decoding runs on the UI thread while the page is built; an IOException
					// is printed and leaves the progress bar in its layout state.
					ivContent.setImageBitmap(getBitmap(scaleImageUrls[position]));
					imageView.setImageBitmap(getBitmap(images[position]));
					progressBar.setVisibility(View.GONE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		/**
		 * Matches because instantiateItem returns the inflated layout itself as the key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null keeps no adapter state, and restoreState ignores what it is given.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
