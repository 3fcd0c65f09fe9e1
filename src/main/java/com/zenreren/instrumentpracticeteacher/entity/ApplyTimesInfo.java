/*
 * One count and amount pair from WithDrawInfo.list. Both stay strings, for example "1" and "1.00",
 * so callers parse them.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class ApplyTimesInfo implements Serializable {
	private static final long serialVersionUID = 394147021916610466L;
	/**
	 * 
			"count": "1", 
		    "amount": "1.00", 
	 */
	public String amount;
	public String count;
}
