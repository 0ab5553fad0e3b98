/*
 * Runs the LOB field jobs over TCP and checks the answer text for fragments. Retrieval turns the
 * host's fixed-width field records into a fieldGroup of the object with the given id; without an
 * id it reports NOKEY. Prep compares the request's fields with the host's values to set an update
 * flag per field, takes sequence numbers from a name suffix, and joins group members under their
 * group name. Post does the reverse: it trims values, splits group values back into their member
 * fields, and puts them on the object.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LOB field jobs of ns.xml (AWDGetLOBPrep, AWDRetrieveLOB, AWDLOBFieldPrep, AWDLOBFieldPost)
 * over TCP, with the data dictionary the host gives the default user at the start.
 */
public class LOBFieldTasksTest {
	/**
	 * An object id shared by the tests; the jobs copy it unchanged to the object in the answer.
	 */
	private static final String KEY = "2024-01-02-10.11.12.123456C01";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void everyObjectGetsAFieldGroupMarkedForRetrieval() throws Exception {
		// Prep only marks every object's fieldGroup with retrieve="Y", so a later retrieval knows
		// what to fetch.
		String answer = TestServer.send("<DST><jobName>AWDGetLOBPrep</jobName><AWD><case id=\"" + KEY + "\"/></AWD></DST>");
		assertTrue(answer, answer.contains("<case id=\"" + KEY + "\"><fieldGroup retrieve=\"Y\"/></case>"));
	}

	@Test
	public void theFieldsOfTheObjectAreRetrievedIntoItsGroup() throws Exception {
		// The host answer is an empty first line, then one 82-column record: a 3-digit sequence, a
		// 4-character field name and the value.
		TestServer.viewData("ACBL0021", "", String.format("%-82s", "001POLNP0001"));
		String answer = TestServer.send("<DST><jobName>AWDRetrieveLOB</jobName><AWD>"
				+ "<transaction id=\"2024-01-02-10.11.12.123456T01\" retrieveLOBData=\"Y\"/></AWD></DST>");
		// The value keeps the record's trailing blanks, so the assertion stops after "P0001 ".
		assertTrue(answer, answer.contains("<transaction id=\"2024-01-02-10.11.12.123456T01\"><fieldGroup><field>"
				+ "<sequence>001</sequence><name>POLN</name><value>P0001 "));
	}

	@Test
	public void retrievalNeedsAnObjectKey() throws Exception {
		// A fieldGroup asking for retrieval on an object with no id gets the NOKEY error in the
		// group, and the job returns -1.
		String answer = TestServer.send("<DST><jobName>AWDRetrieveLOB</jobName><AWD><case><fieldGroup retrieve=\"Y\"/></case></AWD></DST>");
		assertTrue(answer, answer.contains("<fieldGroup><error><code>NOKEY</code>"));
		assertTrue(answer, answer.contains("<code>-1</code>"));
	}

	@Test
	public void prepMarksChangesAgainstTheHostAndJoinsGroupMembers() throws Exception {
		// The host holds POLN at sequence 001 with value P0001, which is what the request's P0009
		// is compared against.
		TestServer.viewData("ACBL0021", "", String.format("%-82s", "001POLNP0001"));
		String answer = TestServer.send("<DST><jobName>AWDLOBFieldPrep</jobName><AWD><case id=\"" + KEY + "\"><POLN>P0009</POLN>"
				+ "<AMNT_002>12</AMNT_002><fieldGroup><field><name>ADR1</name><value>HIGH STREET</value></field></fieldGroup></case></AWD></DST>");
		// POLN differs from the host value, so it gets update flag C, with the host's sequence
		// 001.
		assertTrue(answer, answer.contains("<field><name>POLN</name><value>P0009</value><sequence>001</sequence><updateFlag>C</updateFlag>"));
		// The suffix "_002" of AMNT_002 becomes sequence 002, the length 09 comes from the
		// dictionary, and flag A marks a field the host does not hold.
		assertTrue(answer, answer.contains("<field><name>AMNT</name><value>12</value><sequence>002</sequence><length>09</length><updateFlag>A</updateFlag>"));
		// ADR1 is sent as group ADDR, with the value padded to the dictionary's 30 columns.
		assertTrue(answer, answer.contains("<field><name>ADDR</name><value>HIGH STREET                   </value><sequence>001</sequence><length>30</length><updateFlag>A</updateFlag>"));
	}

	@Test
	public void prepRefusesAFieldTheDictionaryLacks() throws Exception {
		String answer = TestServer.send("<DST><jobName>AWDLOBFieldPrep</jobName><AWD><case><fieldGroup>"
				+ "<field><name>ZZZZ</name><value>1</value></field></fieldGroup></case></AWD></DST>");
		// A field name not in the dictionary stops prep with UNKNLOB, and the text names the
		// field.
		assertTrue(answer, answer.contains("<code>UNKNLOB</code><text>The LOB field ZZZZ is unknown.</text>"));
	}

	@Test
	public void postPutsTheFieldsOnTheObjectAndSplitsGroups() throws Exception {
		String answer = TestServer.send("<DST><jobName>AWDLOBFieldPost</jobName><AWD><case id=\"" + KEY + "\"><fieldGroup>"
				+ "<field><name>POLN</name><sequence>001</sequence><value>P0001  </value></field>"
				+ "<field><name>ADDR</name><sequence>001</sequence><value>MAIN STREET    TOWN</value></field></fieldGroup></case></AWD></DST>");
		// The trailing blanks of POLN are trimmed, and the ADDR value is split between ADR1 and
		// ADR2 at the member boundary, with the blanks between them dropped.
		assertTrue(answer, answer.contains("<case id=\"" + KEY + "\"><POLN>P0001</POLN><ADR1>MAIN STREET</ADR1><ADR2>TOWN</ADR2></case>"));
		answer = TestServer.send("<DST><jobName>AWDLOBFieldPost</jobName><AWD><case id=\"" + KEY + "\"><fieldGroup>"
				+ "<field><name>ADDR</name><sequence>001</sequence><value>MAIN</value></field></fieldGroup></case></AWD></DST>");
		// A group value short enough for ADR1 alone still writes ADR2, empty, so the second member
		// is cleared rather than left as it was.
		assertTrue(answer, answer.contains("<ADR1>MAIN</ADR1><ADR2></ADR2>"));
	}
}
