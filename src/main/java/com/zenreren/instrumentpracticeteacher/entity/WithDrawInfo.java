/*
 * Serializable withdrawal summary holding per-count entries in list, monthly entries in
 * list_monthly, three amount totals, and the account name and alipay. In the sample, amount_total
 * "10.00" equals amount_once "4.00" plus amount_monthly "6.00".
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;
import java.util.List;

public class WithDrawInfo implements Serializable {
	private static final long serialVersionUID = 6776068082835690988L;
	/**
	 * 
	      "list": [
                {
                    "count": "1", 
                    "amount": "1.00", 
                     }
                ],
            "list_monthly": [
                {
                    "type": "30",
                    "amount": "1.00",
                    "time_updated": null,
                    "is_checkout": "0",
                    "is_lock": "0",
                    "is_success": "0"
                }
        "amount_total": "10.00", 
        "amount_once": "4.00", 
        "amount_monthly": "6.00"
	 */
	public List<ApplyTimesInfo> list;
	public List<ApplyMonthInfo> list_monthly;
	public String amount_total;
	public String amount_once;
	public String amount_monthly;
	public String name;
	public String alipay;
	/**
	 * Lists print through List.toString. ApplyTimesInfo and ApplyMonthInfo do not override
	 * toString, so each element shows as its class name and hash code.
	 */
	@Override
	public String toString() {
		return "WithDrawInfo [list=" + list + ", list_monthly=" + list_monthly
				+ ", amount_total=" + amount_total + ", amount_once="
				+ amount_once + ", amount_monthly=" + amount_monthly
				+ ", name=" + name + ", alipay=" + alipay + "]";
	}
}
