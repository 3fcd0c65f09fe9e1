/*
 * Homework record whose public string fields mirror the sample object above and are read and
 * written directly, without accessors. Unlike CheckWork it does not implement Serializable. It
 * adds book_instrument_type and leaves out the name, icon and photo fields.
 */
package com.zenreren.instrumentpracticeteacher.entity;

public class CheckHomework {
	
	/**
	 * "is_correct_public": "0", 
        "vcomment": null, 
        "time_updated": "0000-00-00 00:00:00", 
        "uid": "1010", 
        "id": "1", 
        "book_id": "94test", 
        "courses_id": "0", 
        "status_bit": "1", 
        "status": "0", 
        "music_score": "0", 
        "star": "0", 
        "comment": null, 
        "error_num": "0", 
        "reply_id": "0", 
        "instrument_type": "0", 
        "done_time": "0000-00-00 00:00:00", 
        "visit_time": "0000-00-00 00:00:00", 
        "time_claimed": "0000-00-00 00:00:00", 
        "view_times": "0", 
        "zan_times": "0", 
        "comment_times": "0", 
        "modify_time": "0000-00-00 00:00:00", 
        "ignore_time": "0000-00-00 00:00:00", 
        "ptype": "1", 
        "fromTeacher": "0", 
        "purchaseType": "0" 
        "book_instrument_type":"0"
	 */
	
	public String is_correct_public;
	/**
	 * vcomment and comment can be null, as the sample shows.
	 */
	public String vcomment;
	public String time_updated;
	public String uid;
	public String id;
	public String book_id;
	public String courses_id;
	public String status_bit;
	public String status;
	public String music_score;
	public String star;
	public String comment;
	public String error_num;
	/**
	 * add_time is not among the sample keys here, although CheckWork's sample does include it.
	 */
	public String add_time;
	public String reply_id;
	public String instrument_type;
	public String done_time;
	public String visit_time;
	public String time_claimed;
	public String view_times;
	public String zan_times;
	public String comment_times;
	public String modify_time;
	public String ignore_time;
	
	public String ptype;
	public String fromTeacher;
	public String purchaseType;
	public String book_instrument_type;
}
