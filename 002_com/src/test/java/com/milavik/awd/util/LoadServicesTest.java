/*
 * Starts one NetServer from ns.xml with extra configuration (a SystemProperties configuration
 * exit, three file loggers, five Load services, two alias files and two added jobs) and checks
 * each part from outside, through its answers or the files it writes. start() runs once: it makes
 * a temporary directory, writes the data files the configuration names, sets the system property
 * the exit reads, then starts the server and waits for its jobs. Tests that read logs go through
 * logged(), which polls a file because the loggers pause 100 ms and the console monitor sleeps 200
 * ms, so text can appear after a request returns. All tests share the one server and its directory
 * and only read from them.
 */
package com.milavik.awd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.SecondServer;
import com.milavik.awd.TestServer;
import com.milavik.awd.ns2.Core;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ns.xml with the configuration exit SystemProperties, the three file loggers, the load services
 * (loadMessages, StringMapper, XMLBinaryEncoderManager, NSLogEnvironment, ConsoleMonitor) and the
 * AWD host's alias files.
 */
public class LoadServicesTest {
	/**
	 * Temporary directory that holds the files named in the configuration and the loggers' output;
	 * it is set in start() before any write() call.
	 */
	static File dir;
	/**
	 * Free port the PropServer is expected to listen on; it reaches the configuration only through
	 * the netserver.test.port system property.
	 */
	static int propPort;

	/**
	 * Builds an addTask and an addJob for one name, which serves as the task name, both
	 * descriptions, the job's default task and its only task; job("GetDoc", "AWDGetSourceDoc")
	 * thus makes job GetDoc run function AWDGetSourceDoc.
	 */
	static String job(String name, String function) {
		return "<addTask><name>" + name + "</name><function>" + function + "</function><description>" + name
				+ "</description></addTask><addJob><name>" + name + "</name><description>" + name + "</description><defaultTask>"
				+ name + "</defaultTask><tasks><task><name>" + name + "</name></task></tasks></addJob>";
	}

	/**
	 * Writes the text into dir with the platform's default charset and returns the file's path, so
	 * a start() argument can name the file it has just written; dir must already be set.
	 */
	static String write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("services").toFile();
		// This is the threadLogger's baseDirectory, where the last test looks for Console
		// Monitor.log.
		new File(dir, "threads").mkdir();
		propPort = TestServer.freePort();
		// Set before the server starts: the PropServer's port element holds 1 with a sysprop
		// attribute naming this property, and the third test only gets an answer on propPort if
		// the exit put the property's value into the configuration.
		System.setProperty("netserver.test.port", String.valueOf(propPort));
		// The text after each '=' carries, in order, the two alias files, the GetDefaults and
		// GetDoc jobs, and then the exit, loggers, PropServer and Load services; write() runs
		// while the string is built, so each file exists before the server starts.
		TestServer.start("-P<maxDefault>1</maxDefault>=<maxDefault>1</maxDefault>"
				+ "<standardAliases>" + write("std.txt", "UNIT=businessArea\n") + "</standardAliases>"
				+ "<lobAliases>" + write("lob.txt", "WRKT=workType\n") + "</lobAliases>",
				"-P</run>=" + job("GetDefaults", "AWDGetEntityDefaults") + job("GetDoc", "AWDGetSourceDoc") + "</run>",
				"-P</NetServer>=<configurationExits><class>com.milavik.awd.util.SystemProperties</class>"
				+ "<overrideTag>sysprop</overrideTag></configurationExits>"
				+ "<Logger><class>com.milavik.awd.util.fileLogger</class><fileName>" + dir + "/ns.log</fileName><pauseMillis>100</pauseMillis></Logger>"
				+ "<Logger><class>com.milavik.awd.util.dailyFileLogger</class><baseDirectory>" + dir + "/daily</baseDirectory><pauseMillis>100</pauseMillis></Logger>"
				+ "<Logger><class>com.milavik.awd.util.threadLogger</class><baseDirectory>" + dir + "/threads/</baseDirectory><pauseMillis>100</pauseMillis></Logger>"
				+ "<Server><class>com.milavik.awd.JobServer.IP.JobServerIP</class><name>PropServer</name><desc>port from a property</desc>"
				+ "<port sysprop=\"$JAVASYSPROP:netserver.test.port\">1</port></Server>"
				+ "<Load><class>com.milavik.awd.util.loadMessages</class><messageFileName>"
				+ write("messages.properties", "JOBNAMEREQ=Name the job to run.\n") + "</messageFileName></Load>"
				+ "<Load><class>com.milavik.awd.util.StringMapper</class><name>Mapper</name><fileName>" + write("mapper.fil", "A=alpha\n") + "</fileName></Load>"
				+ "<Load><class>com.milavik.awd.util.XMLBinaryEncoderManager</class><name>XMLBinaryEncoderManager</name>"
				+ "<encoder><name>b64</name><class>com.milavik.awd.util.AWDBase64</class></encoder></Load>"
				+ "<Load><class>com.milavik.awd.util.NSLogEnvironment</class></Load>"
				+ "<Load><class>com.milavik.awd.ns2.ConsoleMonitor</class><sleepPeriod>200</sleepPeriod></Load>"
				+ "</NetServer>");
		SecondServer.waitForJobs(TestServer.port);
	}

	/** waits until the log file holds the text, and returns it */
	static String logged(String file, String text) throws Exception {
		File f = new File(dir, file);
		String log = "";
		// Polls up to 50 times at 100 ms, about five seconds, rereading the whole file each time;
		// a file that does not exist yet counts as empty, so the loop keeps going until the logger
		// creates it.
		for (int i = 0; i < 50 && !log.contains(text); i++) {
			Thread.sleep(100);
			log = f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		}
		// After the last try the assertion fails, reporting the file name and whatever was read.
		assertTrue(file + ": " + log, log.contains(text));
		return log;
	}

	@Test
	public void theMessagesFileReplacesAMessageText() throws Exception {
		// The request has no jobName, so the answer carries JOBNAMEREQ, whose text must be the one
		// from the messages.properties written in start().
		String answer = TestServer.send("<DST><noJob/></DST>");
		assertTrue(answer, answer.contains("<code>JOBNAMEREQ</code><text>Name the job to run.</text>"));
	}

	@Test
	public void theStringMapperMapsBothWays() {
		// The service is found under the name given in its Load element.
		StringMapper mapper = (StringMapper) Core.services.get("Mapper");
		assertEquals("alpha", mapper.getValue("A"));
		// mapper.fil holds only A=alpha, so this reverse lookup shows that values also map back to
		// their keys.
		assertEquals("A", mapper.getValue("alpha"));
	}

	@Test
	public void theSystemPropertiesExitPutsAPropertyInTheConfiguration() throws Exception {
		// Sent to propPort rather than TestServer.port.
		String answer = TestServer.send(propPort, "<DST><jobName>NSInfo</jobName></DST>");
		assertTrue(answer, answer.contains("<process>NSInfo</process><code>0</code>"));
	}

	@Test
	public void theHostsAliasFilesNameTheEntityDefaults() throws Exception {
		// The expected tag names come from the alias files: UNIT maps to businessArea in std.txt
		// and WRKT to workType in lob.txt.
		String answer = TestServer.send("<DST><jobName>GetDefaults</jobName><AWD><userID>jdoe</userID>"
				+ "<source><entityKey>DEFAULT</entityKey></source></AWD></DST>");
		assertTrue(answer, answer.contains("<businessArea>TESTUNIT</businessArea><workType>TESTWORK</workType>"));
	}

	@Test
	public void onlyTheConfiguredEncodersAreValid() throws Exception {
		String doc = "<DST><jobName>GetDoc</jobName><AWD><userID>jdoe</userID><source retrieveDoc=\"Y\"><encoding>";
		// Only b64 is registered with the XMLBinaryEncoderManager, so hex is refused.
		String answer = TestServer.send(doc + "hex</encoding></source></AWD></DST>");
		assertTrue(answer, answer.contains("<code>INVALIDENCODER</code>"));
		answer = TestServer.send(doc + "b64</encoding></source></AWD></DST>");
		// The source has no key, so with a valid encoder the request gets past the encoder check
		// and is expected to stop at NOKEY.
		assertTrue(answer, answer.contains("<code>NOKEY</code>") && !answer.contains("INVALIDENCODER"));
	}

	@Test
	public void nsLogEnvironmentLogsTheStartAndItsJob() throws Exception {
		String log = logged("ns.log", "End Logging Environment");
		assertTrue(log, log.contains("configFileName: ns.xml"));
		assertTrue(log, log.contains("<jobName>NSLogEnvironment</jobName>"));
	}

	@Test
	public void theConsoleMonitorReportsTheServers() throws Exception {
		// The ConsoleMonitor reports on its own every 200 ms, so the line is polled for, matching
		// only its start.
		logged("ns.log", "Server PropServer has had ");
	}

	@Test
	public void theDailyAndThreadLoggersWriteTheirFiles() throws Exception {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1; the parts are not zero-padded, so the
		// path reads daily/<year>/<month>/<day>.log.
		logged("daily/" + now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DATE) + ".log",
				"Core : Initialized and ready to go!");
		// The threadLogger's file for the console monitor's thread is expected to be named Console
		// Monitor.log.
		logged("threads/Console Monitor.log", "Hello from the console monitor");
	}
}
