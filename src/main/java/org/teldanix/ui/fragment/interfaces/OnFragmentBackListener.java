/*
 * Declares one no-argument callback, onBack, for receiving back events.
 */
package org.teldanix.ui.fragment.interfaces;

public interface OnFragmentBackListener {

    void onBack();
}
