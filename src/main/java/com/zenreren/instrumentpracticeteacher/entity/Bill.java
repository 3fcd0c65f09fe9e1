/*
 * Serializable record with the same string fields as ApplyMonthInfo, except that user_name is
 * dropped and desc is added. No field is typed beyond String.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class Bill implements Serializable {
	private static final long serialVersionUID = 1252664074647862744L;
	
	public String trade_sn;
	public String user_id;
	public String user_id_flow;
	public String type;
	public String amount;
	public String detail;
	public String desc;
	public String time_updated;
	public String time_created;
	public String is_checkout;
	public String is_lock;
	public String is_success;
}
