package com.milavik.awd.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FilenameFilter;

/**
 * This class executes on each line of each files in a tree.
 */
public class FileWalker {
	public interface iLineWalker {
		// return true to process this file, false to skip it
		boolean startFile(File file);

		// return false when done processing this file
		boolean nextLine(File file, String line);

		// called after processing the file
		void endFile(File file);
	}

	/**
	 * Matches on the text after the first dot, lower-cased, so "txt", ".txt" and "*.TXT" all
	 * select names ending in ".txt".
	 */
	private static class extentionFilter implements FilenameFilter {
		private String ext;

		public extentionFilter(String ext) {
			int idx = ext.indexOf('.');

			if (idx == -1)
				this.ext = new StringBuffer(".").append(ext.toLowerCase()).toString();
			else
				this.ext = ext.substring(idx).toLowerCase();
		}

		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith(ext);
		}
	}

	/**
	 * Reads line by line until the end of the file or until the walker returns false; any failure
	 * is printed and not rethrown.
	 */
	public static void walkFile(File file, iLineWalker walker) {
		try {
			FileReader inReader = new FileReader(file);
			BufferedReader in = new BufferedReader(inReader);

			String line;
			while ((line = in.readLine()) != null)
				if (!walker.nextLine(file, line))
					break;

			inReader.close();
		}
		catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Files in this directory are handled before its subdirectories, so the walk is depth-first
	 * with parents first.
	 */
	static void walkDir(File root, FilenameFilter filter, iLineWalker walker, boolean walkChildren) {

		// for every file
		File[] files = root.listFiles(filter);
		for (int i = 0; files != null && i < files.length; i++) {
			// start file, if indicated
			if (walker.startFile(files[i])) {
				// process file
				walkFile(files[i], walker);
				// endFile runs only for files that startFile accepted, even when reading failed.
				walker.endFile(files[i]);
			}
		}

		if (walkChildren) {
			// for every sub-directory
			File[] dirs = root.listFiles(new FileFilter() {
				public boolean accept(File dir) {
					return dir.isDirectory();
				}
			});

			for (int i = 0; dirs != null && i < dirs.length; i++)
				walkDir(dirs[i], filter, walker, true);
		}
	}

	/**
	 * Does nothing when the start path is not a directory.
	 */
	public static void walk(iLineWalker walker, String startDirectory, String ext, boolean walkChildren) {
		File root = new File(startDirectory);
		extentionFilter filter = new extentionFilter(ext);

		if (root.isDirectory())
			walkDir(root, filter, walker, walkChildren);
	}
}
