/*
 * Sends list jobs over TCP as DST/AWD requests and checks the XML that comes back. Before each
 * request, the host answer for the job's view is set with TestServer.viewData: a leading fixed
 * line, then one fixed-width record per item. The assertions read single values from the answer by
 * XPath. They show how the columns of each record map to the child elements of an item, that the
 * retrieve attribute goes away, and how a host return code becomes an error.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static com.milavik.awd.ns2.jobManager.ke.tasks.HostData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milavik.awd.TestServer;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/** List jobs of ns.xml over TCP: each fills its list node with one item per host record. */
public class HostTasksListTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Wraps the list node in an AWD block under a fixed user ID, so each test only names the job
	 * and its request node.
	 */
	private static Document list(String job, String node) throws Exception {
		return ask("<DST><jobName>" + job + "</jobName><AWD><userID>jdoe</userID>" + node + "</AWD></DST>");
	}

	@Test
	public void businessAreas() throws Exception {
		TestServer.viewData("ACBL0045", pad("Y", 11), pad("BA1", 10), pad("BA2", 10));
		Document a = list("AWDGetBAList", "<businessAreaList retrieve=\"Y\"/>");
		assertEquals("BA2", at(a, "//businessAreaList/item[2]/UNIT"));
		// The retrieve attribute is gone once the list is filled, so a request that was answered
		// no longer asks again.
		assertNull(at(a, "//businessAreaList/@retrieve"));
	}

	@Test
	public void folderTypes() throws Exception {
		// Each record is a 10-column folder type followed by four one-character flags; viewFlag of
		// item 1 is read from the flags of "FT1", which are "YYNN".
		TestServer.viewData("ACBL0047", pad("Y", 21), pad("FT1", 10) + "YYNN", pad("FT2", 10) + "YNNN");
		Document a = list("AWDGetFldrTypes", "<folderTypeList retrieve=\"Y\"><UNIT>BA1</UNIT></folderTypeList>");
		assertEquals("FT2", at(a, "//folderTypeList/item[2]/FOLD"));
		assertEquals("Y", at(a, "//folderTypeList/item[1]/viewFlag"));
	}

	@Test
	public void queues() throws Exception {
		// Q1 carries the flags "NY" and its reviewQueue comes back "Y", so reviewQueue is read
		// from the second flag after the 8-column queue name.
		TestServer.viewData("ACBL0043", pad("Y", 10), pad("Q1", 8) + "NY", pad("Q2", 8) + "YN");
		Document a = list("AWDGetQueueList", "<queueList retrieve=\"Y\"/>");
		assertEquals("Y", at(a, "//queueList/item[1]/reviewQueue"));
		assertEquals("Q2", at(a, "//queueList/item[2]/QUEU"));
	}

	@Test
	public void sourceTypes() throws Exception {
		TestServer.viewData("ACBL0048", pad("Y", 21), pad("MAIL", 10) + "YYNN", pad("FAX", 10) + "YNNN");
		Document a = list("AWDGetSrcTypes", "<sourceTypeList retrieve=\"Y\"><UNIT>BA1</UNIT></sourceTypeList>");
		assertEquals("FAX", at(a, "//sourceTypeList/item[2]/OBJT"));
	}

	@Test
	public void statusesOfAWorkItem() throws Exception {
		// Each record is a 10-column status, an 8-column queue and two flags. The second record
		// pads "DONE" to 18, which leaves its queue blank. Its flags are "NY", and endStatus of
		// item 2 is "Y", so endStatus comes from the second flag.
		TestServer.viewData("ACBL0044", pad("Y", 19), pad("NEW", 10) + pad("Q1", 8) + "NN", pad("DONE", 18) + "NY");
		// The status list sits inside a transaction whose id is T2 followed by "T01", so the
		// statuses are asked for one work item.
		Document a = list("AWDGetStatuses", "<transaction id=\"" + T2 + "T01\"><statusList retrieve=\"Y\"/></transaction>");
		assertEquals("Q1", at(a, "//statusList/item[1]/QUEU"));
		assertEquals("Y", at(a, "//statusList/item[2]/endStatus"));
	}

	@Test
	public void workTypes() throws Exception {
		// The first character after the 10-column work type ("T" or "C") becomes workTypeCode.
		TestServer.viewData("ACBL0046", pad("Y", 21), pad("CLAIM", 10) + "TYYNN", pad("CASE", 10) + "CYNNN");
		Document a = list("AWDGetWorkTypes", "<workTypeList retrieve=\"Y\"><UNIT>BA1</UNIT></workTypeList>");
		assertEquals("T", at(a, "//workTypeList/item[1]/workTypeCode"));
		assertEquals("CASE", at(a, "//workTypeList/item[2]/WRKT"));
	}

	@Test
	public void aHostReturnCodeIsTheErrorOfTheList() throws Exception {
		// An answer line starting with "RC=" is a host return code. Here it yields error code
		// SYS0100 under the list node and a job return code of -1.
		TestServer.viewData("ACBL0043", "RC=SYS0100 Not authorized");
		Document a = list("AWDGetQueueList", "<queueList retrieve=\"Y\"/>");
		assertEquals("SYS0100", at(a, "//queueList/error/code"));
		assertEquals("-1", at(a, "/DST/jobReturn/code"));
	}
}
