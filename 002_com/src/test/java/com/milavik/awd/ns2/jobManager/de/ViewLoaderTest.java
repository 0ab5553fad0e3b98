package com.milavik.awd.ns2.jobManager.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milavik.awd.TestServer;
import com.milavik.awd.ns2.Core;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs that keLoadDB uploads from ns.xml at the start, read back from the host by ViewLoader. */
public class ViewLoaderTest {
	private static ViewLoader loader;

	/**
	 * The server must be running before readConfig, since the loader reads its jobs back from that
	 * host.
	 */
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		loader = new ViewLoader();
		loader.setAppName("awd");
		loader.readConfig();
	}

	@Test
	public void anUploadedJobReadsBack() throws Exception {
		Document job = loader.getJobXML("AWDLogon", Core.trace);
		assertEquals("AWDLogon", job.valueOf("/dst/de/job/initprocessstep"));
		assertEquals("AWDLogon", job.valueOf("/dst/de/job/processstepgroup/processstep/@name"));
		assertEquals("AWDLogon", job.valueOf("/dst/de/job/taskdefgroup/taskdef/methodname"));
		// The description sits as text inside configdata, so the regex cuts it out; (?s) lets the
		// match run over line breaks.
		assertEquals("Log on to AWD", job.valueOf("/dst/de/job/processstepgroup/processstep/configdata").replaceAll("(?s).*<description>(.*)</description>.*", "$1"));
	}

	@Test
	public void aJobNotUploadedIsNotThere() throws Exception {
		// A job that was never uploaded gives null, not an exception.
		assertNull(loader.getJobXML("NoSuchJob", Core.trace));
	}
}
