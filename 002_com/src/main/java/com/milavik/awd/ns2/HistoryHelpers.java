package com.milavik.awd.ns2;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class HistoryHelpers {

	/**
	 * With formatComment set, strips carriage returns and wraps the text to 78-column lines.
	 * Either way, it sends the text as 234-character manualComment chunks in one request. Example:
	 * 500 chars become chunks of 234, 234 and 32. Exactly 468 chars become two chunks; the next
	 * pass gets len 0 and stops. An empty comment adds no chunks, but the view is still sent.
	 */
	public static void addComment(iConnection connection, String objKey, String userID,
	String comm, boolean formatComment, TraceFlag trace) throws awdError {
		String comment = null;
		if (formatComment) {
			StringBuffer tempComment = new StringBuffer();
			for (int i = 0 ; i < comm.length(); i++) {
				if (!comm.substring(i, i+1).equalsIgnoreCase("\r"))
					tempComment.append(comm.substring(i, i+1));
			}
			comment = tempComment.toString();

			// Wrap the comment into fixed-width lines
			StringBuffer newComment = new StringBuffer();
			BuildCommentData(comment,newComment);
			comment = newComment.toString();
		} else {
			comment = comm;
		}

		// The comment is sent regardless of length
		wbDataset request = new wbDataset("request");
		wbDataset history = request.newChild("history");

		stdFields.ObjectKey.set(request, objKey);
		stdFields.UserID.set(request, userID);
		stdFields.CommentCode.set(request, "M");
		stdFields.StickyFlag.set(request, "N");

		int idx = 0;
		int len = 234;
		int commentLen = comment.length();

		// Break the comment into chunks so we can shove it down into AWD
		while (len == 234) {
			if (commentLen - idx < 234) {
				len = commentLen - idx;

				if (len == 0)
					break;
			}

			String text = comment.substring(idx, idx + len);
			wbDataset manualComment = history.newChild("manualComment");
			stdFields.CommentText.set(manualComment, text);
			stdFields.CommentLength.set(manualComment, String.valueOf(len));
			idx += len;
		}	// end while for comment text

		ViewHelpers.sendView("ViewACBL0022", connection, request, request, "AWDAddComments", trace);
	}	// end addComment


	/**
	 * Always formats the text. Anything over 23400 characters (100 chunks of 234) goes out as
	 * several requests. Example: 50000 chars become requests of 23400, 23400 and 3200.
	 */
	public static void addComment(iConnection connection, String objKey, String userID,
	String comm, TraceFlag trace) throws awdError {
		StringBuffer tempComment = new StringBuffer();

		for (int i = 0 ; i < comm.length(); i++) {
			if (!comm.substring(i, i+1).equalsIgnoreCase("\r"))
				tempComment.append(comm.substring(i, i+1));
		}	// end for i
		String comment = tempComment.toString();

		// Wrap the comment into fixed-width lines
		StringBuffer newComment = new StringBuffer();
		BuildCommentData(comment,newComment);
		comment = newComment.toString();

		int len = comment.length();

		if (len > ((234 * 100)))	{
			for (int idx = 0; idx < len; idx += ((234 * 100))) {
				if (idx + ((234 * 100)) > len)
					addComment(connection, objKey, userID, comment.substring(idx), false, trace);
				else
					addComment(connection, objKey, userID, comment.substring(idx, idx + ((234 * 100))), false, trace);
			}
		} else {
			addComment(connection, objKey, userID, comment, false, trace);
		}	// end if length test
	}	// end addComment


	// Wraps the comment into 78-column lines, padding each line with spaces.
	private static void BuildCommentData(String strCommentIn , StringBuffer strCommentOut) {
		final int CR_END = 0;
		final int SPACE_END = 1;

		int iLineStartPos = 0;
		int iLineEndPos = 0;
		int iPreviousLineEnd = 0;

		int iBufferLength = strCommentIn.length();

		strCommentIn = strCommentIn.replace('\t', ' ');
		while (iLineEndPos < iBufferLength) {
			iLineStartPos = iLineEndPos;

			// If the previous cycle through the loop ended at a wrapped line boundary, skip the leading
			// spaces of the next line and start the copy at the first non-space character.
			if (iPreviousLineEnd == SPACE_END) {
				// This is to swallow any leading spaces
				while (iLineStartPos < iBufferLength && ' ' == strCommentIn.charAt(iLineStartPos)) {
					iLineStartPos++;
				}

				// Only spaces remain, so there is nothing left to add to the comment.
				if (iLineStartPos == iBufferLength) {
					return;
				}
			}

			// Not at the end yet. Do we have a line feed?
			int iNextCRLF = strCommentIn.indexOf("\n", iLineStartPos);

			// A newline exactly 78 or more characters away is handled as a wrap instead.
			if (iNextCRLF >= 0 && iNextCRLF - iLineStartPos < 78) {
				strCommentOut.append(strCommentIn.substring(iLineStartPos, iNextCRLF));

				String space = "";
				for (int i=0; i<(78 - (iNextCRLF - iLineStartPos)); i++)	space = space.concat(" ");
				strCommentOut.append(space);

				iLineEndPos = iNextCRLF + 1;
				iPreviousLineEnd = CR_END;
			} else {
				// Start by looking ahead on the maximum number of characters copied each time through the loop
				// - do we hit the end?
				iLineEndPos = Math.min(iLineStartPos + 78, iBufferLength);

				// Do we have to break the line into parts?
				if (iLineEndPos != iBufferLength) {
					int iSpace;
					// Look for the end of the last word.
					if ((iSpace = strCommentIn.lastIndexOf(' ', iLineEndPos-1)) != -1 && iSpace > iLineStartPos) {
						// If we found a space within range....
						strCommentOut.append(strCommentIn.substring(iLineStartPos, iSpace+1));

						String space = "";
						for (int i=0; i<(iLineEndPos-iSpace-1); i++)	space = space.concat(" ");
						strCommentOut.append(space);

						iLineEndPos = iSpace+1;			// +1 so we swallow the space between lines.
					} else {
						// If we could not find a space within range....
						strCommentOut.append(strCommentIn.substring(iLineStartPos, iLineEndPos));
					}	// end else - iSpace
				} else {
					strCommentOut.append(strCommentIn.substring(iLineStartPos, iLineEndPos));
				}	// end else - != iBufferLength

				iPreviousLineEnd = SPACE_END;
			}	// end else - (iNextCRLF >= 0 && iNextCRLF - iLineStartPos < 78)
		}	// end while...(iLineEndPos < iBufferLength)
	}	// end HistoryHelpers...BuildCommentData

}	// end HistoryHelpers
