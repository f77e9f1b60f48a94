/*
 * Caches the child views of one contact row so that ContactsListAdapter.getView can rebind a
 * recycled row without looking them up again.
 */
package org.teldanix.ui.activity;

import android.widget.CheckBox;
import android.widget.TextView;

import org.teldanix.framwork.loopj.image.SmartImageView;

class ContactsViewHolder {
    final ContactsListAdapter listAdapter;
    TextView alpha;
    TextView name;
    TextView line;
    CheckBox cb_at;
    SmartImageView imageView;

    ContactsViewHolder(ContactsListAdapter paramContactsListAdapter) {
        listAdapter=paramContactsListAdapter;
    }

}
