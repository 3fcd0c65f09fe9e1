/*
 * Writes a string to a file and reads one back, both as UTF-8; each stream is closed in finally
 * even when writing or reading throws.
 */
package com.zenreren.instrumentpracticeteacher.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole text files in UTF-8.
 */
public class FileUtils {

	public static void writeTextFile(File file, String text) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String readTextFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// Bytes are decoded only once the whole file is read, so a multi-byte character split
			// across two 8192-byte reads stays intact.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
