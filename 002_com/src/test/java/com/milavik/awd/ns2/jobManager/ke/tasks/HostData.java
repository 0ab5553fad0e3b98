package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.TestServer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * Fixed-width records for the stand-in host's data files (layouts in the View classes of
 * com.milavik.awd.view.views) and a request helper that parses the answer, for the host task tests.
 */
public class HostData {
	/**
	 * Object ids in the tests are one of these create times followed by a type letter and 01, as
	 * in T1 + "F01".
	 */
	public static final String T1 = "2024-01-01-10.00.00.000001";
	public static final String T2 = "2024-01-01-10.00.00.000002";
	public static final String T3 = "2024-01-01-10.00.00.000003";

	/**
	 * Only lengthens: a longer s is returned unchanged and shifts every later field. pad("BA1",
	 * 10) gives "BA1" and seven spaces.
	 */
	public static String pad(String s, int len) {
		StringBuilder b = new StringBuilder(s);
		while (b.length() < len)
			b.append(' ');
		return b.toString();
	}

	/** the 93-byte object record of a work item: UNIT, WRKT, STAT, QUEU, PRTY ... AMTV */
	public static String work(String ba, String wt, String status, String queue, String suspended) {
		// The fields add up to 10+10+10+8+7+1+1+17 = 64 bytes, padded to 93.
		return pad(pad(ba, 10) + pad(wt, 10) + pad(status, 10) + pad(queue, 8) + "000000N" + suspended + "U"
				+ "00000000000000000", 93);
	}

	/** the 93-byte object record of a folder: CRST, CRUS, UNIT, FOLD */
	public static String folder(String ba, String folderType) {
		return pad(pad("WS1", 8) + pad("JDOE", 8) + pad(ba, 10) + folderType, 93);
	}

	/** the 93-byte object record of a source: CRST, CRUS, RCDA, OBJF ... OBJI, UNIT, OBJT, REVI, SECL */
	public static String source(String ba, String sourceType, String fileName) {
		// Not padded: 8+8+26+15+12+10+10+4 = 93 only while each value fits its width.
		return pad("WS1", 8) + pad("JDOE", 8) + T1 + "TP000000100002N" + pad(fileName, 12) + pad(ba, 10)
				+ pad(sourceType, 10) + "N000";
	}

	/** one 536-byte object: relation, key (create time, record type, node 01), record, lock, INX1 */
	public static String obj(String createTime, char type, String record, char relation, String lockedBy, String index1) {
		// 3+29+26+1+4+93+4+8+282+86 = 536 when the record is 93 bytes.
		return " " + relation + " " + pad("", 29) + createTime + type + "0101" + record + "YYYY" + pad(lockedBy, 8)
				+ pad("", 282) + pad(index1, 86);
	}

	/** one 85-byte LOB field record: update flag, sequence 001, name, value, length */
	public static String lob(String name, String value) {
		// 1+3+4+75+2 = 85 bytes.
		return " 001" + pad(name, 4) + pad(value, 75) + "10";
	}

	public static Document ask(String xml) throws Exception {
		return DocumentHelper.parseText(TestServer.send(xml));
	}

	/** the trimmed text at the path, or null when there is no such node */
	public static String at(Document answer, String xpath) {
		Node n = answer.selectSingleNode(xpath);
		return n == null ? null : n.getText().trim();
	}
}
