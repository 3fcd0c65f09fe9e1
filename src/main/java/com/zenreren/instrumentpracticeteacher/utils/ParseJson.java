/*
 * Turns the server's JSON into the app's entity objects with org.json's opt methods, so a missing
 * field gives an empty string, or null where a null fallback is passed, instead of an exception.
 * isCommonJson and getErrorInfo read the success flag and error code of any answer. The other
 * methods each read one shape of data into a new object.
 */
package com.zenreren.instrumentpracticeteacher.utils;

import android.content.Context;

import com.zenreren.instrumentpracticeteacher.entity.CheckErrorReaponse;
import com.zenreren.instrumentpracticeteacher.entity.CorrectInfo;
import com.zenreren.instrumentpracticeteacher.entity.ErrorCheckElement;
import com.zenreren.instrumentpracticeteacher.entity.GetPathRequest;
import com.zenreren.instrumentpracticeteacher.entity.PageCheckError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's org.json answers: the envelope, upload paths, a stored correction and its marks.
 */
public class ParseJson {
	public ParseJson(Context context) {
	}

	/**
	 * @return true when the answer reports success (error == 1)
	 */
	public boolean isCommonJson(JSONObject json) {
		// The flag is read as text, so both the number 1 and the string "1" count as success; a
		// null answer is a failure.
		return json != null && "1".equals(json.optString("error"));
	}

	/**
	 * @return the errno of a failed answer, or null
	 */
	public String getErrorInfo(JSONObject json) {
		// With the null fallback, a missing errno gives null rather than an empty string.
		return json == null ? null : json.optString("errno", null);
	}

	/**
	 * @return the upload token, key prefix and file names of /service/get-upload-token's data
	 */
	public GetPathRequest getPathRequestFromJson(JSONObject json) {
		// json itself must not be null; when data is absent or not an object, the result is null.
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return null;
		}
		GetPathRequest request = new GetPathRequest();
		request.token = data.optString("token");
		request.file_exten = data.optString("file_exten");
		request.type = data.optString("type");
		request.path = data.optString("path");
		JSONArray names = data.optJSONArray("file_name_list");
		// file_name_list stays unset when the array is absent, and keeps the server's order
		// otherwise.
		if (names != null) {
			request.file_name_list = new String[names.length()];
			for (int i = 0; i < names.length(); i++) {
				request.file_name_list[i] = names.optString(i);
			}
		}
		return request;
	}

	/**
	 * @return the correction stored with a corrected work (data.correct_info of /task/work-detail), or null
	 */
	public CorrectInfo getCorrectInfoFromJson(JSONObject json) {
		JSONObject data = json.optJSONObject("data");
		// A missing data or a missing correct_info both give null.
		JSONObject info = data == null ? null : data.optJSONObject("correct_info");
		if (info == null) {
			return null;
		}
		CorrectInfo correctInfo = new CorrectInfo();
		correctInfo.id = info.optString("id");
		correctInfo.teacher_id = info.optString("teacher_id");
		correctInfo.task_id = info.optString("task_id");
		correctInfo.time_created = info.optString("time_created");
		correctInfo.correct_result = info.optString("correct_result");
		return correctInfo;
	}

	/**
	 * Reads decoded marks {"width", "height", "page0": [marks], "page1": ...} for pages 0 to pageSize - 1.
	 */
	public CheckErrorReaponse getPageCheckFromJson(JSONObject json, int pageSize) {
		CheckErrorReaponse response = new CheckErrorReaponse();
		response.width = json.optString("width");
		response.height = json.optString("height");
		response.pageList = new ArrayList<PageCheckError>();
		// Only keys page0 to page(pageSize-1) are read; with pageSize 3, page3 is ignored even if
		// it is present.
		for (int i = 0; i < pageSize; i++) {
			JSONArray marks = json.optJSONArray("page" + i);
			// Pages without an array are skipped, so a pageList index and its position can differ:
			// if only page1 exists, pageList.get(0).position is 1.
			if (marks == null) {
				continue;
			}
			PageCheckError page = new PageCheckError();
			page.position = i;
			// Every page carries the sheet-wide width and height.
			page.width = response.width;
			page.height = response.height;
			page.errorList = new ArrayList<ErrorCheckElement>();
			for (int j = 0; j < marks.length(); j++) {
				JSONObject mark = marks.optJSONObject(j);
				if (mark == null) {
					continue;
				}
				ErrorCheckElement element = new ErrorCheckElement();
				// mp3 is null when absent, unlike the other fields, which become empty strings.
				element.mp3 = mark.optString("mp3", null);
				element.start_x = mark.optString("start_x");
				element.start_y = mark.optString("start_y");
				element.end_x = mark.optString("end_x");
				element.end_y = mark.optString("end_y");
				element.off_x = mark.optString("off_x");
				element.off_y = mark.optString("off_y");
				element.time = mark.optString("time");
				element.error = mark.optString("error");
				element.error_type = mark.optString("error_type");
				page.errorList.add(element);
			}
			response.pageList.add(page);
		}
		return response;
	}
}
