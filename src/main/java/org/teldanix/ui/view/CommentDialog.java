/*
 * Bottom-anchored, full-width comment input dialog built around a FaceRelativeLayout that holds
 * the text field, the send button and a face panel. The send button only forwards to the
 * registered listener and does not dismiss. Callers read the text through getEditText and close
 * the dialog themselves. The face button's visibility starts from GloableParameters.dynamic_emoji
 * and can be changed later. dismiss hides the soft keyboard and the face panel before closing.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalnorio.cupzx.R;

import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.emoji.FaceRelativeLayout;
import org.teldanix.utils.WtLog;

public class CommentDialog extends Dialog {

    private FaceRelativeLayout rlchat;
    private EditText et_comment;
    /**
     * The face panel, which dismiss hides.
     */
    private View view;

    public static interface onBtClickListener {
        public void onBtClick();
    }

    onBtClickListener mListener;

    public CommentDialog(Context context) {
        super(context);
        initView(context);

    }

    public CommentDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public CommentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        View v = View.inflate(context, R.layout.comment_input, null);
        setContentView(v);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The context must be an Activity, because the screen metrics come from its window
        // manager.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog spans the full screen width.
        lp.width = (int) (dm.widthPixels * 1);
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        rlchat = (FaceRelativeLayout) v.findViewById(R.id.rlchat);
        view = rlchat.findViewById(R.id.ll_facechoose);
        et_comment = (EditText) rlchat.findViewById(R.id.et_sendmessage);
        Button btn = (Button) rlchat.findViewById(R.id.btn_send);
        btn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBtClick();
                }
            }
        });
        this.setCanceledOnTouchOutside(true);
        // Runs after rlchat has been assigned, so the face button is set up at construction.
        setFaceVisible(GloableParameters.dynamic_emoji);
    }

    private InputMethodManager mInputMethodManager;
    private static final String TAG = "CommentDialog";

    @Override
    public void dismiss() {
        WtLog.i(TAG, "Dismiss");
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // The keyboard is hidden only when a view has focus, because the call needs that view's
        // window token.
        if (focus != null) {
            mInputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        if (view != null) {
            // The panel is hidden so that it starts closed the next time the dialog is shown.
            view.setVisibility(View.GONE);
        }
        super.dismiss();
    }

    public EditText getEditText() {
        return et_comment;
    }

    public void setFaceVisible(boolean visible) {

        if (rlchat != null) {
            rlchat.setFaceButtonVisible(visible);
        }
    }

    public void setOnBtClickListener(onBtClickListener l) {
        mListener = l;
    }

    public void updateBtnFace(boolean visible) {
        rlchat.updateBtnFace(visible);
    }

}
