/*
 * Request holding token, file_exten, type, path and a file_name_list array.
 */
package com.zenreren.instrumentpracticeteacher.entity;

public class GetPathRequest {
	public String token;
	public String file_exten;
	public String type;
	public String path;
	public String[] file_name_list;
}
