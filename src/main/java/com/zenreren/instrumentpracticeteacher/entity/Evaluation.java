/*
 * Plain holder for one comment: its text and the commenting user's name and head icon, each a
 * String set and read through bean accessors that do no checks, so any of them may be null.
 */
package com.zenreren.instrumentpracticeteacher.entity;

/**
 * One comment on a square work (/task/get-comment-list).
 */
public class Evaluation {
	private String content;
	private String user_name;
	private String user_head_icon;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_head_icon() {
		return user_head_icon;
	}

	public void setUser_head_icon(String user_head_icon) {
		this.user_head_icon = user_head_icon;
	}
}
