/*
 * Binds the sorted friend list to rows showing name, avatar and tick state, plus a letter header
 * and divider line on the first row of each initial. The constructor also writes the activity's
 * alphaIndexer and sections from the same list, so the list must already be sorted by initial when
 * the adapter is created. Both the index and getView find group starts by comparing each row's
 * getAlpha key with the previous row's key.
 */
package org.teldanix.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.HashMap;
import java.util.List;

import org.teldanix.bean.Friend;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.utils.PinyinUtil;

class ContactsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List list;
    final ContactsActivity contactsActivity;

    public ContactsListAdapter(ContactsActivity paramContacts, Context paramContext, List paramList) {
        super();
        contactsActivity=paramContacts;
        this.inflater = LayoutInflater.from(paramContext);
        this.list = paramList;
        // The index is rebuilt from scratch, and sections gets one slot per row so it can be
        // addressed by row position.
        contactsActivity.alphaIndexer=new HashMap();
        contactsActivity.sections=new String[paramList.size()];
        // Example: keys A, A, B give alphaIndexer {A=0, B=2} and sections ["A", null, "B"]. Row 0
        // is compared against " ", which getAlpha never returns, so the first row always starts a
        // group.
        for (int paramInt = 0; ; paramInt++) {
            if (paramInt >= paramList.size()) {
                return;
            }
            Friend contact = (Friend) paramList.get(paramInt);
            String str = contactsActivity.getAlpha(PinyinUtil.getFirstSpell(contact.userName));
            String previewStr;
            if (paramInt - 1 >= 0) {
                previewStr = contactsActivity.getAlpha(PinyinUtil.getFirstSpell(((Friend) paramList
                        .get(paramInt - 1)).userName));
            } else {
                previewStr = " ";

            }
            // Rows that continue the previous row's group get no index entry.
            if (previewStr.equals(str)) {
                continue;
            }
            String alpha = contactsActivity.getAlpha(PinyinUtil.getFirstSpell(contact.userName));
            contactsActivity.alphaIndexer.put(alpha, paramInt);
            contactsActivity.sections[paramInt] = alpha;
        }
    }

    @Override
    public int getCount() {

        return this.list.size();
    }

    @Override
    public Object getItem(int paramInt) {

        return this.list.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {

        // The row position doubles as the item id.
        return paramInt;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

        ContactsViewHolder viewHolder;
        // Standard view recycling: a row is inflated only when no recycled view is offered, and
        // its child views are cached in the tag.
        if (paramView == null) {
            paramView = this.inflater.inflate(R.layout.list_item, null);
            viewHolder = new ContactsViewHolder(this);
            viewHolder.alpha = ((TextView) paramView.findViewById(R.id.alpha));
            viewHolder.name = ((TextView) paramView.findViewById(R.id.name));
            viewHolder.cb_at = ((CheckBox) paramView.findViewById(R.id.cb_at));
            viewHolder.line = ((TextView) paramView.findViewById(R.id.line));
            viewHolder.imageView = ((SmartImageView) paramView.findViewById(R.id.imageView));
            paramView.setTag(viewHolder);
        } else {
            viewHolder = (ContactsViewHolder) paramView.getTag();
        }
        Friend Friend = (Friend) this.list.get(paramInt);
        // Every bound field is set on each call, so a recycled row carries nothing over from its
        // previous item. image1 is passed to setImageUrl alongside the friend's picture URL.
        viewHolder.cb_at.setChecked(Friend.isAtSelect);
        viewHolder.name.setText(Friend.userName);
        viewHolder.imageView.setImageUrl(Friend.userPic,  R.drawable.image1);

        String currentStr = contactsActivity.getAlpha(PinyinUtil.getFirstSpell(Friend.userName));
        String previewStr;
        if (paramInt - 1 >= 0) {
            previewStr = contactsActivity.getAlpha(PinyinUtil.getFirstSpell(((Friend) this.list
                    .get(paramInt - 1)).userName));

        } else {
            previewStr = " ";

        }
        // Same group-start test as the constructor: the header letter and line appear only on a
        // row whose key differs from the row above.
        if (!previewStr.equals(currentStr)) {
            viewHolder.alpha.setVisibility(View.VISIBLE);
            viewHolder.alpha.setText(currentStr);
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.alpha.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.GONE);
        }
        return paramView;
    }

}
