/*
 * Tracks one file for upload: token, local and remote paths, pages and type. isUploadSuccess
 * starts false until set.
 */
package com.zenreren.instrumentpracticeteacher.entity;

public class FileUploadModel {
	public String token;
	public String file_sd_path;
	public String file_url_path;
	public String pages;
	public int type;
	public String fileName;
	public boolean isUploadSuccess = false;
	public int pigai_id;
}
