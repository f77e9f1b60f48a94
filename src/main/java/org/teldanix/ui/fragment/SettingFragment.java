/*
 * Builds and drives the settings screen: on first creation it inflates the layout once, binds
 * checkboxes and the speed seek bar to shared preferences, and pushes speed limits to
 * WebServerManager. Version checks run on background threads and report back as Message codes to
 * the static handler, whose MyHandler reaches this fragment through a weak reference, updates the
 * new-version marker and GloableParameters.isNew, and opens update dialogs. Accepting an update
 * downloads the APK and hands it to the system installer. Other actions open the profile,
 * feedback, cache-folder picker or a phone call, or log the user out, and onResume/onPause bracket
 * page analytics.
 */
package org.teldanix.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.lang.ref.WeakReference;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.SoftWareInfo;
import org.teldanix.bean.UpdateInfo;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CourseDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.teldanix.ui.activity.FeedActivity;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.LoginActivity;
import org.teldanix.ui.activity.MainFragmentActivity;
import org.teldanix.ui.activity.PersonInfoActivity;
import org.teldanix.ui.view.CommonAlertDialog;
import org.teldanix.ui.view.MyProgressDialog;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.ui.view.SDCardFolderDailogView;
import org.teldanix.ui.view.SDCardFolderDailogView.IExitListener;
import org.teldanix.ui.view.SettingCachePath;
import org.teldanix.unknow.parser.BaseParser;
import org.teldanix.unknow.parser.UpdateInfoParser;
import org.teldanix.utils.CheckVersion;
import org.teldanix.utils.FileUtils;
import org.teldanix.utils.MyDownload;
import org.teldanix.utils.ShowDialog;
import org.teldanix.utils.SharePreferenceUtils;
import org.teldanix.utils.WtLog;
import org.teldanix.jalnorio.log.JalnorioLog;

/**
 * Implements OnClickListener so the shared onClick serves the cache-folder row and the customer
 * phone row; every other control gets its own anonymous listener in onCreateView.
 */
public class SettingFragment extends Fragment implements OnClickListener {
    private static final String TAG = "SettingFragment";
    TextView tv_speed;
    OnSettingBackListener mListener;
    ImageView tv_new;
    /**
     * Static so worker threads can post through SettingFragment.handler; it is reassigned on every
     * onCreateView, so it is bound to the fragment instance that most recently built its view.
     */
    public static MyHandler handler;
    CheckVersion checkVersion;
    /**
     * Set by both showUpdateDialog overloads before their dialog appears, and read later inside
     * the download click handlers.
     */
    String apkUrl;
    private View view;
    private View cache;
    ImageView photoView;
    /**
     * Opened on the "allowPush" file, which holds both the allow3G and allowPush flags, apart from
     * the STORE_NAME file.
     */
    SharedPreferences sp;
    ProgressBar bar;
    private TextView tv_cache;
    private ImageView divider;
    private CheckBox checkSpeed;
    private View speedView;
    private SeekBar seek;
    /**
     * Mirrors the speed-limit checkbox; updateLimit persists it under "limit" and onCreateView
     * restores it.
     */
    boolean limit;
    /**
     * File name shared by both changePreference and getPreference overloads; it holds the "limit"
     * flag and the "down" seek value.
     */
    private String STORE_NAME = "Settings";
    private TextView tvPhone;

    /**
     * commit writes synchronously before returning, so a later getPreference on the same key sees
     * the new value at once.
     */
    private void changePreference(String key, int value) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                STORE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void changePreference(String key, boolean value) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                STORE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * CheckVersion is built only on the first call and then reused, so it keeps the handler that
     * existed at that moment. The check runs on a new thread to keep network work off the main
     * thread; its messages reach handleMessage, which hides the progress bar the check button
     * showed.
     */
    final void getNetVersion() {
        if (checkVersion == null) {
            checkVersion = new CheckVersion(getActivity(), handler);
        }
        try {
            new Thread(new Runnable() {
                public void run() {
                    checkVersion.checkUpdate(GlobalURL.DOWNURL, false);
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Message is obtained when the thread object is built and sent from the worker thread; the
     * Handler then runs handleMessage on the thread that created it. A non-blank response is
     * parsed into UpdateInfo and sent as code 2; a blank one sends code 5.
     */
    private void getNewVersion() {
        new Thread() {
            Message msg = Message.obtain();

            public void run() {
                String result = UpdateInfoParser.getNewAppVersion(getActivity());
                Log.i(TAG, "Version:" + result);
                WtLog.i(TAG, "url:" + GlobalURL.UPDATE_URL);
                if (StringUtils.isNotBlank(result)) {
                    UpdateInfo info = (UpdateInfo) BaseParser.getObjFromJson(
                            result, UpdateInfo.class);
                    {
                        msg.what = 2;
                        msg.obj = info;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(5);
                }
            }

        }.start();
    }

    /**
     * Returns defaultValue when the key was never written, e.g. "down" reads as 100 before the
     * seek bar is first released.
     */
    private int getPreference(String key, int defaultValue) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                STORE_NAME, Activity.MODE_PRIVATE);
        int i = preferences.getInt(key, defaultValue);
        return i;
    }

    /**
     * Returns defaultValue when the key is absent, so "limit" is false on a fresh install.
     */
    private boolean getPreference(String key, boolean defaultValue) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                STORE_NAME, Activity.MODE_PRIVATE);
        boolean i = preferences.getBoolean(key, defaultValue);
        return i;
    }

    /**
     * Yields the installed versionName, or an empty string if the package lookup fails; in message
     * case 2 an empty name never equals a non-blank server version, so that path offers an update.
     */
    final String getVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String name = "";
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            name = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;

    }

    /**
     * Opens the profile screen for the current user id with isSelf set, used by both the photo and
     * the info row.
     */
    final void goInfo() {
        Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
        intent.putExtra("userId", GlobalUserInfo.USERID);
        intent.putExtra("isSelf", true);
        startActivity(intent);
    }

    /**
     * Hands the APK file to whatever activity handles the package-archive MIME type; request code
     * 0 comes back to onActivityResult, which only forwards to the superclass.
     */
    final void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivityForResult(intent, 0);
    }

    /**
     * Listens for the "com.jalnorio.headphoto" broadcast and reloads the avatar from its "uri"
     * extra, so a photo change made elsewhere shows here. It is registered on the host activity
     * each time the view is first inflated.
     */
    private void regiestBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnorio.headphoto");
        BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String url = intent.getStringExtra("uri");
                ImageLoader.getInstance().displayImage(url, photoView);
                System.out.println();
            }
        };
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * AlertDialog variant of the update prompt: "upgrade" downloads with FinalHttp to a fixed file
     * name in external storage while a horizontal ProgressDialog shows 0–100, and on success
     * dismisses it and starts installation.
     */
    private void showUpdateDialog(Context context, final UpdateInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("更新提醒");
        builder.setMessage(info.desc);
        apkUrl = info.apkUrl;
        builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            ProgressDialog pd;

            public void onClick(DialogInterface arg0, int arg1) {
                pd = new ProgressDialog(getActivity());
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setMessage("正在下载更新");
                pd.setMax(100);
                pd.show();
                try {
                    FinalHttp http = new FinalHttp();
                    // Requests an uncompressed body, so the byte counts passed to onLoading line
                    // up with the file size.
                    http.addHeader("Accept-Encoding", "identity");
                    File file = new File(Environment.getExternalStorageDirectory(), "jdzx.apk");
                    WtLog.i(TAG, "apkURL:" + info.getApkUrl());
                    http.download(apkUrl, file.getAbsolutePath(), new AjaxCallBack<File>() {
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }

                        @Override
                        public void onLoading(long count, long current) {
                            // Multiplies in long before dividing, e.g. current 512 of count 2048
                            // gives 51200 / 2048 = 25 percent.
                            int num = (int) (current * 100 / count);
                            pd.setProgress(num);
                            Log.i(TAG, "下载进度:" + num + "%");
                            super.onLoading(count, current);
                        }

                        @Override
                        public void onSuccess(File t) {
                            pd.dismiss();
                            installApk(t);
                            super.onSuccess(t);
                        }


                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    WtLog.e(TAG, "EXCEPTION:" + e.toString());
                }

            }

        });
        builder.setNegativeButton("下次再说", null);
        builder.show();
    }

    /**
     * BaseDialog variant of the update prompt, used by message case 2. The download runs on its
     * own thread through MyDownload, with the MyProgressDialog passed in so it can be updated. A
     * null result or any exception sends code 7 to the handler.
     */
    final void showUpdateDialog(UpdateInfo info) {
        apkUrl = info.apkUrl;
        BaseDialog dialog = new BaseDialog(getActivity(), R.style.dialog);
        dialog.setTitle("更新提醒");
        dialog.setMessage(info.desc);
        dialog.setPositiveButton("立刻升级",
                new BaseDialog.OnBtClickListner() {
                    MyProgressDialog pd;

                    @Override
                    public void onClick() {
                        pd = new MyProgressDialog(getActivity());
                        pd.setMessage("正在下载更新");
                        pd.show();
                        new Thread() {
                            public void run() {
                                try {
                                    File f = MyDownload.myDown(apkUrl, pd,
                                            apkUrl.substring(apkUrl.lastIndexOf("/")));
                                    if (f != null) {
                                        installApk(f);
                                    } else {
                                        // Code 7 matches no case in handleMessage, so its visible
                                        // effect there is only hiding the progress bar.
                                        SettingFragment.handler
                                                .sendEmptyMessage(7);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, e.toString());
                                    pd.dismiss();
                                    SettingFragment.handler
                                            .sendEmptyMessage(7);
                                }
                            }
                        }.start();
                    }
                });
        dialog.setNegativeButton("下次再说", null);
        dialog.show();
    }

    /**
     * Persists the flag first, then applies it. Turning the limit on resets the seek bar and label
     * to 100 and limits both channels 0 and 1 to 100000; turning it off disables limiting on both
     * channels and hides the seek bar.
     */
    final void updateLimit() {
        changePreference("limit", limit);
        if (limit) {
            tv_speed.setText("100KB");
            speedView.setVisibility(View.VISIBLE);
            seek.setProgress(100);
            WebServerManager.LimitSpeed(1, true);
            WebServerManager.LimitSpeed(0, true);
            WebServerManager.SetSpeedLimitBps(1, 100000);
            WebServerManager.SetSpeedLimitBps(0, 100000);
        } else {
            speedView.setVisibility(View.GONE);
            WebServerManager.LimitSpeed(1, false);
            WebServerManager.LimitSpeed(0, false);
            // Only channel 1 gets the 1800000 ceiling when the limit is switched off; channel 0
            // keeps its last rate with limiting disabled.
            WebServerManager.SetSpeedLimitBps(1, 1800000);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cache row: shows a folder-picker view inside a CommonAlertDialog; save stores the chosen
     * path through SettingCachePath and both save and cancel dismiss the dialog. Phone row: dials
     * the customer number.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cache:
                final SDCardFolderDailogView view = new SDCardFolderDailogView(getActivity());
                final CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                view.setIExitListener(new IExitListener() {

                    @Override
                    public void save(String path) {
                        SettingCachePath.setPath(getActivity(), path);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);
                dialog.show();
                break;
            case R.id.phone:
                // ACTION_CALL places the call directly rather than opening the dialer, which
                // requires the CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + GloableParameters.customerPhone)));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created before anything else so that worker threads started from this view post to a
        // handler bound to this instance.
        handler = new MyHandler(this);
        sp = getActivity().getSharedPreferences("allowPush", Context.MODE_PRIVATE);
        // The inflated view is kept in a field and built only once; later calls reuse it and skip
        // all the binding below.
        if (view == null) {
            view = inflater.inflate(R.layout.set_fragment, container, false);
            bar = (ProgressBar) view.findViewById(R.id.bar);
            photoView = (ImageView) view.findViewById(R.id.image);
            ImageLoader.getInstance().displayImage(SharePreferenceUtils.getUserPhoto(getActivity()), photoView);
            photoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    goInfo();
                }
            });
            TextView tv_name = (TextView) view.findViewById(R.id.name);
            // The greeting is shown only when a login object exists and the user name is
            // non-blank; otherwise the layout's own text stays.
            if (GloableParameters.login != null && StringUtils.isNotBlank(GlobalUserInfo.USERNAME)) {
                tv_name.setText(GlobalUserInfo.USERNAME + ", 欢迎您！");
            }
            RelativeLayout RlUserInfo = (RelativeLayout) view.findViewById(R.id.rl_info);
            RlUserInfo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    goInfo();
                }
            });

            cache = view.findViewById(R.id.cache);
            cache.setOnClickListener(this);
            divider = (ImageView) view.findViewById(R.id.divider);
            // The cache-folder row and its divider only make sense with a second storage card, so
            // both are hidden otherwise.
            if (!FileUtils.isTwoSDcard(getActivity())) {
                cache.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            final CheckBox allow3G = (CheckBox) view.findViewById(R.id.allow3G);
            allow3G.setChecked(sp.getBoolean("allow3G", false));
            allow3G.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sp.edit().putBoolean("allow3G", isChecked).commit();
                    // Also mirrored into CrashApplication.allow3G so other code can read the
                    // current choice without opening preferences.
                    CrashApplication.allow3G = isChecked;

                }
            });

            ImageButton close = (ImageButton) view.findViewById(R.id.back);
            close.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.back();
                    }
                }
            });

            TextView et_version = (TextView) view.findViewById(R.id.tv_version);
            et_version.setText("V" + getVersion(getActivity()));
            tv_new = (ImageView) view.findViewById(R.id.tv_new);
            // isNew true means no newer version is known, so the new-version marker is hidden.
            if (GloableParameters.isNew) {
                tv_new.setVisibility(View.GONE);
            } else {
                tv_new.setVisibility(View.VISIBLE);
            }

            final CheckBox cb_push = (CheckBox) view.findViewById(R.id.cb_push);
            // Push defaults to on, while allow3G above defaults to off.
            cb_push.setChecked(sp.getBoolean("allowPush", true));
            cb_push.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sp.edit().putBoolean("allowPush", isChecked).commit();

                }
            });

            view.findViewById(R.id.feed).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FeedActivity.class);
                    getActivity().startActivity(intent);

                }
            });

            view.findViewById(R.id.check).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bar is shown here and hidden by handleMessage on whatever message comes
                    // back.
                    bar.setVisibility(View.VISIBLE);
                    getNetVersion();
                }
            });

            view.findViewById(R.id.logout).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Local course data and global user state are cleared before auto-login is
                    // turned off, so the login screen will not sign the user back in; "fromSet"
                    // tells LoginActivity it was opened from here.
                    CourseDao.getIntence(getActivity()).destroy();
                    GloableParameters.setAllNull();
                    GlobalUserInfo.logout();
                    SharedPreferences.Editor edit = getActivity().getSharedPreferences("usrinfo", Context.MODE_PRIVATE).edit();
                    edit.putBoolean("isAutoLogin", false);
                    edit.commit();
                    getActivity().finish();
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    loginIntent.putExtra("fromSet", true);
                    startActivity(loginIntent);

                }
            });


            speedView = view.findViewById(R.id.speed);
            checkSpeed = (CheckBox) view.findViewById(R.id.check_speed);
            checkSpeed.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    limit = isChecked;
                    updateLimit();

                }
            });
            tv_speed = (TextView) view.findViewById(R.id.max);
            seek = (SeekBar) view.findViewById(R.id.seek);
            seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int p = seekBar.getProgress();
                    changePreference("down", p);
                    // Maps seek progress to a rate, scaled to thousands: p = 1000 gives 1000/2000
                    // * 1800 = 900, so 900000 is set on both channels; p = 100 gives 90000.
                    int mt = (int) (p / 2000f * 1800);
                    WtLog.i(TAG, "限速：" + mt);
                    WebServerManager.SetSpeedLimitBps(1, mt * 1000);
                    WebServerManager.SetSpeedLimitBps(0, mt * 1000);


                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // keep the limit at 100KB or more
                    if (progress < 100) {
                        // setProgress re-enters this callback with 100, which then takes the else
                        // branch and sets the label to "100KB".
                        seekBar.setProgress(100);
                        return;
                    } else {
                        tv_speed.setText(progress + "KB");
                    }

                }
            });
            // Restores the saved state; setChecked also fires the checkbox listener, which runs
            // updateLimit when the value changes from unchecked.
            limit = getPreference("limit", false);
            checkSpeed.setChecked(limit);
            if (limit) {
                int down = getPreference("down", 100);
                tv_speed.setText(down + "KB");
                seek.setProgress(down);
                // Same formula as onStopTrackingTouch, so a restored limit matches the rate set
                // when the bar was last released, e.g. a saved 500 gives 450000.
                int mt = (int) (down / 2000f * 1800);
                WebServerManager.SetSpeedLimitBps(1, mt * 1000);
                WebServerManager.SetSpeedLimitBps(0, mt * 1000);
                speedView.setVisibility(View.VISIBLE);
            } else {
                speedView.setVisibility(View.GONE);
            }
            view.findViewById(R.id.phone).setOnClickListener(this);
            tvPhone = (TextView) view.findViewById(R.id.tv_kfphone);

            tvPhone.setText(GloableParameters.customerPhone);
            regiestBroadcast();
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before being returned and added again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        view.findViewById(R.id.test).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the calls in onResume so each visit to the page is measured from resume to
        // pause.
        MobclickAgent.onPageEnd(TAG);
        JalnorioLog.EndAnalyze(getActivity(), TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        JalnorioLog.LoadAnalyze(getActivity(), TAG);
    }

    /**
     * Only the back button in onCreateView calls mListener, and it skips the call when none was
     * set.
     */
    public void setOnBackListener(OnSettingBackListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callback for the back button, letting the host decide how to leave the settings page.
     */
    interface OnSettingBackListener {
        public void back();
    }

    /**
     * Runs on the thread that created it, the main thread in onCreateView, so UI changes here are
     * legal even when messages come from worker threads.
     */
    public static class MyHandler extends Handler {
        /**
         * Weak so the static handler does not keep a destroyed fragment alive; messages that
         * arrive after it is collected are dropped by the null check below.
         */
        private WeakReference mActivity;

        MyHandler(SettingFragment ac) {
            mActivity = new WeakReference(ac);
        }

        public void handleMessage(Message msg) {
            SettingFragment ac = (SettingFragment) mActivity.get();
            if (ac != null) {
                super.handleMessage(msg);
                // Hidden before the switch, so every message, known code or not, ends the check
                // button's busy state.
                ac.bar.setVisibility(View.GONE);
                try {
                    switch (msg.what) {
                        case 1004:// 用户选择跳过更新
                            Log.d("TAG", "用户选择跳过更新");
                            break;
                        case 1100:// 校验客户端新版本成功
                            // Code 1100 marks a newer version, shows the marker, tells
                            // MainFragmentActivity with code 11 and opens ShowDialog with the
                            // SoftWareInfo's enforce and importance flags.
                            GloableParameters.isNew = false;
                            ac.tv_new.setVisibility(View.VISIBLE);
                            if (MainFragmentActivity.handler != null) {
                                MainFragmentActivity.handler.sendEmptyMessage(11);
                            }
                            SoftWareInfo info = (SoftWareInfo) msg.obj;
                            ShowDialog set = new ShowDialog(ac.getActivity(), this);
                            set.showUpDialog("发现新版本！", info, info.enforeUpdate, info.isImportant, true);
                            break;
                        case 1103:
                            // Code 1103 is the "already newest" path: it clears the marker, sets
                            // isNew and also sends code 11 to MainFragmentActivity.
                            Toast.makeText(ac.getActivity(), "当前是最新版本!", Toast.LENGTH_SHORT).show();
                            ac.tv_new.setVisibility(View.GONE);
                            GloableParameters.isNew = true;
                            if (MainFragmentActivity.handler != null) {
                                MainFragmentActivity.handler.sendEmptyMessage(11);
                            }
                            break;

                        case 2:// 获取比较新的数据包
                            UpdateInfo info2 = (UpdateInfo) msg.obj;
                            Log.i(TAG, "UpdateInfo:" + info2.toString());
                            // An update is offered when the installed name differs from
                            // curAppVersion and both curAppVersion and apkUrl are non-blank:
                            // installed "1.2" vs server "1.3" with a URL shows the dialog, while a
                            // server "1.2" shows the toast. Any difference counts, not only a
                            // higher number.
                            if (!ac.getVersion(ac.getActivity()).equals(info2.curAppVersion) && !StringUtils.isBlank(info2.curAppVersion) && !StringUtils.isBlank(info2.apkUrl)) {
                                GloableParameters.isNew = false;
                                ac.tv_new.setVisibility(View.VISIBLE);
                                if (MainFragmentActivity.handler != null) {
                                    // Both branches of case 2 send code 2 to MainFragmentActivity
                                    // so it can refresh from GloableParameters.isNew, set just
                                    // before.
                                    MainFragmentActivity.handler.sendEmptyMessage(2);
                                }
                                ac.showUpdateDialog(info2);
                            } else {
                                Toast.makeText(ac.getActivity(), "您当前的版本已经是最新的版本", Toast.LENGTH_SHORT)
                                        .show();
                                ac.tv_new.setVisibility(View.GONE);
                                GloableParameters.isNew = true;
                                if (MainFragmentActivity.handler != null) {
                                    MainFragmentActivity.handler.sendEmptyMessage(2);
                                }
                            }

                            break;
                        case 3:// 联网获取错误码
                            Log.i(TAG, "错误码:" + msg.arg1);
                            break;
                        case 4:// 联网获取错误描述
                            Log.i(TAG, (String) msg.obj);
                            break;

                        // Code 5 comes from getNewVersion when the server response is blank.
                        case 5:/** 没有版本更新 **/
                            ac.bar.setVisibility(View.GONE);
                            Toast.makeText(ac.getActivity(), "您当前的版本已经是最新的版本",
                                    Toast.LENGTH_SHORT).show();
                            break;

                        case 1105:// 校验客户端新版本失败
                            Log.d("TAG", "更新下载失败");
                            Toast.makeText(ac.getActivity(), "获取版本信息失败...",
                                    Toast.LENGTH_SHORT).show();
                            break;

                        case 1106:// 连接失败
                            Toast.makeText(ac.getActivity(), "连接失败，请稍候重试...",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 1111:
                            Log.d("TAG", "移动网络手动更新");
                            SoftWareInfo info1 = (SoftWareInfo) msg.obj;
                            ShowDialog set1 = new ShowDialog(ac.getActivity(), this);
                            // Same dialog as case 1100, but the last argument is false here and
                            // true there, and this case leaves the marker and isNew untouched.
                            set1.showUpDialog("发现新版本！", info1, info1.enforeUpdate, info1.isImportant, false);
                            break;
                        case 1101:
                            Log.d("TAG", "移动网络红点标记");
                            // Code 1101 only records that a newer version exists; the marker view
                            // itself is not changed here.
                            GloableParameters.isNew = false;
                            break;
                    }
                } catch (Exception e) {
                    // Catches any exception from this switch, such as a failed msg.obj cast, so a
                    // bad message is logged instead of ending the main thread.
                    e.printStackTrace();
                }
            }
        }
    }
}
