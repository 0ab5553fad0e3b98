package com.milavik.awd.JobServer.JMS;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.jms.Message;
import javax.jms.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ns-jms.xml with a request exit on the JMS server (NSAWDEncryption: the password travels
 * encrypted both ways), put in by a -P replacement.
 */
public class JobServerJMSExitTest {
	@BeforeClass
	public static void start() throws Exception {
		// Inserts the exit right after the JMS server's name element in ns-jms.xml.
		JmsBroker.start("-P<name>JMSServer</name>=<name>JMSServer</name>"
				+ "<exit><class>com.milavik.awd.JobServer.NSAWDEncryption</class><name>NSAWDEncryption</name></exit>");
	}

	@Test
	public void theRequestExitRunsOnTheWayInAsOnTheWayOut() throws Exception {
		// "frperg" is "secret" encrypted
		TextMessage m = JmsBroker.session.createTextMessage(
				"<DST><jobName>AWDLogon</jobName><AWD><userID>jdoe</userID><password>frperg</password></AWD></DST>");
		m.setJMSCorrelationID("exit-1");
		JmsBroker.send("NSQ.REQUESTS", m);
		Message answer = JmsBroker.receive("NSQ.RESPONSES", "exit-1");
		assertNotNull(answer);
		String xml = JmsBroker.body(answer);
		// A logon answer shows the job accepted the password after the exit had decrypted it.
		assertTrue(xml, xml.contains("<lastName>JDOE</lastName>"));
		// The password comes back encrypted, so the exit also ran on the answer.
		assertTrue(xml, xml.contains("<password>frperg</password>"));
	}
}
