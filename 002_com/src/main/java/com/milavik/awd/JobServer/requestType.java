/*
 * Integer codes 1 to 4 for the request kinds, with a membership check and the largest code.
 */
package com.milavik.awd.JobServer;

public class requestType {
	public static final int RunJob = 1;
	public static final int GetImage = 2;
	public static final int GetTextImage = 3;
	public static final int UploadSource = 4;

	/**
	 * True only for the four codes; 0, negatives and 5 or above give false.
	 */
	public static boolean isValid(int requestType) {
		switch(requestType) {
			case RunJob:
				return true;
			case GetImage:
				return true;
			case GetTextImage:
				return true;
			case UploadSource:
				return true;
			default:
				return false;
		}
	}

	public static int maxValidRequestType() {
		return UploadSource;
	}

}
