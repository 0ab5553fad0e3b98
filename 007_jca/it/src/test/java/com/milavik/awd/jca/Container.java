package com.milavik.awd.jca;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Record;

import org.apache.openejb.assembler.classic.Assembler;
import org.apache.openejb.assembler.classic.SecurityServiceInfo;
import org.apache.openejb.assembler.classic.TransactionServiceInfo;
import org.apache.openejb.config.ConfigurationFactory;

/**
 * Deploys the adapter (007_jca's jar with its META-INF/ra.xml) in an embedded OpenEJB, as TomEE
 * deploys a resource adapter: the three connection definitions become the resources AWD_IP,
 * AWD_Servlet and AWD_AFT; a config-property is set as in TomEE by the system property
 * "id.property" (e.g. AWD_IP.Port=22944). An application then runs a request through CCI.
 */
public class Container {
	/**
	 * Null until deploy has run, so factory, execute and every test call need deploy first.
	 */
	static Context jndi;
	/** the adapter's log records (logger com.milavik.awd.jca) from the first request on */
	static final List<LogRecord> log = new ArrayList<LogRecord>();

	static void deploy(String... properties) throws Exception {
		// The arguments are name/value pairs, set before the adapter is configured below. An odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < properties.length; i += 2)
			System.setProperty(properties[i], properties[i + 1]);
		// The jar or class folder that holds AWDConnectionFactory is the adapter that gets
		// deployed.
		File adapter = new File(AWDConnectionFactory.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		ConfigurationFactory config = new ConfigurationFactory();
		Assembler assembler = new Assembler();
		assembler.createTransactionManager(config.configureService(TransactionServiceInfo.class));
		assembler.createSecurityService(config.configureService(SecurityServiceInfo.class));
		assembler.createApplication(config.configureApplication(adapter));
		jndi = assembler.getContainerSystem().getJNDIContext();
		// the adapter reads its logging configuration (AWDLogging.properties) on first use
		factory("AWD_IP").getConnection().close();
		// Added only after that first connection. Reading a logging configuration resets
		// java.util.logging, which would drop a handler added earlier.
		Logger.getLogger("com.milavik.awd.jca").addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	static ConnectionFactory factory(String id) throws Exception {
		// Each connection definition is bound under openejb/Resource/ plus its id.
		return (ConnectionFactory) jndi.lookup("openejb/Resource/" + id);
	}

	/** what an application does: a connection, an interaction, execute, close */
	static Record execute(String id, AWDMappedRecord input) throws Exception {
		Connection connection = factory(id).getConnection();
		try {
			// The InteractionSpec is null. A null result is what the tests read as no answer.
			return connection.createInteraction().execute(null, input);
		} finally {
			connection.close();
		}
	}

	static AWDMappedRecord record(Object... keysAndValues) {
		AWDMappedRecord r = new AWDMappedRecord();
		for (int i = 0; i < keysAndValues.length; i += 2)
			r.put(keysAndValues[i], keysAndValues[i + 1]);
		return r;
	}

	/** the messages (with their exceptions' class and message) the adapter logged since the last call */
	static String logged() {
		StringBuilder b = new StringBuilder();
		for (LogRecord r : log) {
			b.append(r.getMessage());
			if (r.getThrown() != null)
				b.append(' ').append(r.getThrown().getClass().getName()).append(": ").append(r.getThrown().getMessage());
			b.append('\n');
		}
		// Cleared here, so the next call reports only what was logged after this one.
		log.clear();
		return b.toString();
	}
}
