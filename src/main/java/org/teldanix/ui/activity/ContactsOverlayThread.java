/*
 * Hides ContactsActivity's letter overlay when run, so it can be posted to a Handler to clear the
 * bubble.
 */
package org.teldanix.ui.activity;

import android.view.View;

class ContactsOverlayThread implements Runnable {
        final ContactsActivity activity;
        private ContactsOverlayThread(ContactsActivity paramContacts) {
            activity=paramContacts;
        }

        @Override
        public void run() {
            activity.overlay.setVisibility(View.GONE);
        }
    }
