/*
 * Serializable pair of homework counts, kept as strings.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class HomeWorkAllNum implements Serializable {
	private static final long serialVersionUID = 1252664074647862744L;
	/**
	 * The fields are public and also have accessors, and both routes reach the same field. Either
	 * way, counts must be parsed, for example "3" to 3.
	 */
	public String total_not_correct;
	public String total_corrected;
	public String getTotal_not_correct() {
		return total_not_correct;
	}
	public void setTotal_not_correct(String total_not_correct) {
		this.total_not_correct = total_not_correct;
	}
	public String getTotal_corrected() {
		return total_corrected;
	}
	public void setTotal_corrected(String total_corrected) {
		this.total_corrected = total_corrected;
	}
	
	
}
