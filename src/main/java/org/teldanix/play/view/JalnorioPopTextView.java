/*
 * Text view whose long press tints the view held in tv, shows a small copy popup above it, and
 * puts that view's text on the clipboard when the popup is tapped. Each press builds a new
 * PopupWindow in popWindow, which dismissPopupWindow closes; the dismiss listener then resets tv's
 * background. Both tv and context must be set before a long press.
 */
package org.teldanix.play.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import org.teldanix.utils.DensityUtil;

public class JalnorioPopTextView extends TextView {
	String TAG = "JalnorioPopTextView";
	private PopupWindow popWindow;
	View tv;
	Context context;
	
	public JalnorioPopTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public JalnorioPopTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public JalnorioPopTextView(Context context,View v) {
		super(context);
		this.context=context;
	}

	 /**
	  * Copies copyStr, trimmed; with v true only the part after the first colon is kept. Example:
	  * " Name: Bob" trims to "Name: Bob" and " Bob" is copied, leading space included. With no
	  * colon indexOf gives -1, so the cut starts at 0 and the whole trimmed text is copied.
	  */
	 public void copy(String copyStr,Context cont,boolean v){
		 ClipboardManager clip = (ClipboardManager)cont.getSystemService(Context.CLIPBOARD_SERVICE); 
		 copyStr = copyStr.trim();
		 if(v)
			 clip.setText(copyStr.subSequence(copyStr.indexOf(":")+1, copyStr.length())); //复制冒号后的文本
		 else
			 clip.setText(copyStr);
	 }
	
	/**
	 * Acts only on a popup still showing, then drops the reference so the next long press builds a
	 * fresh one.
	 */
	final void dismissPopupWindow(){
		if(popWindow!=null&&popWindow.isShowing()){
			popWindow.dismiss();
			popWindow= null;
		}
	}
	
	public interface OnIsLongClickListener{
		boolean onIsLongClick(View v);
	}
	public interface OnNoLongEnterClickListener{
		boolean onNoLongClick(View v);
	}
	@Override
	public void setOnLongClickListener(final OnLongClickListener l) {
		super.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
		OnIsLongClickListener isLong=new OnIsLongClickListener() {

			@Override
			public boolean onIsLongClick(View v) {
				Log.d(TAG,"改变为深颜色背景色");
				return false;
			}

			
		};
		tv.setBackgroundColor(Color.parseColor("#cc898989"));
		TextView tt = (TextView) View.inflate(context,
				R.layout.item_pop1, null);
		tt.setText("复制");
		tt.setPadding(0,0,0,DensityUtil.dip2px(context, 9));
		tt.setGravity(Gravity.CENTER);
		tt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopupWindow();
						copy(((TextView)tv).getText().toString(),context,true);
					}
				});
		int H = DensityUtil.dip2px(context, 47);
		int W = DensityUtil.dip2px(context, 67);
		popWindow = new PopupWindow(tt, W,
				H, true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0x0000000)); //自适应大小时点击外面会消失
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						tv.setBackgroundResource(R.drawable.comment_box_bg2);//dismiss消失，更换背景
						OnNoLongEnterClickListener noLong = new OnNoLongEnterClickListener() {								
							@Override
							public boolean onNoLongClick(View v) {
								Log.d(TAG,"背景色默认");
								return false;
							}
						};
					}
				});
		//动画
		AlphaAnimation aa = new AlphaAnimation(0.4f, 1.0f); // 透明度渐变
		aa.setDuration(150);
		// Pivots at the popup's left edge and vertical middle, so it grows rightward from half
		// size while fading in from 0.4 alpha, both over 150 ms.
		ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0.5f); // 缩放
		sa.setDuration(150);
		AnimationSet as = new AnimationSet(false); // 将所有变化组合为集合
		as.addAnimation(aa);
		as.addAnimation(sa);
		tt.startAnimation(as); // 播放动画
		int[] location = new int[2];  
		tv.getLocationOnScreen(location);  //tv在屏幕上的坐标
		// Places the popup one popup height above the view's top; x is the view's left plus half
		// of it again, so a view at x 200 puts the popup at x 300.
		popWindow.showAtLocation(tv, Gravity.NO_GRAVITY, location[0]+location[0]/2,location[1]-popWindow.getHeight());		
	
				if (l != null) {
					l.onLongClick(v);
				}
				return true;
			}
		});
		}

}
