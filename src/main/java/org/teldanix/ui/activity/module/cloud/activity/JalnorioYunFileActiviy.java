/*
 * Shows one cloud-disk file's details and lets the user download, open, delete, rename or share
 * it. Network work runs on background threads that report back to MyHandler through message codes,
 * and the handler updates the views on the UI thread. The remote path in item.path and the values
 * derived from it (dirName, fileName and the local copy path) are set in initView and refreshed
 * after a rename. The flags isDownload and isDelIng gate actions while a download or delete is
 * running. The local copy mirrors the remote path under a WTNetdisk folder on external storage,
 * and isInsideDisk keeps every local write, delete and rename inside that folder.
 */
package org.teldanix.ui.activity.module.cloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.NetFileItem;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.module.cloud.engine.NetFile;
import org.teldanix.ui.activity.module.cloud.engine.JalnorioYunApi;
import org.teldanix.ui.activity.module.cloud.engine.YunUitls;
import org.teldanix.ui.view.NumberProgressBar;
import org.teldanix.ui.view.BaseDialog;

public class JalnorioYunFileActiviy extends Activity implements OnClickListener{
	private static final String TAG="JalnorioYunFileActiviy";
	private ImageButton ib_back;
	NetFileItem item;
	ImageView iv_icon;
	TextView tv_name,ll_pb_tv;
	TextView tv_info,tv_hint;
	private File file ;
	LinearLayout ll_pb;
	NumberProgressBar pb_pro;
	private boolean isExists;//是否存在本地
	/**
	 * Holds the delete, share, download and rename rows in that order; initView registers this
	 * activity as the click listener for each of them.
	 */
	private View[] view=new View[4];
	Button bt_open;
	Handler handler;
	YunUitls task;
	NetFile util;
	private static final String WHATYCLOUD = "netdisk@mail.example";
	public String url="http://netdisk.example/api";
	private JalnorioYunApi api;
	/**
	 * True while a download thread runs, so further taps on open or download are ignored; it is
	 * cleared by message 1000 or 7000 or by the failure path in downloadFie.
	 */
	boolean isDownload;
	String diskDir;
	/**
	 * dirName is item.path up to its last slash (empty for a top-level file), fileName is the part
	 * after it, and path is the local copy at diskDir plus item.path.
	 */
	String dirName;
	String fileName;
	String path;
	String shares_response;
	/**
	 * Caches the first non-empty share reply, so later share taps reuse it without another network
	 * call.
	 */
	String SavesharedUrl;
	private Dialog dialog;
	private String shardUrl;
	public String shared_url="http://share.example/cloud/operation/getsharemetadata/";
	private UMSocialService mController;
	boolean isDelIng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yun_item);
		// The extras must hold a parcelable under "item"; when there are no extras, getExtras
		// returns null and this line throws.
		item = (NetFileItem) getIntent().getExtras().getParcelable("item");
		initView();
		// The handler is created before task because YunUitls is constructed with it.
		handler = new MyHandler(this);
		task=new YunUitls(handler); 
		util=CrashApplication.util;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		file = new File(item.path);
		YunUitls.setImageBackground(iv_icon,item.path);
		tv_name.setText(file.getName());
		tv_info.setText(task.getInfo(item.size,item.modify));
	}
	/**
	 * The activity is held through a weak reference so that queued messages do not keep it alive;
	 * a message that arrives after it has been collected is dropped.
	 */
	static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(JalnorioYunFileActiviy yunFileActiviy) {
			mActivity = new WeakReference(yunFileActiviy);
		}

		@Override
		public void handleMessage(Message msg) {
			final JalnorioYunFileActiviy activiy = (JalnorioYunFileActiviy) mActivity.get();
			if (activiy != null) {
				super.handleMessage(msg);
				try {
					// Codes: 1000 download done, 2000 progress in bytes in arg1, 3000 timeout,
					// 4000 delete done, 5000 rename failed, 6000 rename done with the new name in
					// obj, 7000 finish after download, 8000 share reply in obj, 9000 share failed.
					// Any exception thrown while handling is swallowed.
					switch (msg.what) {
					case 8000:
						activiy.ll_pb.setVisibility(View.GONE);
						activiy.showDialog((String) msg.obj);
						break;
					case 9000:
						activiy.ll_pb.setVisibility(View.GONE);
						activiy.showToast("创建分享链接失败...");
						break;
					case 3000:
						activiy.showToast("网络连接超时");
						break;
					case 4000:
						activiy.finish();
						activiy.isDelIng=false;
						activiy.ll_pb.setVisibility(View.GONE);
						break;
					case 5000:
						activiy.showToast("重命名失败了...");
						activiy.ll_pb.setVisibility(View.GONE);
						break;
					case 6000:
						activiy.tv_name.setText((String) msg.obj);
						YunUitls.setImageBackground(activiy.iv_icon,
								activiy.item.path);
						String info = activiy.task.getInfo(activiy.item.size,
								System.currentTimeMillis() / 1000);
						activiy.tv_info.setText(info);
						activiy.showToast("重命名成功");
						activiy.ll_pb.setVisibility(View.GONE);
						break;
					case 7000:
						activiy.finish();
						activiy.isDownload=false;
						activiy.ll_pb.setVisibility(View.GONE);
						break;
					case 2000:
						// arg1 is the running byte count, measured against the content length set
						// as the maximum in downloadFie.
						activiy.pb_pro.setProgress(msg.arg1);// 更新进度
						break;
					case 1000:
						activiy.showToast("已经下载到本地");
						activiy.bt_open.setText("打开文件");
						activiy.tv_hint.setVisibility(View.VISIBLE);
						activiy.isDownload = false;
						activiy.pb_pro.setVisibility(View.GONE);
						break;

					}
				} catch (Exception e) {
				}
			}
		}
	}
    private void initView() {
    	iv_icon=(ImageView) findViewById(R.id.file_icon);
    	tv_name=(TextView) findViewById(R.id.file_name);
    	tv_info=(TextView) findViewById(R.id.file_info);
    	tv_hint=(TextView) findViewById(R.id.file_hint);
    	ll_pb=(LinearLayout) findViewById(R.id.ll_pb);
    	ll_pb_tv=(TextView) findViewById(R.id.ll_pb_tv);
    	pb_pro=(NumberProgressBar) findViewById(R.id.file_pb);
    	view[0]=findViewById(R.id.ll_del);
    	view[1]=findViewById(R.id.ll_share);
    	view[2]=findViewById(R.id.ll_down);
    	view[3]=findViewById(R.id.ll_rename);
    	for (int i = 0; i < view.length; i++) {
			view[i].setOnClickListener(this);
		}
    	ib_back=(ImageButton) findViewById(R.id.back);
    	ib_back.setOnClickListener(this);
    	bt_open=(Button) findViewById(R.id.file_open);
    	bt_open.setOnClickListener(this);
		diskDir= Environment.getExternalStorageDirectory().getAbsolutePath()+ "/WTNetdisk/";
		// NetFile resumes downloads from files under this folder.
		CrashApplication.path = diskDir;
		// A bare name gets a leading slash so lastIndexOf always finds one. For example, "a.txt"
		// becomes "/a.txt", giving dirName "" and fileName "a.txt"; "/docs/a.txt" gives dirName
		// "/docs".
		if (!item.path.contains("/")) {
			item.path = "/" + item.path;
		}
		dirName = item.path.substring(0, item.path.lastIndexOf("/"));
		fileName = item.path.substring(item.path.lastIndexOf("/") + 1,
				item.path.length());
		path = diskDir + item.path;
		// When the local copy is already there, the button switches to opening the file instead of
		// downloading it.
		if(new File(path).exists()){
			isExists=true;
			bt_open.setText("打开文件");
			tv_hint.setVisibility(View.VISIBLE);
		}
	}

   
    final void showToast(String hint){
    	Toast.makeText(JalnorioYunFileActiviy.this, hint, Toast.LENGTH_LONG).show();
	}
    /**
     * Returns the text after the last slash. With no slash, lastIndexOf gives -1, +1 makes 0, and
     * the whole string comes back.
     */
    final String sub(String s){
    	return s.substring(s.lastIndexOf("/") + 1, s.length());
    }
    private boolean notExists(String filePath){
    	File file=new File(filePath);
    	return !file.exists();
    }
    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Requiring base plus a
     * separator rejects the root folder itself and sibling folders such as "/WTNetdisk2". An
     * IOException counts as outside, so callers skip the operation.
     */
    private boolean isInsideDisk(File f){
    	try {
    		String base = new File(diskDir).getCanonicalPath();
    		String target = f.getCanonicalPath();
    		return target.startsWith(base + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
    /**
     * Does nothing unless external storage is mounted. The target is dir plus "/" plus the file
     * name, which is the same place as path.
     */
    private void downloadFie(){
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WTNetdisk/" + dirName;
			// The containment check runs before mkdirs, so no folder is created outside the root.
			if (!isInsideDisk(new File(dir + "/" + sub(item.path)))) {
				return;
			}
			File dirFile = new File(dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// An existing local file is not downloaded again.
			if (notExists(dir + "/" + sub(item.path))) {
				if (api == null) {
					api = new JalnorioYunApi(url, GloableParameters.login.site[0].JGID, WHATYCLOUD,
							task.MD5("YOUR_PASSWORD"));
				}
				new Thread(new Runnable() {
					public void run(){
						try {
							int progress = 0;
							isDownload = true;
							HttpEntity entity = util.getDownResponse(item).getEntity();
							long contentLength = entity.getContentLength();
							// The maximum is the content length in bytes, so the arg1 values in
							// the 2000 messages fill the bar.
							pb_pro.setMax((int) contentLength);
							InputStream is = entity.getContent();
							if (is != null) {
								File target = new File(dir + "/" + sub(item.path));
								FileOutputStream fos = new FileOutputStream(target);
								byte[] buf = new byte[1024];
								int len;
								// Each read of up to 1024 bytes posts one 2000 message; a 10 KB
								// file sends about ten progress updates.
								while ((len = is.read(buf)) != -1) {
									fos.write(buf, 0, len);
									progress += len;
									Message msg = Message.obtain();
									msg.arg1 = progress;
									msg.what = 2000;
									handler.sendMessage(msg);
								}
								is.close();
								fos.close();
								// Completion is signalled only after both streams are closed, so
								// the file is whole when message 1000 updates the UI.
								handler.sendEmptyMessage(1000);
								return;
							}
							handler.sendEmptyMessage(1111111);
						} catch (Exception e) {
							e.printStackTrace();
							// A partial file would later count as downloaded, so it is removed.
							new File(dir + "/" + sub(item.path)).delete();
							// View changes must run on the UI thread, hence runOnUiThread rather
							// than direct calls from the worker thread.
							runOnUiThread(new Runnable() {
								public void run(){
									isDownload = false;
									bt_open.setText("下载失败,点击重试");
									pb_pro.setVisibility(View.GONE);
								}
							});
						}
					}
				}).start();
			}
		}
    }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the local copy when it exists; otherwise it starts a download unless one is
		// already running. When no app can open the file, the hint text changes.
		case R.id.file_open:
			System.out.println("");
			if (new File(path).exists()) {
				if(!openFile(path))
					tv_hint.setText("无法打开此类文件");
			}else {
				if(!isDownload){
					bt_open.setText("下载中...");
					pb_pro.setVisibility(View.VISIBLE);
					downloadFie();
				}
				
			}
			break;
		// Asks for confirmation first. On confirm, the open button is hidden and the progress row
		// is shown while delFile runs.
		case R.id.ll_del: {
			final BaseDialog dialog=new BaseDialog(this,R.style.dialog);
			dialog.setTitle("删除文件");
			dialog.setMessage("您确定要删除吗?");
			dialog.setPositiveButton("确定", new BaseDialog.OnBtClickListner() {
				
				@Override
				public void onClick() {
					bt_open.setVisibility(View.GONE);
					ll_pb.setVisibility(View.VISIBLE);
					ll_pb_tv.setText("文件删除中...");
					delFile();
				}
			});
			dialog.setNegativeButton("取消", null);
			dialog.show();
			break;
		}
		case R.id.back://返回
			finish();
			break;
		case R.id.ll_share:
			shareFile(url);
			
			break;
		case R.id.ll_down:
			// Same download start as the open button, but it never opens the file; when the copy
			// already exists it only shows a toast.
			if (!new File(path).exists()) {
				if(!isDownload){
					bt_open.setText("下载中...");
					pb_pro.setVisibility(View.VISIBLE);
					downloadFie();
				}
				
			}else {
				showToast("亲,文件已下载到本地了!");
			}
			break;
			// The rename dialog is prefilled with the current fileName.
			case R.id.ll_rename: {
				
				final View	layout = View.inflate(this,
						R.layout.dialog_rename, null);
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setIconAttribute(android.R.attr.alertDialogIcon);//设置标题图片
				builder.setView(layout);
				final AlertDialog dialog = builder.create();
				final EditText text = (EditText) layout
						.findViewById(R.id.tv_message);
				text.setText(fileName);
				text.setSingleLine();
				TextView cancel = (TextView) layout
						.findViewById(R.id.tv_bt2);
				TextView ok = (TextView) layout.findViewById(R.id.tv_bt1);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The view held in cancel (tv_bt2) runs the rename. An empty name is
						// ignored and a name equal ignoring case is refused; for example, "A.txt"
						// against "a.txt" shows a toast. The new remote path is dirName + "/" +
						// name, so "/docs" and "b.txt" give "/docs/b.txt", and a top-level file
						// gives "/b.txt".
						if (!text.getText().toString().isEmpty()) {
							if (fileName.equalsIgnoreCase(text.getText()
									.toString())) {
								showToast("文件名相同...");
								return;
							}
							ll_pb.setVisibility(View.VISIBLE);
							ll_pb_tv.setText("重命名...");
							rename(dirName + "/" + text.getText().toString());
							dialog.dismiss();
						}
					}
				});
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The dialog is never shown while a download runs, and it is also held back while
				// a delete is in progress.
				if(isDownload){
					showToast("文件正在下载中...");
					return;
				}
				if(!isDelIng)dialog.show();
			break;
			}


		}
	}
    /**
     * Deletes the file remotely, then removes the local copy, then sends 4000, which closes the
     * activity. A failure restores the open button and hides the progress row.
     */
    final void delFile(){
    	new Thread(new Runnable() {
			public void run(){
				try {
					// The flag is set inside the thread and cleared through message 4000, or on
					// the UI thread after a failed delete.
					isDelIng=true;
					util.deleteFile(dirName, new String[]{ fileName });
					delLocalFile();
					handler.sendEmptyMessage(4000);
				} catch (Exception e) {
					e.printStackTrace();
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						public void run(){
							showToast("重命名失败,请重试...");
							isDelIng=false;
							ll_pb.setVisibility(View.GONE);
							bt_open.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}).start();
    }
    /**
     * Only a file that exists and lies inside the root folder is deleted; the result is just
     * logged.
     */
    final void delLocalFile(){
    	File file=new File(path);
		if(file.exists() && isInsideDisk(file)){
			boolean b= file.delete();
			Log.d(TAG, "del:"+b);
		}
    	
    }
    /**
     * The remote rename must succeed first. The local file is renamed while path still holds the
     * old location; only after that are item.path, fileName and path updated. Updating them
     * earlier would make renameLocalFile look at the new location.
     */
    final void rename(final String newName){
    	new Thread(new Runnable() {
			public void run(){
				try {
					util.renameFile(item, newName);
					renameLocalFile(newName);
					item.path = newName;
					fileName = item.path.substring(item.path.lastIndexOf("/") + 1,
							item.path.length());
					path = diskDir + item.path;
					handler.obtainMessage(6000, fileName).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5000);
				}
			}
		}).start();
    }
    final void renameLocalFile(String newName){
    	File f=new File(path);
		// Both source and destination must be inside the root folder, otherwise nothing is moved.
		File dest=new File(diskDir + "/" + newName);
		if(f.exists() && isInsideDisk(f) && isInsideDisk(dest)){
			f.renameTo(dest);
		}
    }
    private void shared(final String sharedUrl){
    	// The link is the share page plus the shareid of the reply; it goes out by SMS or through
    	// another app.
    	try {
    		// The server reply is parsed as JSON; a reply without shareid shows the failure toast
    		// and no dialog.
    		shardUrl = shared_url + new JSONObject(sharedUrl).getString("shareid");
    	} catch (JSONException e) {
    		showToast("创建分享链接失败...");
    		return;
    	}
    	// Both buttons receive the raw reply JSON, and each rebuilds the link from its shareid.
    	dialog = new AlertDialog.Builder(this).setTitle("分享链接").setMessage(shardUrl)
    			.setPositiveButton("短信分享", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface d, int which) {
    					shardSMS(sharedUrl);
    				}
    			}).setNegativeButton("其他方式", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface d, int which) {
    					openSharedPlatform(sharedUrl);
    				}
    			}).show();
    }
    /**
     * Opens the SMS app with a body made of the user name and the share link. A reply lacking
     * shareid or basenames throws JSONException, so nothing is sent.
     */
    private void shardSMS(String message){
    	try {
			JSONObject json=new JSONObject(message);
			String shareid = json.getString("shareid");
			String basenames = json.getString("basenames");
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri
					.parse("smsto:"));
			smsIntent
					.putExtra(
							"sms_body",
							GlobalUserInfo.USERNAME
									+ "给您分享了文件: "+shared_url+shareid);
			startActivity(smsIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    
    }
    /**
     * Sends the link through a system chooser titled with the activity title. The same
     * JSONException rule as for SMS applies.
     */
    private void openSharedPlatform(String message){
    	try {
			JSONObject json=new JSONObject(message);
			String shareid= json.getString("shareid");
			String basenames= json.getString("basenames");
			String content=shared_url+shareid;	
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, "来自泛在的分享文件: "+ content);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    
    }
    /**
     * A cached reply goes straight to message 8000. Otherwise a thread creates the share, caches a
     * non-empty reply and posts 8000, while an empty reply or an exception posts 9000.
     */
    private void shareFile(String url){
    	if(SavesharedUrl!=null&&!SavesharedUrl.equals("")){
    		handler.sendMessage(handler.obtainMessage(8000, SavesharedUrl));
    	}else{
    		ll_pb.setVisibility(View.VISIBLE);
    		ll_pb_tv.setText("正在创建分享链接...");
    		ll_pb_tv.setTextColor(Color.BLACK);
    		new Thread(new Runnable() {
    			public void run(){
    				try {
    					shares_response = util.shares_create(dirName,
    							new String[]{ fileName });
    					if (!TextUtils.isEmpty(shares_response)) {
    						SavesharedUrl = shares_response;
    						handler.sendMessage(handler.obtainMessage(8000, shares_response));
    					} else {
    						handler.sendEmptyMessage(9000);
    					}
    				} catch (Exception e) {
    					handler.sendEmptyMessage(9000);
    				}
    			}
    		}).start();
    	}
    	
    }
    /**
     * Entry point for message 8000; it hands the reply to shared.
     */
    private void showDialog(String msg) {
    	shared(msg);
		return;
	}
    public Intent getIntent(String path){
    	Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		String mimetype = "*/*";
		
		//打开文件
		String ext=TextUtils.substring(fileName, fileName.lastIndexOf(".")+1, fileName.length());
		if(ext=="" && TextUtils.isEmpty(path)) return null;
		if(ext.equalsIgnoreCase("ico")||ext.equalsIgnoreCase("gif")||ext.equalsIgnoreCase("jpg")||ext.equalsIgnoreCase("bmp")||
				ext.equalsIgnoreCase("png")||ext.equalsIgnoreCase("jpeg")) 
			mimetype="image/*";
		else if(ext.equalsIgnoreCase("apk")) 
			mimetype="application/vnd.android.package-archive";
		else if(ext.equalsIgnoreCase("htm")||ext.equalsIgnoreCase("html")||ext.equalsIgnoreCase("hts")) 
			mimetype="text/html";
		else if(ext.equalsIgnoreCase("mp3")||ext.equalsIgnoreCase("mid")||ext.equalsIgnoreCase("falc")||ext.equalsIgnoreCase("ape")||
				ext.equalsIgnoreCase("m4a")) 
			mimetype="audio/*";
		else if(ext.equalsIgnoreCase("mp4")||ext.equalsIgnoreCase("rmvb")||ext.equalsIgnoreCase("swf")||ext.equalsIgnoreCase("flv")||
				ext.equalsIgnoreCase("avi")) 
			mimetype="video/*";
		else if(ext.equalsIgnoreCase("log")||ext.equalsIgnoreCase("txt")) 
			mimetype="text/plain";
		else if(ext.equalsIgnoreCase("pdf")) 
			mimetype="application/pdf";
		else if(ext.equalsIgnoreCase("chm")) 
			mimetype="application/x-chm";
		else if(ext.equalsIgnoreCase("doc")||ext.equalsIgnoreCase("docx")) 
			mimetype="application/msword";
		else if(ext.equalsIgnoreCase("xls")||ext.equalsIgnoreCase("xlsx")) 
			mimetype="application/vnd.ms-excel";
		else if(ext.equalsIgnoreCase("ppt")||ext.equalsIgnoreCase("pptx")) 
			mimetype="application/vnd.ms-powerpoint";
		else if(ext.equalsIgnoreCase("zip")||ext.equalsIgnoreCase("rar")) 
			mimetype="application/zip";
		intent.setDataAndType(Uri.fromFile(new File(path)), mimetype);
		 return intent;
    }
    /**
     * Returns false when getIntent yields null or when no app can open the file.
     */
    public boolean openFile(String path){
    	boolean f=false;
    	Intent i=getIntent(path);
    	if(i!=null){
    		// If no app handles the type, startActivity throws ActivityNotFoundException and
    		// false is returned.
    		try {
    			startActivity(i);
    			f=true;
    		} catch (ActivityNotFoundException e) {
    			e.printStackTrace();
    		}
    		
    	}
		return f;
    	}
}
