/*
 * Serializable binding record with id, status, time and fromTeacher kept as strings.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class BindingHistory implements Serializable {
	private static final long serialVersionUID = 4219267749430005569L;
	
	/**
	 * {
		    "id": "6",
		    "tid": "1000",
		    "sid": "1011",
		    "status": "1",
		    "fromTeacher": "0"
		}
	 */

	public String id;
	/**
	 * tid, tname and thead_icon pair with sid, sname and shead_icon as two parallel sets. Only the
	 * two ids appear in the sample above.
	 */
	public String tid;
	public String tname;
	public String sname;
	public String sid;
	public String status;
	public String time;
	public String thead_icon;
	public String shead_icon;
	public String fromTeacher;
}
