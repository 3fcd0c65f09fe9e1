/*
 * One correction result linking a teacher_id to a task_id, with its creation time and
 * correct_result text, all as strings.
 */
package com.zenreren.instrumentpracticeteacher.entity;

public class CorrectInfo {
	/*
	"id": "1", 
    "teacher_id": "1000", 
    "task_id": "1", 
    "correct_result": "bucuo"
    */
	public String id;
	public String teacher_id;
	public String task_id;
	public String time_created;
	public String correct_result;
}
