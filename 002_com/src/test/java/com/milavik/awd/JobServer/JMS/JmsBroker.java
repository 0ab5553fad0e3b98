package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.TestServer;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * Starts an embedded ActiveMQ broker on a free port of 127.0.0.1, then the server from ns-jms.xml
 * (whose embedded-broker URL finds this broker by its name, localhost), and acts as a JMS client.
 */
public class JmsBroker {
	public static Session session;

	public static void start(String... extraArgs) throws Exception {
		int port = TestServer.freePort();
		BrokerService broker = new BrokerService();
		// The broker keeps messages in memory only and registers no JMX beans, so nothing remains
		// after the run.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
		String[] args = new String[extraArgs.length + 2];
		args[0] = "CONFIG=ns-jms.xml";
		// Replaces 61616 in ns-jms.xml with the free port, so the server reaches this broker.
		args[1] = "-P61616=" + port;
		// Extra arguments come after these two, so a test can add its own -P replacements.
		System.arraycopy(extraArgs, 0, args, 2, extraArgs.length);
		TestServer.start(args);
		Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
		connection.start();
		// Non-transacted with auto-acknowledge: a message is acknowledged as soon as receive hands
		// it over.
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	public static void send(String queue, Message m) throws Exception {
		session.createProducer(session.createQueue(queue)).send(m);
	}

	/** the next message on the destination with this correlation ID, or null after 20 s */
	public static Message receive(Destination from, String correlationID) throws Exception {
		// The ID is placed in the selector inside single quotes, so it must not contain one.
		MessageConsumer c = session.createConsumer(from, "JMSCorrelationID = '" + correlationID + "'");
		try {
			return c.receive(20000);
		} finally {
			// Closing the consumer keeps it from taking messages that a later receive waits for.
			c.close();
		}
	}

	public static Message receive(String queue, String correlationID) throws Exception {
		return receive(session.createQueue(queue), correlationID);
	}

	public static String body(Message m) throws Exception {
		if (m instanceof TextMessage)
			return ((TextMessage) m).getText();
		BytesMessage b = (BytesMessage) m;
		byte[] data = new byte[(int) b.getBodyLength()];
		b.readBytes(data);
		// Bodies are decoded as UTF-8, the charset the tests write.
		return new String(data, "UTF-8");
	}
}
