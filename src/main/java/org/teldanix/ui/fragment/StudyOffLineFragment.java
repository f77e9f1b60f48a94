package org.teldanix.ui.fragment;

/**
 * 离线学习：没有网络时列出已下载到本机的课程。
 */
public class StudyOffLineFragment extends StudyFragment {

	public StudyOffLineFragment() {
		learnType = true;
		title = "离线学习";
	}
}
