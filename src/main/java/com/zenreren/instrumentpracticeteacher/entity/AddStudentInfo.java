/*
 * Serializable student entry holding name, isreg, head_icon and role, all as strings.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class AddStudentInfo implements Serializable {
	private static final long serialVersionUID = 1252664074647862744L;
	
	public String name;
	public String isreg;
	public String head_icon;
	public String role;
}
