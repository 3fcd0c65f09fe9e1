/*
 * Top-level error result: overall width and height as text, and one PageCheckError per page in
 * pageList.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.util.List;

public class CheckErrorReaponse {
	public String width;
	public String height;
	
	public List<PageCheckError> pageList;
}
