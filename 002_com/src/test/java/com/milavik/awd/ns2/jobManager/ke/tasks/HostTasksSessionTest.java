/*
 * Checks the logon, security, role and entity-default jobs end to end, with each host answer set
 * with TestServer.viewData just before the request. Security and roles are fixed-width records
 * that become one item or roleProfile each. Entity defaults only fill fields the request left
 * empty. A logon stores the user's country code, which later jobs of the same user return. The
 * tests also cover the refusals for a missing AWD node, for two AWD nodes, and for a host return
 * code.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static com.milavik.awd.ns2.jobManager.ke.tasks.HostData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milavik.awd.TestServer;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/** Session and security jobs of ns.xml (AWDLogon, AWDGetSecurity, AFSGetRoles, AWDGetEntityDef) over TCP. */
public class HostTasksSessionTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void securityListsTheRightsOfTheUser() throws Exception {
		// The "Y" line comes first, then two records: 8 columns, 8 columns, a 4-character type,
		// 256 blank columns, a one-character access type and a 20-column resource name.
		TestServer.viewData("ACBL0030", "Y",
				pad("WRKSEL", 8) + pad("AWD", 8) + "TRNW" + pad("", 256) + "U" + pad("Work select", 20),
				pad("CREATE", 8) + pad("AWD", 8) + "OBJW" + pad("", 256) + "R" + pad("Create work", 20));
		Document a = ask("<DST><jobName>AWDGetSecurity</jobName><AWD><userID>jdoe</userID><security retrieve=\"Y\"/></AWD></DST>");
		assertEquals("Work select", at(a, "//security/item[1]/resourceName"));
		assertEquals("R", at(a, "//security/item[2]/accessType"));
		// The retrieve attribute is removed once the security node is filled.
		assertNull(at(a, "//security/@retrieve"));
	}

	@Test
	public void rolesGiveOneProfilePerRole() throws Exception {
		// records start at 141: the fixed line (complete flag) is 29 wide
		String at = "2024-01-01-10.00.00.000000";
		TestServer.viewData("AFD004CB", pad("Y", 29),
				pad("PROCESSOR", 20) + "W" + pad("BA1", 10) + pad("CLAIM", 10) + "YYNY" + at,
				pad("REVIEWER", 20) + "W" + pad("BA1", 10) + pad("POLICY", 10) + "YNNN" + at);
		// The business area in the request is the parent under which one roleProfile per role
		// record is added, in record order.
		Document a = ask("<DST><jobName>AFSGetRoles</jobName><AWD><userID>jdoe</userID><BusinessArea id=\"BA1\"/></AWD></DST>");
		assertEquals("PROCESSOR", at(a, "//BusinessArea/roleProfile[1]/roleName"));
		assertEquals("Y", at(a, "//BusinessArea/roleProfile[1]/wrkSel"));
		assertEquals("REVIEWER", at(a, "//BusinessArea/roleProfile[2]/roleName"));
		assertEquals("POLICY", at(a, "//BusinessArea/roleProfile[2]/wrkType"));
	}

	@Test
	public void entityDefaultsFillOnlyMissingFields() throws Exception {
		// the stand-in's entity keys: DEFAULT (UNIT, WRKT, STAT) and FOLDER (UNIT), named as
		// ns.xml's lobAliasesMappings say (businessArea, workType, status)
		Document a = ask("<DST><jobName>AWDGetEntityDef</jobName><AWD><userID>jdoe</userID>"
				+ "<transaction><entityKey>DEFAULT</entityKey><status>OLD</status></transaction>"
				+ "<folder><entityKey>FOLDER</entityKey></folder><case><entityKey>NONE</entityKey></case></AWD></DST>");
		// workType was missing and is filled from the DEFAULT key, while the status "OLD" that the
		// request gave is kept and not overwritten.
		assertEquals("TESTWORK", at(a, "//transaction/workType"));
		assertEquals("OLD", at(a, "//transaction/status"));
		assertEquals("TESTUNIT", at(a, "//folder/businessArea"));
		// An entity key the server does not know puts INVALIDENTITYKEY on that node alone; the
		// other nodes are still filled.
		assertEquals("INVALIDENTITYKEY", at(a, "//case/error/code"));
	}

	@Test
	public void theCountryCodeOfTheLogonIsUsedForLaterViews() throws Exception {
		// The logon record is built from fixed widths: 1+20+20+20+10+1+15+1+85+3+10+3 = 189
		// characters. So the last three, "044", sit at offsets 186 to 188 and are the country code
		// the test expects later.
		String user = "A" + pad("USER", 20) + pad("DOE", 20) + pad("JANE", 20) + pad("G1", 10) + "Y" + pad("", 15) + "Y"
				+ pad("", 85) + "001" + pad("UK", 10) + "044";
		TestServer.viewData("ACBL0035", user, pad("CRNODE", 40) + pad("01", 153));
		TestServer.viewData("ACBL0057", T3);
		// The logon has to run first, because the country code stored for this user is what the
		// timestamp job then returns.
		ask("<DST><jobName>AWDLogon</jobName><AWD><userID>intl</userID><password>pw</password></AWD></DST>");
		Document a = ask("<DST><jobName>AWDTimestamp</jobName><AWD><userID>intl</userID></AWD></DST>");
		// The timestamp is the ACBL0057 answer, passed through unchanged, and the country code is
		// the one kept from the earlier logon.
		assertEquals(T3, at(a, "//AWD/timeStamp"));
		assertEquals("044", at(a, "//AWD/CountryCode"));
	}

	@Test
	public void aRequestWithoutAnAWDNodeIsRefused() throws Exception {
		// With no AWD element at all, the error goes on the DST root, because there is no AWD node
		// to carry it.
		Document a = ask("<DST><jobName>AWDGetSecurity</jobName><security retrieve=\"Y\"/></DST>");
		assertEquals("NOAWDNODE", at(a, "/DST/error/code"));
	}

	@Test
	public void aRequestWithTwoAWDNodesIsRefused() throws Exception {
		// The second AWD node is nested under another element and is still counted, so AWD nodes
		// are searched at any depth.
		Document a = ask("<DST><jobName>AWDGetSecurity</jobName><AWD/><more><AWD/></more></DST>");
		assertEquals("Only a single AWD node can be processed, 2 nodes were found.", at(a, "/DST/error/text"));
	}

	@Test
	public void aHostReturnCodeIsTheErrorOfTheSecurityNode() throws Exception {
		// The host return code becomes error text formatted as "code - message": "SYS0100 - Not
		// authorized".
		TestServer.viewData("ACBL0030", "RC=SYS0100 Not authorized");
		Document a = ask("<DST><jobName>AWDGetSecurity</jobName><AWD><userID>jdoe</userID><security retrieve=\"Y\"/></AWD></DST>");
		assertEquals("SYS0100 - Not authorized", at(a, "//security/error/text"));
		assertEquals("-1", at(a, "/DST/jobReturn/code"));
	}
}
