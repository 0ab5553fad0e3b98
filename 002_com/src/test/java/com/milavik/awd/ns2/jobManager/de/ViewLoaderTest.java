/*
 * Starts the test server, whose startup loads jobs from its configuration into the host, then
 * reads jobs back with a ViewLoader set up for the awd application. The loader is built once in
 * start, with setAppName called before readConfig. The last test shows that readConfig picks the
 * host user by looking up the application's entry in Core.configDoc.
 */
package com.milavik.awd.ns2.jobManager.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milavik.awd.TestServer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.util.whiteboard.wbDataset;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs that keLoadDB uploads from ns.xml at the start, read back from the host by ViewLoader. */
public class ViewLoaderTest {
	private static ViewLoader loader;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		loader = new ViewLoader();
		loader.setAppName("awd");
		loader.readConfig();
	}

	@Test
	public void anUploadedJobReadsBack() throws Exception {
		// The job comes back as a document under /dst/de/job. Its description is embedded as text
		// inside configdata, so a regex extracts it rather than an XPath.
		Document job = loader.getJobXML("AWDLogon", Core.trace);
		assertEquals("AWDLogon", job.valueOf("/dst/de/job/initprocessstep"));
		assertEquals("AWDLogon", job.valueOf("/dst/de/job/processstepgroup/processstep/@name"));
		assertEquals("AWDLogon", job.valueOf("/dst/de/job/taskdefgroup/taskdef/methodname"));
		assertEquals("Log on to AWD", job.valueOf("/dst/de/job/processstepgroup/processstep/configdata").replaceAll("(?s).*<description>(.*)</description>.*", "$1"));
	}

	@Test
	public void aJobNotUploadedIsNotThere() throws Exception {
		// An unknown job name gives null, not an exception.
		assertNull(loader.getJobXML("NoSuchJob", Core.trace));
	}

	/** a loader whose application has no entry of its own takes host and user from the job manager */
	@Test
	public void aLoaderWithoutAnEntryUsesTheJobManagersUser() throws Exception {
		// Core.configDoc is global. It is swapped for a configuration with an entry only for
		// another application, and restored in finally so later tests see the real one.
		wbDataset config = Core.configDoc;
		Core.configDoc = new wbDataset(DocumentHelper.parseText(
				"<NetServer><de><loader><app>other</app><host>OTHER</host><userID>OTHERUSER</userID></loader></de></NetServer>").getRootElement());
		try {
			ViewLoader other = new ViewLoader();
			other.setAppName("awd");
			other.readConfig();
			assertEquals(((deJobManager) Core.jobs).hostUserID, other.hostUserID);
		} finally {
			Core.configDoc = config;
		}
	}
}
