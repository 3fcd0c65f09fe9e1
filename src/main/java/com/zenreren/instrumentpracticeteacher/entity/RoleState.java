/*
 * Serializable role and status pair. status is an int because the sample sends it unquoted (10),
 * while role stays a quoted string.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class RoleState implements Serializable {
	private static final long serialVersionUID = 1252664074647862744L;
	/*
	 * {
		        "role": "1", 
		        "status": 10
		    }
	 */
	
	public String role;
	public int status;
	
	/**
	 * Prints both fields, for example RoleState [role=1, status=10].
	 */
	@Override
	public String toString() {
		return "RoleState [role=" + role + ", status=" + status + "]";
	}
}
