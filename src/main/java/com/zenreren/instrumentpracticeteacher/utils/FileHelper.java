package com.zenreren.instrumentpracticeteacher.utils;

import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;

import java.io.File;

/**
 * Where the app keeps downloaded audio, recorded voice marks and the rendered pages it uploads.
 */
public class FileHelper {
	public static final String downloadVoicePath = TeacherConfig.DIR + File.separator + "voice";
	public static final String uploadBitmapPath = TeacherConfig.DIR + File.separator + "upload";
	private static final String recordPath = TeacherConfig.DIR + File.separator + "record";

	/**
	 * @return the folder for new recordings, created if missing, ending with a separator
	 */
	public static String getVoiceFilePath() {
		// The result of mkdirs is not checked here.
		File dir = new File(recordPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing separator lets callers append a file name directly, as in
		// getVoiceFilePath() + name.
		return recordPath + File.separator;
	}

	public static boolean isExist(String path) {
		// A null path counts as missing instead of throwing.
		return path != null && new File(path).exists();
	}
}
