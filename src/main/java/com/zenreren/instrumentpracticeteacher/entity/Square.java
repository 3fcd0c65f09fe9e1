/*
 * Holds one work of the square list as twelve text fields, read and written through plain
 * accessors that never check their input. Counts stay as strings, so a caller parses them before
 * doing arithmetic. It is Serializable, so a work can be handed to another screen in an Intent
 * extra or Bundle.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;

/**
 * One work of the square list (/square/get-list); if_zan "1" means liked.
 */
public class Square implements Serializable {
	private String task_id;
	private String work_status;
	private String course_name;
	private String book_name;
	private String student_name;
	private String student_head_icon;
	private String if_zan;
	/**
	 * zan_times, view_times and comment_times are numbers as text, e.g. "12"; Integer.parseInt
	 * throws on null or an empty string, so check before parsing.
	 */
	private String zan_times;
	private String view_times;
	private String comment_times;
	private String star;
	private String comment;

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getWork_status() {
		return work_status;
	}

	public void setWork_status(String work_status) {
		this.work_status = work_status;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getBook_name() {
		return book_name;
	}

	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public String getStudent_head_icon() {
		return student_head_icon;
	}

	public void setStudent_head_icon(String student_head_icon) {
		this.student_head_icon = student_head_icon;
	}

	public String getIf_zan() {
		return if_zan;
	}

	/**
	 * Comparing with "1".equals(if_zan) makes null and any other value read as not liked without a
	 * separate null check.
	 */
	public void setIf_zan(String if_zan) {
		this.if_zan = if_zan;
	}

	public String getZan_times() {
		return zan_times;
	}

	public void setZan_times(String zan_times) {
		this.zan_times = zan_times;
	}

	public String getView_times() {
		return view_times;
	}

	public void setView_times(String view_times) {
		this.view_times = view_times;
	}

	public String getComment_times() {
		return comment_times;
	}

	public void setComment_times(String comment_times) {
		this.comment_times = comment_times;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
