/*
 * Errors for one page: an int position, width and height text, and the ErrorCheckElement entries
 * in errorList.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.util.List;

public class PageCheckError {
	public int position;
	public String width;
	public String height;
	
	public List<ErrorCheckElement> errorList;
}
