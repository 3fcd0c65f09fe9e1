package com.zenreren.instrumentpracticeteacher.entity;

/**
 * Coordinates and time arrive as strings, for example "897", and must be parsed before drawing or
 * comparison.
 */
public class ErrorCheckElement {
	/*"mp3": "NOTE_DO0.mp3", "start_y": "1631", "start_x": "897", "end_x": "897", "off_y": "1683", "error": "想法", "end_y": "1683", "time": "1", "error_type": "-1", "off_x": "897"*/
	public String mp3;
	public String start_x;
	public String start_y;
	public String end_x;
	public String end_y;
	public String off_x;
	public String off_y;
	public String time;
	public String error;
	public String error_type;
}
