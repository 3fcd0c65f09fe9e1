/*
 * Serializable comment with text, url, an int time, and a star score that starts at 0.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class Comment implements Serializable {
	public String text;
	public String url;
	public int time;
	public int star = 0;
}
