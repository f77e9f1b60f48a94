/*
 * Shows the current user's followed friends as a list grouped by initial, where each row can be
 * ticked, and returns the ticked friends to the caller. onCreate builds the views and calls
 * refresh, which loads friends on a background thread. ContactsHandler then receives the outcome,
 * marks friends already in atFriends, sorts them by getAlpha initial and calls setAdapter.
 * ContactsListAdapter builds alphaIndexer and sections from that sorted list, and the side letter
 * bar uses them to jump to a group and to show the overlay letter. Item clicks keep each friend's
 * isAtSelect flag and the atFriends list in step, and the confirm button sends atFriends back as
 * the activity result.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Friend;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.FriendDao;
import org.teldanix.ui.view.MyLetterListView;
import org.teldanix.utils.FindFriend;
import org.teldanix.utils.PinyinUtil;
import org.teldanix.utils.WtLog;

public class ContactsActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ContactsActivity";
    /**
     * Friends shown in the list. refresh hands this same list to FindFriend, and ContactsHandler
     * may replace it with the list read from dao.
     */
    ArrayList<Friend> friends=new ArrayList<Friend>();
    /**
     * Friends ticked for the result, with no id held twice. The list survives recreation through
     * onSaveInstanceState.
     */
    ArrayList<Friend> atFriends=new ArrayList<Friend>();
    private MyLetterListView letterListView;
    ListView listview;
    /**
     * Maps an initial letter to the position of the first row with that initial; rebuilt by
     * ContactsListAdapter's constructor.
     */
    HashMap alphaIndexer;
    /**
     * One slot per row, holding the initial only at the first position of each letter group and
     * null elsewhere.
     */
    String[] sections;
    private Handler handler;
    TextView overlay;
    FindFriend findFriend;
    FriendDao dao;
    private BaseAdapter adapter;
    private WindowManager windowManager;
    ProgressBar bar;
    private boolean needUpdate = true;
    private ImageView iv_ok;
    private TextView tv_none;

    /**
     * Reduces a string to its one-character group key: the first character of the trimmed text,
     * uppercased when it is an ASCII letter, otherwise "#". Null or blank input also gives "#",
     * e.g. "zhang" gives "Z" and "3d" gives "#".
     */
    final String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }


    //根据id在原数组中查找位置
    final int getAtFrPosition(String id){
        // Linear search returning the index of the first atFriends entry with an equal id, or -1
        // when there is none. The id argument must not be null, since equals is called on it.
        int pos=-1;
        for(int i=0;i<atFriends.size();i++){
            if(id.equals(atFriends.get(i).id)){
                pos=i;
                break;
            }
        }
        return  pos;
    }
    //根据id在更新的数据里查找
    final int getFrPosition(ArrayList<Friend> friends1,String id){
        // Same search as getAtFrPosition but over the given list; used to match saved selections
        // against freshly loaded friends.
        int pos=-1;
        for(int i=0;i<friends1.size();i++){
            if(id.equals(friends1.get(i).id)){
                pos=i;
                break;
            }
        }
        return  pos;
    }

    private void initOverlay() {
        // Floating letter bubble used by LetterListViewListener. It is added straight to the
        // WindowManager, so windowManager must be set first and the view must be removed again in
        // onDestroy.
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.overlay, null);
        int width=120;
        int height=120;
        // A 120 by 120 pixel window offset 100 on x, with a translucent background. It is neither
        // focusable nor touchable, so touches still reach the list underneath.
        WindowManager.LayoutParams para = new WindowManager.LayoutParams(width,height,
                100, 0,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
         windowManager.addView(overlay, para);
    }

    /**
     * 刷新列表，从网上获取数据
     */
    final void refresh(){
            // FindFriend is built once with this activity's handler, so handler must exist before
            // the first call. Results come back as ContactsHandler messages, not as a return
            // value.
            if (findFriend == null) {
            findFriend = new FindFriend(this, handler);
        }
            // Runs the request off the main thread while it fills the shared friends list; UI
            // updates happen later in the handler.
            new Thread() {
                @Override
                public void run() {
                    findFriend.getMyAttention(GlobalUserInfo.USERID, 0,200, friends);
                }
            }.start();
    }

    final void setAdapter() {
        // The first call creates the adapter, which also builds alphaIndexer and sections; later
        // calls only notify the existing adapter.
        if (adapter == null) {
            adapter = new ContactsListAdapter(this,
                    this, friends);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if(friends.size()>0){
            tv_none.setVisibility(View.GONE);
        }else {
            tv_none.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 排序
     */
    final void sortFriends(ArrayList<Friend> list) {
        // Orders friends by initial only, comparing the first byte of each getAlpha key: "#" (35)
        // comes before "A" (65) through "Z" (90). Collections.sort is stable, so friends sharing
        // an initial keep their relative order.
        Collections.sort(list, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                String s1 = lhs.userName;
                String s2 = rhs.userName;
                String py1 = getAlpha(PinyinUtil.getFirstSpell(s1));
                String py2 = getAlpha(PinyinUtil.getFirstSpell(s2));
                return getAsc(py1) - getAsc(py2);
            }
        });
    }

    /**
     * Returns the first byte of the string in the platform default charset; for the one-character
     * keys from getAlpha this is the ASCII code. An empty string would throw
     * ArrayIndexOutOfBoundsException.
     */
    public int getAsc(String str) {
        byte[] chars = str.getBytes();
        return chars[0];
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                super.onBackPressed();
                break;
            // Confirm passes atFriends back as the result data with RESULT_OK. The intent is only
            // handed to setResult, so its target class starts nothing.
            case R.id.iv_ok:
                Intent intent=new Intent(ContactsActivity.this,SendDynamicActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("atFriends",atFriends);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contacts);
        // Created before refresh is called below, since refresh hands it to FindFriend.
        handler = new ContactsHandler(this);
        // The friend DAO exists only for a non-blank user ID and is recreated when it belongs to a
        // different user. ContactsHandler reads local friends from it.
        if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
            if (dao == null
                    || !GlobalUserInfo.USERID.equals(dao
                    .getName())) {
                dao = new FriendDao(this, GlobalUserInfo.USERID);
            }
        }
        // Selections are first restored from saved state. Without saved state, a non-null
        // "atFriends" extra from the intent supplies them.
        if(savedInstanceState!=null) {
            atFriends = (ArrayList<Friend>) savedInstanceState.getSerializable("atFriends");
        }
        Bundle bundle=getIntent().getExtras();
        ArrayList<Friend> atFriends1= (ArrayList<Friend>) bundle.getSerializable("atFriends");
        if(savedInstanceState==null && atFriends1!=null){
            atFriends=atFriends1;
        }
        bar = (ProgressBar) findViewById(R.id.bar);
        iv_ok = (ImageView) findViewById(R.id.iv_ok);
        iv_ok.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.tv_none);
        tv_none.setText("暂无关注的好友");
        TextView titile= (TextView) findViewById(R.id.title);
        titile.setText("@给谁看");
        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.list_view);
        letterListView = (MyLetterListView) findViewById(R.id.my_list_view);
        letterListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());

        alphaIndexer = new HashMap();

        // The overlay is added only after windowManager has been obtained above. The progress bar
        // stays visible until ContactsHandler hides it.
        initOverlay();
        bar.setVisibility(View.VISIBLE);
        refresh();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WtLog.i(TAG, "条目被点击了");
                CheckBox cb_at= (CheckBox) view.findViewById(R.id.cb_at);
                // Toggles the clicked friend. Deselecting removes its id from atFriends, and
                // selecting adds it only if that id is not there yet, so no id is held twice. The
                // row's checkbox then mirrors the flag directly.
                if(friends!=null) {
                    Friend selectFriend = friends.get(position);
                    if (selectFriend.isAtSelect) {
                        selectFriend.isAtSelect = false;
                        int pos = getAtFrPosition(selectFriend.id);
                        if (pos != -1) {
                            atFriends.remove(pos);
                        }

                    } else {
                        //没有选中，要判断是否已经添加了
                        selectFriend.isAtSelect = true;
                        int pos = getAtFrPosition(selectFriend.id);
                        if (pos == -1) {
                            atFriends.add(selectFriend);
                        }
                    }
                    cb_at.setChecked(selectFriend.isAtSelect);
                }
            }
        });
    }



    @Override
    protected void onDestroy() {
        // Removes the overlay added by initOverlay so the window does not outlive the activity.
        if (windowManager != null) {
            windowManager.removeView(overlay);
        }
        super.onDestroy();
    }

    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onTouchingLetterChanged(final String s, float y1,
                                            float y2) {
            // Only letters that start a group are in alphaIndexer; any other letter is ignored.
            // position is the first row of that group, so sections[position] holds the letter. For
            // example, touching "B" with alphaIndexer {A=0, B=2} selects row 2 and shows "B".
            if (alphaIndexer.get(s) != null) {
                int position = (Integer) alphaIndexer.get(s);
                listview.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTouchingLetterEnd() {
            // Hides the bubble when the finger leaves the letter bar.
            overlay.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and restored at the start of onCreate, ahead of the intent extra.
        outState.putSerializable("atFriends",atFriends);
    }
}
