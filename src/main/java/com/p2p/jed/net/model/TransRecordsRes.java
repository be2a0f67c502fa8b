/*
 * Response model adding a TransRecord list to BaseRes, held by reference and null until set.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.TransRecord;

import java.util.List;

public class TransRecordsRes extends BaseRes {

	private List<TransRecord> recordList;

	public List<TransRecord> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<TransRecord> recordList) {
		this.recordList = recordList;
	}

}
