/*
 * Serializable pair of an account name and an alipay value, both kept as text.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class AccoutInfo implements Serializable {
	private static final long serialVersionUID = 1252664074647862744L;
	public String name;
	public String alipay;
}
