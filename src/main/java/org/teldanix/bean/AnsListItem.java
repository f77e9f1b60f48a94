package org.teldanix.bean;

import org.teldanix.bean.selftest.TestItem;

/**
 * A self-test of the list: the same as a TestItem.
 */
public class AnsListItem extends TestItem {
}
