/*
 * Holds one homework submission as private fields, each with a plain getter and setter and no
 * logic or validation. Most field names match the keys of the sample object above, with their
 * underscores kept. The remaining fields carry names, icons, status text and a photo list. Ids,
 * counts and scores are kept as text, so callers parse them and must allow for null: comment and
 * done_time are null in the sample.
 */
package com.zenreren.instrumentpracticeteacher.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable without a declared serialVersionUID, so Java derives one from the class shape.
 * Adding, removing or retyping a field changes it, and copies written before that no longer
 * deserialize.
 */
public class CheckWork implements Serializable {


	/**
	     "id": "4",
    "book_id": "275_909058_203327",
    "courses_id": "0",
    "status": "1",成功和失败
    "status_bit": "11",
    "music_score": "0",
    "star": "0",
    "add_time": "1405306687",
    "uid": "1000",
    "reply_id": "0",
    "error_num": "0",
    "comment": null,
    "ignore_time": "0",
    "instrument_type": "1",
    "modify_time": "0",是否修改作业
    "fromTeacher": "0",
    "purchaseType": "0" ,
    "done_time": null
     */
	private String teacher_peipei;
	/**
	 * A boxed Boolean, unlike the other fields. It is null until set, and unboxing it in a
	 * condition then throws NullPointerException.
	 */
	private Boolean is_in_square;
	/**
	 * purchased and work_status are separate from purchaseType and status, and each holds its own
	 * value.
	 */
	private String purchased;
	private String work_status;
	private String purchaseType;
	/**
	 * note_name, student_name, course_name, head_icon, thead_icon and mp3 are not keys in the
	 * sample object, and they stay null until a setter is called.
	 */
	private String note_name;
	
	private String student_name;
	private String course_name;
	private String head_icon;
	private String thead_icon;
	private String mp3;
	
	/**
	 * id down to done_time follow the sample's keys in the same order, except that purchaseType is
	 * declared further up.
	 */
	private String id;
	private String book_id;
	private String courses_id;
	private String status;
	/**
	 * A separate string from status. In the sample, status_bit is "11" while status is "1".
	 */
	private String status_bit;
	private String music_score;
	private String star;
	/**
	 * Kept as the raw text from the source, for example "1405306687" in the sample. Convert it
	 * before comparing or formatting.
	 */
	private String add_time;
	private String uid;
	private String reply_id;
	private String error_num;
	/**
	 * May be null, as in the sample.
	 */
	private String comment;
	private String ignore_time;
	private String instrument_type;
	private String modify_time;
	private String fromTeacher;
	private String done_time;
	/**
	 * time_updated through zan_times are not in the sample object, and like the other fields they
	 * stay null until set.
	 */
	private String time_updated;
	private String is_thanks;
	private String view_times;
	private String comment_times;
	private String vcomment;
	private String visit_time;
	private String time_claimed;
	private String ptype;
	private String is_correct_public;
	private String zan_times;
	private String teacher_name; //处理中的老师名字
	/**
	 * The only field with a collection type. It is null, not an empty list, until
	 * setPhoto_arr_origin is called.
	 */
	private ArrayList<ImageUrl> photo_arr_origin;
	
	
	
	/**
	 * Each accessor below reads or writes exactly one field with no checks or conversion, so nulls
	 * and any text pass straight through.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBook_id() {
		return book_id;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
	public String getCourses_id() {
		return courses_id;
	}
	public void setCourses_id(String courses_id) {
		this.courses_id = courses_id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus_bit() {
		return status_bit;
	}
	public void setStatus_bit(String status_bit) {
		this.status_bit = status_bit;
	}
	public String getMusic_score() {
		return music_score;
	}
	public void setMusic_score(String music_score) {
		this.music_score = music_score;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getReply_id() {
		return reply_id;
	}
	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}
	public String getError_num() {
		return error_num;
	}
	public void setError_num(String error_num) {
		this.error_num = error_num;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getIgnore_time() {
		return ignore_time;
	}
	public void setIgnore_time(String ignore_time) {
		this.ignore_time = ignore_time;
	}
	public String getInstrument_type() {
		return instrument_type;
	}
	public void setInstrument_type(String instrument_type) {
		this.instrument_type = instrument_type;
	}
	public String getModify_time() {
		return modify_time;
	}
	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}
	public String getFromTeacher() {
		return fromTeacher;
	}
	public void setFromTeacher(String fromTeacher) {
		this.fromTeacher = fromTeacher;
	}
	public String getPurchaseType() {
		return purchaseType;
	}
	public void setPurchaseType(String purchaseType) {
		this.purchaseType = purchaseType;
	}
	public String getDone_time() {
		return done_time;
	}
	public void setDone_time(String done_time) {
		this.done_time = done_time;
	}
	public String getVisit_time() {
		return visit_time;
	}
	public void setVisit_time(String visit_time) {
		this.visit_time = visit_time;
	}
	public String getVcomment() {
		return vcomment;
	}
	public void setVcomment(String vcomment) {
		this.vcomment = vcomment;
	}
	public String getTime_claimed() {
		return time_claimed;
	}
	public void setTime_claimed(String time_claimed) {
		this.time_claimed = time_claimed;
	}
	public String getView_times() {
		return view_times;
	}
	public void setView_times(String view_times) {
		this.view_times = view_times;
	}
	public String getZan_times() {
		return zan_times;
	}
	public void setZan_times(String zan_times) {
		this.zan_times = zan_times;
	}
	public String getComment_times() {
		return comment_times;
	}
	public void setComment_times(String comment_times) {
		this.comment_times = comment_times;
	}
	public String getIs_correct_public() {
		return is_correct_public;
	}
	public void setIs_correct_public(String is_correct_public) {
		this.is_correct_public = is_correct_public;
	}
	public String getTime_updated() {
		return time_updated;
	}
	public void setTime_updated(String time_updated) {
		this.time_updated = time_updated;
	}
	public String getPtype() {
		return ptype;
	}
	public void setPtype(String ptype) {
		this.ptype = ptype;
	}
	
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	public String getStudent_name() {
		return student_name;
	}
	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}
	public String getHead_icon() {
		return head_icon;
	}
	public void setHead_icon(String head_icon) {
		this.head_icon = head_icon;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	/**
	 * Returns the boxed value, which may be null. Boolean.TRUE.equals on the result avoids
	 * unboxing a null.
	 */
	public Boolean getIs_in_square() {
		return is_in_square;
	}
	public void setIs_in_square(Boolean is_in_square) {
		this.is_in_square = is_in_square;
	}
	public String getWork_status() {
		return work_status;
	}
	public void setWork_status(String work_status) {
		this.work_status = work_status;
	}
	public String getPurchased() {
		return purchased;
	}
	public void setPurchased(String purchased) {
		this.purchased = purchased;
	}
	public String getThead_icon() {
		return thead_icon;
	}
	public void setThead_icon(String thead_icon) {
		this.thead_icon = thead_icon;
	}
	public String getMp3() {
		return mp3;
	}
	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}
	public String getIs_thanks() {
		return is_thanks;
	}
	public void setIs_thanks(String is_thanks) {
		this.is_thanks = is_thanks;
	}
	public String getNote_name() {
		return note_name;
	}
	public void setNote_name(String note_name) {
		this.note_name = note_name;
	}
	public String getTeacher_peipei() {
		return teacher_peipei;
	}
	public void setTeacher_peipei(String teacher_peipei) {
		this.teacher_peipei = teacher_peipei;
	}
	/**
	 * Returns the stored list itself, so changes made through the returned reference alter this
	 * object.
	 */
	public ArrayList<ImageUrl> getPhoto_arr_origin() {
		return photo_arr_origin;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list show up
	 * here.
	 */
	public void setPhoto_arr_origin(ArrayList<ImageUrl> photo_arr_origin) {
		this.photo_arr_origin = photo_arr_origin;
	}
	
	
}
