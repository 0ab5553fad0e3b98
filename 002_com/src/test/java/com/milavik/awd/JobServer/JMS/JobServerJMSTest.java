/*
 * Sends XML job requests to the queues of the server of ns-jms.xml through the embedded broker,
 * started once, and waits for the answer carrying a matching correlation ID. A text message
 * without a correlation ID is answered under its message ID, a bytes message under the ID set on
 * it, and a message with a reply-to destination is answered there instead of on the response
 * queue. The last test has failing jobs redelivered before they are routed, and reads the
 * reprocess count off the live processor.
 */
package com.milavik.awd.JobServer.JMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.ns2.Core;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/** JobServerJMS from ns-jms.xml against an embedded ActiveMQ broker: requests in, answers out. */
public class JobServerJMSTest {
	@BeforeClass
	public static void start() throws Exception {
		JmsBroker.start();
	}

	@Test
	public void aTextMessageIsAnsweredUnderItsMessageID() throws Exception {
		TextMessage m = JmsBroker.session.createTextMessage("<DST><jobName>NSInfo</jobName></DST>");
		JmsBroker.send("NSQ.REQUESTS", m);
		// The JMS provider assigns the message ID during send, so it can only be read after
		// sending.
		Message answer = JmsBroker.receive("NSQ.RESPONSES", m.getJMSMessageID());
		assertNotNull(answer);
		String xml = JmsBroker.body(answer);
		assertTrue(xml, xml.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
	}

	@Test
	public void aBytesMessageIsAnsweredUnderItsCorrelationID() throws Exception {
		BytesMessage m = JmsBroker.session.createBytesMessage();
		m.writeBytes("<DST><jobName>NSGetHosts</jobName></DST>".getBytes("UTF-8"));
		m.setJMSCorrelationID("bytes-1");
		JmsBroker.send("NSQ.REQUESTS", m);
		Message answer = JmsBroker.receive("NSQ.RESPONSES", "bytes-1");
		assertNotNull(answer);
		String xml = JmsBroker.body(answer);
		assertTrue(xml, xml.contains("<jobReturn><process>NSGetHosts</process><code>0</code>"));
	}

	@Test
	public void replyToAnswersOnTheMessagesReplyQueue() throws Exception {
		// A temporary queue can be consumed only through the connection that created it, so no
		// other client can take the answer.
		Queue replies = JmsBroker.session.createTemporaryQueue();
		TextMessage m = JmsBroker.session.createTextMessage("<DST><jobName>NSInfo</jobName></DST>");
		m.setJMSCorrelationID("replyto-1");
		m.setJMSReplyTo(replies);
		JmsBroker.send("NSQ.REPLYTO.REQUESTS", m);
		Message answer = JmsBroker.receive(replies, "replyto-1");
		assertNotNull(answer);
		String xml = JmsBroker.body(answer);
		assertTrue(xml, xml.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
	}

	@Test
	public void aFailingJobIsRolledBackThenSentWhereTheTranslationSays() throws Exception {
		// NOJOB is translated to the error queue, FIELDREQ has no translation: the response queue
		TextMessage noJob = JmsBroker.session.createTextMessage("<DST><jobName>NoSuchJob</jobName></DST>");
		noJob.setJMSCorrelationID("fail-1");
		JmsBroker.send("NSQ.REQUESTS", noJob);
		TextMessage noPassword = JmsBroker.session.createTextMessage(
				"<DST><jobName>AWDLogon</jobName><AWD><userID>jdoe</userID></AWD></DST>");
		noPassword.setJMSCorrelationID("fail-2");
		JmsBroker.send("NSQ.REQUESTS", noPassword);
		// Each receive filters on its correlation ID, so the order in which the two answers arrive
		// does not matter.
		Message error = JmsBroker.receive("NSQ.ERRORS", "fail-1");
		assertNotNull(error);
		assertTrue(JmsBroker.body(error).contains("<jobName>NoSuchJob</jobName>"));
		Message answer = JmsBroker.receive("NSQ.RESPONSES", "fail-2");
		assertNotNull(answer);
		assertTrue(JmsBroker.body(answer).contains("<jobName>AWDLogon</jobName>"));
		// each was delivered three times (resubmitThreshold): two rollbacks apiece
		JobServerJMS jms = (JobServerJMS) Core.servers.get("JMSServer");
		NSMessageProcessorGroup group = (NSMessageProcessorGroup) jms.messageProcessorGroups[0];
		// Two rollbacks for each of the two requests give 4; the count is read from the first
		// processor of the first group only, so all four must have been handled there.
		assertEquals(4, ((NSMessageProcessor) group.messageProcessorList[0]).transactionsReprocessed());
	}
}
