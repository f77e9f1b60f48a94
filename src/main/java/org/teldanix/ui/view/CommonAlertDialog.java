/*
 * Centered, untitled, slightly translucent dialog. The type passed to the constructor picks one of
 * three layouts: OK only, cancel plus OK, or a loading view with a spinning image. The type is
 * stored so that setMessage writes to the message view of the active layout. Listeners are
 * registered per button with YES or NO, and each button runs its listener and then dismisses.
 * Touching outside does not close the dialog.
 */
package org.teldanix.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

public class CommonAlertDialog extends Dialog {
    /**
     * Values for the which argument of setOnClickListener.
     */
    public static final int YES = 1;
    public static final int NO = 0;


    /**
     * Values for the type argument that selects the layout.
     */
    public static final int MB_OK = 0;
    public static final int MB_CANCELOK = 1;
    public static final int MB_LOADING = 2;

    private Button bt_commit, bt_cancel;
    private TextView dialog_message;
    private TextView loading_message;
    private int type;

    public CommonAlertDialog(Context context) {
        super(context);
        // Without a type, the dialog shows both buttons.
        initView(context, MB_CANCELOK);
    }

    public CommonAlertDialog(Context context, int _type) {
        super(context);
        initView(context, _type);
    }

    public CommonAlertDialog(Context context, int _type, String message) {
        super(context);
        initView(context, _type);
        // The message is set after initView because setMessage depends on the stored type.
        setMessage(message);
    }


    View.OnClickListener commitListener;
    View.OnClickListener cancelListener;

    private void initView(Context context, int _type) {
        type = _type;
        // This must come before setContentView, because the window features are fixed once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout v = (LinearLayout) View.inflate(context, R.layout.common_dialog_layout, null);
        setContentView(v);
        dialog_message = (TextView) v.findViewById(R.id.dialog_message);
        loading_message = (TextView) v.findViewById(R.id.loading_message);
        bt_cancel = (Button) v.findViewById(R.id.bt_cancel);
        bt_commit = (Button) v.findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commitListener != null) {
                    commitListener.onClick(v);
                }
                dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();

            }
        });
        // MB_OK hides the cancel button and the loading view. MB_CANCELOK hides only the loading
        // view. MB_LOADING swaps the tip view for the loading view and starts the animation. Any
        // other type leaves the layout as inflated.
        if (type == MB_OK) {
            bt_cancel.setVisibility(View.GONE);
            v.findViewById(R.id.loading_dialog).setVisibility(View.GONE);
        } else if (type == MB_CANCELOK) {

            v.findViewById(R.id.loading_dialog).setVisibility(View.GONE);
        } else if (type == MB_LOADING) {
            v.findViewById(R.id.tip_dialog).setVisibility(View.GONE);
            v.findViewById(R.id.loading_dialog).setVisibility(View.VISIBLE);

            ImageView img = (ImageView) v.findViewById(R.id.loading_pic);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_loading_anim);
            img.startAnimation(anim);

        }

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.shape_corner);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 720px-wide screen gives a 648px dialog.
        lp.width = (int) (dm.widthPixels * 0.9);
        // An alpha of 0.88 makes the whole window slightly see-through.
        lp.alpha = 0.88f;
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(false);
    }


    public CommonAlertDialog setMessage(String str) {
        // Loading dialogs show their text in loading_message, and all other types use
        // dialog_message.
        if (type == MB_LOADING) {
            if (loading_message != null) {
                loading_message.setText(str);
            }
        } else {
            if (dialog_message != null) {
                dialog_message.setText(str);
            }
        }
        return this;
    }


    public CommonAlertDialog setOnClickListener(View.OnClickListener listener, int which) {
        // Any value other than YES or NO is ignored.
        if (which == YES) {
            commitListener = listener;
        } else if (which == NO) {
            cancelListener = listener;
        }
        return this;
    }

}
