/*
 * Holds a list of individual evaluations together with their aggregate summary; the list starts
 * empty rather than null, while the summary stays null until set.
 */
package org.teldanix.bean.evaluation;

import java.util.ArrayList;
import java.util.List;

public class EvaInfo {

	private List evaList = new ArrayList();
	
	private TotalEvauation totalEva;

	public List getEvaList() {
		return evaList;
	}

	public TotalEvauation getTotalEva() {
		return totalEva;
	}

	public void setEvaList(List evaList) {
		this.evaList = evaList;
	}

	public void setTotalEva(TotalEvauation totalEva) {
		this.totalEva = totalEva;
	}

	@Override
	public String toString() {
		return "EvaInfo{" + "totalEva=" + totalEva + ", evaList=" + evaList + "}";
	}

}
