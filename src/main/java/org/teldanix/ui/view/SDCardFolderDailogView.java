package org.teldanix.ui.view;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder browser on the external storage for choosing the cache path: a tap on a folder opens it,
 * ".." goes up (not above the storage root), 确定 hands the folder shown to save, 取消 to cancel.
 */
public class SDCardFolderDailogView extends LinearLayout {

    public interface IExitListener {
        void save(String path);

        void cancel();
    }

    private static final String UP = "..";
    private final File root = Environment.getExternalStorageDirectory();
    private File current = root;
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;
    private final TextView tvPath;
    private IExitListener listener;

    public SDCardFolderDailogView(Context context) {
        super(context);
        inflate(context, R.layout.sdcard_folder_dialog, this);
        tvPath = (TextView) findViewById(R.id.tv_path);
        ListView lv = (ListView) findViewById(R.id.lv_folder);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                show(UP.equals(name) ? current.getParentFile() : new File(current, name));
            }
        });
        findViewById(R.id.bt_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.save(current.getAbsolutePath());
                }
            }
        });
        findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        show(root);
    }

    private void show(File dir) {
        current = dir;
        tvPath.setText(dir.getAbsolutePath());
        names.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && !f.isHidden()) {
                    names.add(f.getName());
                }
            }
        }
        Collections.sort(names);
        if (!dir.equals(root)) {
            names.add(0, UP);
        }
        adapter.notifyDataSetChanged();
    }

    public void setIExitListener(IExitListener listener) {
        this.listener = listener;
    }
}
