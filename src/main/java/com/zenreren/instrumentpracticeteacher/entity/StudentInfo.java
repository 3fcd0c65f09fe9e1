/*
 * Serializable student record whose fields follow the sample above, with name and mobile added.
 * Prices and counters stay strings such as "1.11" and "30".
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

/*{
    "sid": "1013",
    "id": "17",
    "head_icon": null,
    "isreg": "0",
    "price_month": "0",
    "price": "1.11",
    "note_name": null,
    "time_monthly_left": "30",
    "is_in_monthly": "0",
    "type": [ "42" ]
    }*/
public class StudentInfo implements Serializable {
	private static final long serialVersionUID = 2443062279662164434L;

	public String sid;
	public String id;
	public String name;
	public String head_icon;
	public String mobile;
	public String price_month;
	public String price;
	public String note_name;
	public String time_monthly_left;
	public String is_in_monthly;
	/**
	 * An array because the sample sends type as a JSON list, for example ["42"].
	 */
	public String[] type;
	/**
	 * An int, so it reads 0 when never set.
	 */
	public int peipei;
}
