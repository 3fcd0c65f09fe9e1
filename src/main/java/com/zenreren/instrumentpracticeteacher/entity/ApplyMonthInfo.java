/*
 * Serializable monthly entry used in WithDrawInfo.list_monthly. Every value, amounts and flags
 * included, is a string, as in the sample above.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class ApplyMonthInfo implements Serializable {
	private static final long serialVersionUID = 394147021916610466L;
	/**
		"type": "30",
		"amount": "1.00",
		"time_updated": null,
		"is_checkout": "0",
		"is_lock": "0",
		"is_success": "0"
	 */
	public String trade_sn;
	/**
	 * time_updated may be null, as in the sample. The is_ flags arrive as text such as "0" and
	 * must be compared as strings.
	 */
	public String user_id;
	public String user_name;
	public String user_id_flow;
	public String type;
	public String amount;
	public String detail;
	public String time_updated;
	public String time_created;
	public String is_checkout;
	public String is_lock;
	public String is_success;
}
