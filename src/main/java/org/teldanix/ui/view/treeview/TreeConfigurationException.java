/*
 * Unchecked exception that carries only a detail message, so callers need no throws clause.
 */
package org.teldanix.ui.view.treeview;

public class TreeConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TreeConfigurationException(String detailMessage) {
        super(detailMessage);
    }
}
