package com.ellaro.tools;

import java.io.File;

public class FileUtil {

	/**
	 * Creates the directory and its parents. True when the directory exists afterwards.
	 */
	public static boolean createDir(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Deletes the file. False for a null path or a file that could not be deleted.
	 */
	public static boolean removeFile(String path) {
		if (path == null) {
			return false;
		}
		return new File(path).delete();
	}
}
