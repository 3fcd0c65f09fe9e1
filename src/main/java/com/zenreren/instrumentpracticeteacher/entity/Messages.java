/*
 * Serializable message with from_uid, session_id, content, creation time and an is_read flag, all
 * held as text.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

public class Messages implements Serializable {
	private static final long serialVersionUID = 1252664074647862744L;
	
	public String head_icon;
	public String from_uid;
	public String session_id;
	public String time_created;
	public String content;
	public String id;
	public String is_read;
}
