package org.teldanix.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalnorio.cupzx.R;

/**
 * Bottom dialog offering the camera (onClick1) or the gallery (onClick2); the listener closes it.
 */
public class PhotoDialog extends Dialog {

    public interface OnBtClickListner {
        public void onClick1();

        public void onClick2();
    }

    private OnBtClickListner listener;

    public PhotoDialog(Context context, int theme) {
        super(context, theme);
        View v = View.inflate(context, R.layout.dialog_photo, null);
        setContentView(v);
        v.findViewById(R.id.bt_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick1();
                }
            }
        });
        v.findViewById(R.id.bt_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick2();
                }
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    public void setOnBtClickListener(OnBtClickListner listener) {
        this.listener = listener;
    }
}
