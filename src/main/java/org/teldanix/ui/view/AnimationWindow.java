/*
 * PopupWindow that slides its content down from above when shown and slides it back up before
 * closing. Both show paths call pre_star after the platform has shown the window. dismiss is
 * rerouted to pre_disappear, whose animation listener calls dis, and dis is the only route to the
 * real super.dismiss. The slide distance is the content's measured height, taken once in init
 * through measure(0, 0). The show and hide listeners fire as each animation starts, not when it
 * ends.
 */
package org.teldanix.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class AnimationWindow extends PopupWindow {
    private View contentView;
    private Context context;
    private int width_sreen;

    private Animation enter_anima;
    private Animation out_anima;

    /**
     * Duration in milliseconds shared by both slides. It is read only when an animation is first
     * built.
     */
    private int DURATION_TIME = 350;

    public AnimationWindow(View contentView, Context context) {
        super(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.contentView = contentView;
        this.context = context;
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Measuring with unspecified specs gives the content's natural size, which sets the slide
        // offsets and showAsRightDown's x offset.
        contentView.measure(0, 0);
        contentView.setLayoutParams(params);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setOutsideTouchable(true);
        // Only showAsRightDown uses this value.
        width_sreen = context.getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度
    }

    /**
     * 设置窗口显示消失的监听
     **/
    private OnWindowDisListener dislistener; // 窗口消失的监听
    private OnWindowShowListener showlistener; // 窗口显示的监听

    /**
     * 动画开始
     */
    private void pre_star() {
        if (enter_anima == null) {
            // Moves from minus the height to 0. For example, 200px content starts 200px above its
            // place and slides down into view.
            enter_anima = new TranslateAnimation(0, 0, -contentView.getMeasuredHeight(), 0);
            enter_anima.setDuration(DURATION_TIME);
        }
        contentView.startAnimation(enter_anima);
        if (showlistener != null)
            showlistener.onShow();
    }

    public void SetOnWindowDisListener(OnWindowDisListener dislistener) {
        this.dislistener = dislistener;
    }

    public void SetOnWindowShowListener(OnWindowShowListener showlistener) {
        this.showlistener = showlistener;
    }

    /**
     * this method can let the window not dis with android style
     */
    public void dis() {
        // Calls the platform close directly. Calling the overridden dismiss here would just start
        // the exit slide again.
        super.dismiss();
    }

    /**
     * override system method dismiss.
     * use pre_disappear to instead.
     */
    @Override
    public void dismiss() {
        // Every call to dismiss plays the exit slide first. The window actually closes in dis when
        // the animation ends.
        pre_disappear();
    }

    /**
     * dis animation with ios style.the animationlistener call the android
     * method dismiss.
     */

    public void pre_disappear() {
        if (out_anima == null) {
            out_anima = new TranslateAnimation(0, 0, 0, -contentView.getMeasuredHeight());
            out_anima.setDuration(DURATION_TIME);
        }
        // A fresh listener is attached on each call. Its onAnimationEnd is what finally closes the
        // window.
        out_anima.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dis();
            }
        });

        contentView.startAnimation(out_anima);
        // Fires right after the slide starts, while the window is still visible.
        if (dislistener != null)
            dislistener.onDis();
    }

    /**
     * 监听窗口的显示
     **/
    public interface OnWindowShowListener {
        public void onShow();
    }

    /**
     * 监听窗口的隐藏
     **/
    public interface OnWindowDisListener {
        public void onDis();
    }

    /**
     * Returns this for chaining. It only affects animations that have not been built yet.
     */
    public AnimationWindow setDurationTime(int durationTime) {
        DURATION_TIME = durationTime;
        return this;
    }

    /**
     * A supplied animation replaces the default slide and is used as given.
     */
    public void setEnter_anima(Animation enter_anima) {
        this.enter_anima = enter_anima;
    }

    public void setOut_anima(Animation out_anima) {
        this.out_anima = out_anima;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        pre_star();
    }

    public void showAsRightDown(View anchor) {
        // Shifts the content right by the screen width minus the content width. With an anchor at
        // the left edge, a 1080px screen and 400px content give offx 680, so the content sits
        // flush against the right edge.
        int offx = width_sreen - contentView.getMeasuredWidth();
        int offy = 0;
        showAsDropDown(anchor, offx, offy);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        pre_star();
    }
}
