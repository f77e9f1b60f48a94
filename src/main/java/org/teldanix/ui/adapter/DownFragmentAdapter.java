/*
 * Feeds an expandable list of downloads, where each group and child entry is a LinkedHashMap whose
 * "course" key holds a Course, and childList holds, at the same index as mList, the list of child
 * entries for that group. Each getGroupView or getChildView call looks up the torrent state by the
 * course's torname through GloableParameters.myController. It renders size, progress, speed and a
 * status icon from that state. When no state exists yet, the render itself asks the controller to
 * start the download, and when allow3G is off, rendering an active or queued row asks the
 * controller to stop it. Multi-chapter groups, marked by "_wats" in the filename, sum their
 * children's states once the group's own torrent is complete.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.TorStat;
import com.jalnorio.cupzx.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.Course;

public class DownFragmentAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private ArrayList mList;
	private ArrayList childList ;
	/**
	 * When true the layout must hold progressBar1; otherwise progress stays null in getGroupView
	 * and every use of it is guarded by this flag.
	 */
	private boolean isPad;
	private boolean allow3G;

	public DownFragmentAdapter(Context act, ArrayList list, ArrayList childlist,boolean b) {
		mInflater = LayoutInflater.from(act);
		mList = list;
		childList = childlist;
		isPad= b;
		// Read once here with a default of true when the key is absent, so a later change to the
		// preference only applies to a newly built adapter.
		SharedPreferences pref = act.getSharedPreferences("allowPush",0);
		allow3G = pref.getBoolean("allow3G", true);
	}
	
	private TorStat getTorrentState(String torname){
		return  GloableParameters.myController.getTorrentState(torname);
	}

	/**
	 * Returns the child's LinkedHashMap entry, not the Course inside it; both indexes must be in
	 * range of childList and of its inner list.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return ((ArrayList) childList.get(groupPosition)).get(childPosition);
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// A recycled row is reused as is, so every branch below must set each text it relies on,
		// or stale values from another row remain.
		if (null == convertView) {
			
			convertView = mInflater.inflate(R.layout.down_fragment_child_phone, null);

		}
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.status);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView current = (TextView) convertView.findViewById(R.id.current);
		TextView total = (TextView) convertView.findViewById(R.id.total);
		TextView percent = (TextView) convertView.findViewById(R.id.percent);
		TextView state = (TextView) convertView.findViewById(R.id.state);
		
		Course course = (Course) (((LinkedHashMap) ((ArrayList) childList.get(groupPosition)).get(childPosition)).get("course"));
		String torname = course.torname;
		TorStat torStat = getTorrentState(torname);
		// No state means the controller has no entry for this torname, so the row shows the
		// parsing placeholder and requests the download, passing the parent group's filename; this
		// request repeats on every render until a state appears.
		if(torStat == null){
			icon.setImageResource(R.drawable.status_waite_38_38);
			state.setText("正在解析");
			current.setText("0MB");
			total.setText("0MB");
			percent.setText("0%");
			Course groupCourse = (Course) (((LinkedHashMap) mList.get(groupPosition)).get("course"));
			GloableParameters.myController.startDownloading(course,groupCourse.filename, true);
		}else{
			// Sizes use decimal units: sizeWhenDone/1000000 gives MB, and values of 1000 or more
			// switch to GB, e.g. 2,500,000,000 gives t = 2500 and "2.5GB".
			float t = torStat.sizeWhenDone / 1000000;
			DecimalFormat myFormat = new DecimalFormat("######0.0");
			String tt;
			if(t<1000){
				tt = myFormat.format(t)+"MB";
			}else{
				tt = myFormat.format(t/1000)+"GB";
			}

			// The downloaded amount is estimated from the fraction done, e.g. t = 2500 and
			// percentDone 0.4 give c = 1000, which is not below 1000 and so shows "1.0GB".
			float c = t * torStat.percentDone;
			String cc;
			if(c<1000){
				cc = myFormat.format(c)+"MB";
			}else{
				cc = myFormat.format(c/1000)+"GB";
			}
			// Completion is checked before activity, so a finished torrent shows as complete
			// whatever its activity value.
			if(torStat.percentDone>=1){
				icon.setImageResource(R.drawable.status_finished_38_38);
				state.setText("下载完成");
				current.setText(tt);
				total.setText(tt);
				percent.setText("100%");
			}else{
				// Activity 4 is shown as downloading and 3 as queued; every other value falls to
				// the paused display.
				switch(torStat.activity){
				case 4:
					// The stop request is only sent; this render still shows the downloading
					// state, and the next render shows whatever state the controller then reports.
					if(!allow3G){
						GloableParameters.myController.stopTorrent(course.torname);
					}
					icon.setImageResource(R.drawable.status_download_38_38);
					state.setText("正在下载");
					current.setText(cc);
					total.setText(tt);
					percent.setText(myFormat.format(torStat.percentDone * 100) + "%");
					break;
				case 3:
					if(!allow3G){
						GloableParameters.myController.stopTorrent(course.torname);
					}
					icon.setImageResource(R.drawable.status_waite_38_38);
					state.setText("正在排队");
					current.setText("0MB");
					total.setText("0MB");
					percent.setText("0%");
					break;
				default:
					icon.setImageResource(R.drawable.download_downloadstopped);
					icon.setImageResource(R.drawable.status_pause_38_38);
					state.setText("已暂停");
					current.setText(cc);
					total.setText(tt);
					percent.setText(myFormat.format(torStat.percentDone * 100) + "%");
					break;
				}				
			}
		}
		
		// The title is set after every branch, so it is correct even for a recycled row.
		title.setText(course.coursename);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {

		return ((ArrayList) childList.get(groupPosition)).size();

	}

	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	public int getGroupCount() {
		return mList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		
		if(null == convertView){
			
			// Groups use a separate layout whose ids overlap the child layout's, plus speed and
			// the fold arrow.
			convertView = mInflater.inflate(R.layout.down_fragment_group_phone, null);
			
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.status);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView current = (TextView) convertView.findViewById(R.id.current);
		TextView total = (TextView) convertView.findViewById(R.id.total);
		ProgressBar progress = null;
		if(isPad){
			progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
		}
		TextView percent = (TextView) convertView.findViewById(R.id.percent);
		TextView speed = (TextView) convertView.findViewById(R.id.speed);
		ImageView fold = (ImageView) convertView.findViewById(R.id.image);
		
		Course course = (Course) (((LinkedHashMap) mList.get(groupPosition)).get("course"));
		String torname = course.torname;
		TorStat torStat = getTorrentState(torname);
		
		DecimalFormat myFormat = new DecimalFormat("######0.0");
		
		// For a multi-chapter course the group's own torrent has to complete before its chapter
		// children can be summed below.
		if(course.filename.contains("_wats")){
			if(torStat == null){
				icon.setImageResource(R.drawable.status_waite_38_38);
				title.setText(course.coursename+"\n(多章节课程)");
				current.setText("0MB");
				total.setText("正在解析");
				percent.setText("0%");
				speed.setText("0.0KBps");
				if(isPad){
					progress.setProgress(0);
				}
				fold.setVisibility(View.INVISIBLE);
				// Unlike the child request, the group passes an empty string as the second
				// argument.
				GloableParameters.myController.startDownloading(course,"", true);
				
			}else{
			
				if(torStat.percentDone>=1.0f){
					
					fold.setVisibility(View.VISIBLE);
					// The arrow image follows the expanded state only once the group torrent is
					// complete; otherwise the arrow is hidden.
					if(isExpanded){
						fold.setImageResource(R.drawable.arr_down_25_15);
					}else{
						fold.setImageResource(R.drawable.arr_up_15_25);
					}
					title.setText(course.coursename+"\n(多章节课程，展开下载子章节)");
					
						float t = 0;
						float downloaded = 0;
						float speedcount = 0;
						String speedstr = "";
						String tt = "";
						String currentstr = "";
						String ratestr = "";
						int finished = 0;
						
						ArrayList grouplist=(ArrayList) childList.get(groupPosition);
						int length = grouplist.size(); //对子容器做遍历，求下载进度的累加值以及下载速度的累加值  
						for(int i=0;i<length;i++){
							Course childCourse = (Course) (((LinkedHashMap) grouplist.get(i)).get("course"));
							String childtorname = childCourse.torname;
							TorStat childTorStat = getTorrentState(childtorname);
							// A child without state resets the row to the placeholder, but the
							// loop keeps going; finished counts only the children that do have a
							// state.
							if(childTorStat == null){
								icon.setImageResource(R.drawable.status_waite_38_38);
								current.setText("0MB");
								total.setText("正在解析");
								percent.setText("0%");
								if(isPad){
									progress.setProgress(0);
								}
							}else{
								finished +=1;
								t += childTorStat.sizeWhenDone;
								downloaded += childTorStat.percentDone * childTorStat.sizeWhenDone;
								speedcount += childTorStat.speed;
							}
						}
						// Totals are shown only when every child has a state. With no children,
						// length and finished are both 0, t and downloaded are 0, and the row
						// shows finished at "0.0MB".
						if(finished == length){
							// The group counts as finished once the size-weighted downloaded
							// amount reaches the summed size.
							if((downloaded/1000000)>=(t/1000000)){
							if(t/1000000>1000){
								tt = myFormat.format(t/1000000/1000) + "GB";
							}else{
								tt = myFormat.format(t/1000000) + "MB";
							}
							icon.setImageResource(R.drawable.status_finished_38_38);
							title.setText(course.coursename + " （多章节课程）");
							current.setText(tt);// 下载文件总大小
							total.setText(tt);
							percent.setText("100%");// 下载进度百分比
							speed.setText("0.0KBps");
							if(isPad){
								progress.setProgress(100);
							}	
							}else{
								// Speeds are labelled KBps, and anything above 1000 is divided by
								// 1000 and shown as MBps, e.g. 2500 shows "2.5MBps".
								if (speedcount > 1000.0) {
									speedstr = myFormat.format(speedcount/1000.0) + "MBps";
									}
									else{
										speedstr = myFormat.format(speedcount) + "KBps";//速度显示
									}
									if(downloaded/1000000> 1000){
										currentstr = myFormat.format(downloaded/1000000/1000) + "GB";//下载文件下载进度
									}else{
										currentstr = myFormat.format(downloaded/1000000) + "MB";
									}	
									if(t/1000000>1000){
										tt = myFormat.format(t/1000000/1000) + "GB";//下载文件总大小
									}else{
										tt = myFormat.format(t/1000000) + "MB";
									}
									// The percentage is weighted by size, e.g. children of 100 MB
									// at 50% and 300 MB at 0% give 50/400, shown as "12.5%".
									ratestr = myFormat.format(downloaded/t*100) + "%";//下载进度百分比
									 icon.setImageResource(R.drawable.status_download_38_38);
									 current.setText(currentstr);
									 total.setText(tt);
									 percent.setText(ratestr);// 下载进度百分比
									 speed.setText(speedstr);
									 if(isPad){
										 progress.setProgress((int)(downloaded/t*100));
									 }

							}
						}else{
							// While some child still lacks a state, only the speed is updated, and
							// only when positive; the other fields keep the placeholder set in the
							// loop.
							if(speedcount>0){
								if (speedcount > 1000.0) {
									speedstr = myFormat.format(speedcount / 1000.0) + "MBps";
								} else {
									speedstr = myFormat.format(speedcount) + "KBps";
								}
								speed.setText(speedstr);
							}
						}

				}else{
					
					fold.setVisibility(View.INVISIBLE);
					title.setText(course.coursename+" （多章节课程）");
					// The look follows the downloading flag carried over from the previous render,
					// and this render then updates the flag from activity, so a change in activity
					// shows on the next call.
					if (course.downloading){
						if(torStat.activity != 4){
							course.downloading = false;
						}
						float t = torStat.sizeWhenDone / 1000000;
						String speedstr = "";
						if (torStat.speed > 1000.0) {
							speedstr = myFormat.format(torStat.speed / 1000.0) + "MBps";
						} else {
							speedstr = myFormat.format(torStat.speed) + "KBps";
						}
						icon.setImageResource(R.drawable.status_download_38_38);
						current.setText(myFormat.format(torStat.percentDone * t) + "MB");
						total.setText(myFormat.format(t) + "MB");
						percent.setText(myFormat.format(torStat.percentDone * 100) + "%");
						speed.setText(speedstr);
						if(isPad){
							progress.setProgress((int) (torStat.percentDone * 100));
						}
					}else{
						if (torStat.activity== 4){
							course.downloading = true;
						}
						float t = torStat.sizeWhenDone / 1000000;
						icon.setImageResource(R.drawable.status_pause_38_38);
						current.setText(myFormat.format(torStat.percentDone * t) + "MB");
						total.setText(myFormat.format(t) + "MB");
						percent.setText(myFormat.format(torStat.percentDone * 100) + "%");
						speed.setText("0.0KBps");
						if(isPad){
							progress.setProgress((int) (torStat.percentDone * 100));
						}
					}
				}
			}
		}else{
			fold.setVisibility(View.INVISIBLE);
			title.setText(course.coursename);
			// Local courses never trigger a download request, even without a torrent state.
			if(torStat == null&&(!course.local)){
				icon.setImageResource(R.drawable.status_waite_38_38);
				current.setText("0MB");
				total.setText("正在解析");
				percent.setText("0%");
				speed.setText("0.0KBps");
				if(isPad){
					progress.setProgress(0);
				}
				GloableParameters.myController.startDownloading(course,"", true);
			}else{
				// When course.local is true, the && stops before torStat is read, which matters
				// because torStat may be null for a local course.
				if((!course.local)&&(!(torStat.percentDone>=1.0f))){
					
						float t = torStat.sizeWhenDone / 1000000;
						if( torStat.activity == 4 ){
						
							if(!allow3G){
								GloableParameters.myController.stopTorrent(course.torname);
							}
							String downloadstr = "";
							String totalstr = "";
							String ratestr = "";//下载进度百分比
							String speedstr = "";//下载速度	
							float downloaded = t * torStat.percentDone;	
							// The GB switch here needs a value above 1000, so exactly 1000 stays
							// "1000.0MB", unlike the child view, which switches at 1000.
							if(downloaded>1000){
								downloadstr = myFormat.format(downloaded/1000) + "GB";
							}else{
								downloadstr = myFormat.format(downloaded) + "MB";
							}	
							if(t>1000){
								totalstr = myFormat.format(t/1000) + "GB";//下载文件总大小
							}else{
								totalstr = myFormat.format(t) + "MB";
							}
							ratestr = myFormat.format(torStat.percentDone*100)+"%";//下载进度百分比
							if (torStat.speed > 1000.0) {
								speedstr = myFormat.format(torStat.speed / 1000.0) + "MBps";//任务下载速度
							} else {
								speedstr = myFormat.format(torStat.speed) + "KBps";
							}
							current.setText(downloadstr);
							total.setText(totalstr);
							percent.setText(ratestr);// 下载进度百分比
							speed.setText(speedstr);
							if(isPad){
								progress.setProgress((int)(torStat.percentDone*100));//下载进度条
							}
							icon.setImageResource(R.drawable.status_download_38_38);
						}else if(torStat.activity == 3){
							// As with active rows, a queued row asks for a stop when allow3G is
							// off but still renders as queued this time.
							if(!allow3G){
								GloableParameters.myController.stopTorrent(course.torname);
							}
							icon.setImageResource(R.drawable.status_waite_38_38);
							current.setText("0MB");
							total.setText("正在排队");
							percent.setText("0%");
							speed.setText("0.0KBps");
							if(isPad){
								progress.setProgress(0);
							}
						}else{
							float downloaded = t * torStat.percentDone;	
							String downloadstr = "";
							String totalstr = "";
							String ratestr = "";//下载进度百分比
							if(downloaded>1000){
								downloadstr = myFormat.format(downloaded/1000) + "GB";
							}else{
								downloadstr = myFormat.format(downloaded) + "MB";
							}	
							if(t>1000){
								totalstr = myFormat.format(t/1000) + "GB";//下载文件总大小
							}else{
								totalstr = myFormat.format(t) + "MB";
							}
							ratestr = myFormat.format(torStat.percentDone*100)+"%";//下载进度百分比
							current.setText(downloadstr);
							total.setText(totalstr);
							percent.setText(ratestr);// 下载进度百分比
							speed.setText("0.0KBps");
							if(isPad){
								progress.setProgress((int)(torStat.percentDone*100));//下载进度条
							}
							icon.setImageResource(R.drawable.status_pause_38_38);
						}
					
				}else{
					float t;
					// A local course takes its size from the string in course.sizeWhenDone.
					// Otherwise torStat is non-null here, because a null state for a non-local
					// course took the first branch.
					if(course.local){
						t = Float.parseFloat(course.sizeWhenDone)/1000000;
					}else{
						t = torStat.sizeWhenDone / 1000000;
					}
					String ts="";
					if(t>1000){
						ts = myFormat.format(t/1000)+"GB";
					}else{
						ts = myFormat.format(t)+"MB";
					}
					current.setText(ts);
					total.setText(ts);
					percent.setText("100%");
					speed.setText("0.0KBps");
					if(isPad){
						progress.setProgress(100);
					}
					icon.setImageResource(R.drawable.status_finished_38_38);
				}				
			}
		}
		
		return convertView;
	}

	/**
	 * Ids are positions, so they change when entries are added or removed.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
