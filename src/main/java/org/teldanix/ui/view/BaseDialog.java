/*
 * Centered dialog, 90% of the screen width, with a title, a message and up to two buttons,
 * configured through chainable setters after construction. Both buttons start hidden. Setting a
 * button's text makes it visible and stores its callback. Either button runs its callback, if one
 * is set, and then dismisses the dialog. tv_bt1 is the negative button and tv_bt2 the positive
 * one.
 */
package org.teldanix.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

public class BaseDialog extends Dialog {


    private TextView tvTitle, tv_bt1, tv_bt2, tvMessage;

    public interface OnBtClickListner {
        public void onClick();
    }

    /**
     * A null listener means the button only dismisses the dialog.
     */
    OnBtClickListner positiveListener;
    OnBtClickListner negativeListener;

    public BaseDialog(Context context) {
        super(context);
        initView(context);

    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        View v = View.inflate(context, R.layout.dialog_base, null);
        setContentView(v);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvMessage = (TextView) v.findViewById(R.id.tv_message);
        tv_bt1 = (TextView) v.findViewById(R.id.tv_bt1);
        tv_bt2 = (TextView) v.findViewById(R.id.tv_bt2);
        tv_bt2.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick();
                }
                // The dismiss comes after the callback, so the callback runs while the dialog is
                // still showing.
                dismiss();
            }
        });
        tv_bt1.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick();
                }
                dismiss();
            }
        });
        // Each button stays hidden until its setter is called.
        tv_bt1.setVisibility(View.GONE);
        tv_bt2.setVisibility(View.GONE);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The context must be an Activity, because the screen metrics are read through its window
        // manager.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080px-wide screen gives a 972px dialog.
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        // Touching outside the dialog cancels it.
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Only a count of 1 has an effect: it hides the negative button. Any other value leaves the
     * buttons as they are.
     */
    public  BaseDialog setBtCount(int count) {
        if (count == 1) {
            tv_bt1.setVisibility(View.GONE);
        }
        return this;
    }

    public  BaseDialog setMessage(String message) {
        // Makes the message view visible again if it was hidden.
        if (tvMessage.getVisibility() == View.GONE) {
            tvMessage.setVisibility(View.VISIBLE);
        }
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
        return this;
    }

    public  BaseDialog setNegativeButton(String text, OnBtClickListner listener) {
        if (tv_bt1 != null) {
            tv_bt1.setText(text);
            tv_bt1.setVisibility(View.VISIBLE);
        }
        negativeListener = listener;
        return this;
    }

    public  BaseDialog setPositiveButton(String text, OnBtClickListner listener) {
        if (tv_bt2 != null) {
            tv_bt2.setVisibility(View.VISIBLE);
            tv_bt2.setText(text);
        }
        positiveListener = listener;
        return this;
    }

    public  BaseDialog setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        return this;
    }


}
