package com.milavik.awd.ns2.hostManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milavik.awd.TestServer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The host connection as HostManager creates it from ns.xml's Host entry, here switched to the
 * EBCDIC form (Cp037 with a 2-byte length), against the stand-in AWD host.
 */
public class HostTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.hostEncoding = "Cp037";
		TestServer.hostPrefixLength = 2;
		TestServer.start("-P<PrependDataLength>4</PrependDataLength>=<PrependDataLength>2</PrependDataLength>"
				+ "<Encoding><class>com.milavik.awd.ns2.hostManager.JavaEncoding</class><encodingName>Cp037</encodingName></Encoding>");
	}

	private static wbDataset user(String userID, String password) {
		wbDataset data = new wbDataset("AWD");
		data.setChildText("CountryCode", "001");
		data.setChildText("userID", userID);
		data.setChildText("password", password);
		return data;
	}

	@Test
	public void aUserLogsOnAndOff() throws Exception {
		iConnection connection = Core.comms.getConnection("AWD", "JSMITH");
		wbDataset data = user("JSMITH", "secret");
		// The same dataset is both the input and the output, so the answer's fields land beside
		// the request's and CountryCode stays 001.
		ViewHelpers.sendView("ViewACBL0035", connection, data, data, "HostTest", Core.trace);
		assertEquals("JSMITH", data.getChildText("lastName"));
		assertEquals("001", data.getChildText("CountryCode"));
		assertTrue(data.xmlDoc(false), data.xmlDoc(false).contains("<option id=\"CRNODE\">"));
		ViewHelpers.sendView("ViewACBL0036", connection, data, data, "HostTest", Core.trace);
		// After logoff the dataset has no error child.
		assertEquals(null, data.childByName("error"));
	}

	@Test
	public void aBlankPasswordIsRefusedByTheHost() throws Exception {
		iConnection connection = Core.comms.getConnection("AWD", "JSMITH");
		wbDataset data = user("JSMITH", "");
		try {
			ViewHelpers.sendView("ViewACBL0035", connection, data, data, "HostTest", Core.trace);
			fail("a blank password logged on");
		} catch (awdError e) {
			// The host's refusal comes back as an awdError whose message contains the host code
			// 0000101.
			assertTrue(e.getMessage(), e.getMessage().contains("0000101"));
		}
	}
}
