package org.teldanix.bean;

import org.teldanix.bean.selftest.TestQuestion;

/**
 * A self-test question as TestsParser reads it: the same as a TestQuestion.
 */
public class AnsItem extends TestQuestion {
}
