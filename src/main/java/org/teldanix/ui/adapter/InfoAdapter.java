/*
 * Drives a tree-shaped side menu in which each node is an InfoItem. Parent nodes expand and
 * collapse through the base class, and a tap on a leaf opens its content in the host
 * LeftAndRightActivity. Two fields hold the state the rows are drawn from: id is the highlighted
 * item and group is the top-level item whose arrow is drawn open. handleItemClick updates both
 * before the base class or getManager().refresh() redraws the rows, and updateView reads them for
 * each row it draws.
 */
package org.teldanix.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import org.teldanix.constant.GlobalURL;
import org.teldanix.ui.activity.LeftAndRightActivity;
import org.teldanix.ui.fragment.NewTrendsFragment;
import org.teldanix.ui.fragment.WebFragment;
import org.teldanix.ui.view.treeview.AbstractTreeViewAdapter;
import org.teldanix.ui.view.treeview.TreeNodeInfo;
import org.teldanix.ui.view.treeview.TreeStateManager;

public class InfoAdapter extends AbstractTreeViewAdapter
{

    private static final String TAG = "InfoAdapter";

    /**
     * Currently selected item; updateView highlights the row equal to it.
     */
    private InfoItem id;
    /**
     * Top-level item that was last tapped; only its arrow is drawn open.
     */
    private InfoItem group;

    public InfoAdapter(Activity activity, TreeStateManager treeStateManager,int numLevels)
    {
        super(activity, treeStateManager, numLevels);
        // If node 0 has children it becomes the group and node 1 the selection; otherwise node 0
        // is selected. Any exception, such as from an empty tree, is swallowed and leaves both
        // fields null.
        try{
            if(this.getTreeNodeInfo(0).isWithChildren()){
                group = (InfoItem)getTreeId(0);
                id = (InfoItem)getTreeId(1);
            }else{
                id = (InfoItem)getTreeId(0);
            }
        }catch(Exception e){

        }
    }

    private void handleOpenItem(InfoItem infoItem)
    {
        int chnlId = infoItem.getChnlId();
        String type = infoItem.getType();
        String title = infoItem.getTitle();
        String picurl = infoItem.imgUrl;
        // Type "single" opens the item's url in a WebFragment; any other type, including null,
        // opens the article list for the item's channel id.
        if(type!=null&&type.equals("single")){
            switchFragment(WebFragment.newInstance(infoItem.title, infoItem.url));
        }else{
            switchFragment(NewTrendsFragment.newInstance(title, GlobalURL.ARTICLE_LIST_URL, String.valueOf(chnlId),picurl));
        }

    }

    private void switchFragment(Fragment fragment){
        // Does nothing unless the adapter's activity is a LeftAndRightActivity.
        if (getActivity() == null
            || !(getActivity() instanceof LeftAndRightActivity)) {
            return;
        }

        LeftAndRightActivity ra = (LeftAndRightActivity) getActivity();
        ra.switchContent(fragment);
    }


    @Override
    public long getItemId(int infoItem)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getNewChildView(TreeNodeInfo treeNodeInfo)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.tree_item, null);
        return updateView(view, treeNodeInfo);
    }

    @Override
    public void handleItemClick(View view, Object object)
    {
        InfoItem infoItem = (InfoItem)object;

        TreeNodeInfo treeNodeInfo = getManager().getNodeInfo(infoItem);
        // A parent node is selected and then toggled by the base class; a level 0 parent also
        // becomes the open group.
        if (treeNodeInfo.isWithChildren()) {

            if(treeNodeInfo.getLevel()==0){
                group = infoItem;
            }
            id = infoItem;
            super.handleItemClick(view, object);
        } else {
            id = infoItem;
            handleOpenItem(infoItem);
            // Refreshing redraws the rows so the new selection highlight appears.
            getManager().refresh();
        }
    }
    @Override
    public View updateView(View view, TreeNodeInfo treeNodeInfo) {
        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView image = (ImageView) view.findViewById(R.id.iv_arr);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_menu_item);

        InfoItem infoItem = (InfoItem) treeNodeInfo.getId();
        if (infoItem.equals(id)) {
            textView.setTextColor(0xffffffff);
            ll.setBackgroundResource(R.drawable.menucurr_530_10);

        } else {
            textView.setTextColor(0xff4f4f4f);
            ll.setBackgroundResource(R.drawable.setting_click);
        }

        textView.setText(infoItem.getTitle());

        // An imgArrow of 0 means the item has no arrow.
        if(infoItem.getImgArrow()!=0){
            image.setVisibility(View.VISIBLE);
            if(treeNodeInfo.isExpanded()){
                // The open group shows its imgArrowClick icon, which is replaced by darkarr_down
                // when a child rather than the group itself is selected.
                if(infoItem.equals(group)){
                    image.setImageResource(infoItem.getImgArrowClick());
                    if(!infoItem.equals(id)){
                        image.setImageResource(R.drawable.darkarr_down_88_88);
                    }
                }else{
                    // Any other expanded top-level node is collapsed while it is drawn, so only
                    // the group stays open.
                    if(treeNodeInfo.getLevel()==0){
                        getManager().collapseChildren(infoItem);
                    }
                    image.setImageResource(infoItem.getImgArrow());
                }
            }else{
                image.setImageResource(infoItem.getImgArrow());
            }
        }else{
            image.setVisibility(View.GONE);
        }

        // A margin of 0 falls back to a 48-pixel left indent; setMargins takes pixels.
        if(infoItem.margin!=0){
            LinearLayout.LayoutParams p =
                (LinearLayout.LayoutParams) textView.getLayoutParams();
            p.setMargins(infoItem.margin, 0, 0, 0);
            textView.setLayoutParams(p);
        }else{
            LinearLayout.LayoutParams p =
                (LinearLayout.LayoutParams) textView.getLayoutParams();
            p.setMargins(48, 0, 0, 0);
            textView.setLayoutParams(p);
        }

        return view;
    }

}
