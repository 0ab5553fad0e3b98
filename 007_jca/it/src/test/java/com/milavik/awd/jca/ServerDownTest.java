/*
 * Checks that each of the three adapter resources, pointed at a port nothing listens on, returns a
 * null record and logs its own kind of error. Container.logged() clears the buffer it reads, so
 * each assertion sees only the messages of the request just before it.
 */
package com.milavik.awd.jca;

import static com.milavik.awd.jca.Container.execute;
import static com.milavik.awd.jca.Container.record;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import org.junit.Test;

/** The adapter's errors when the server a factory names is not there (nothing listens on its port). */
public class ServerDownTest {

	@Test
	public void eachFactoryGivesNoAnswerAndTheAdaptersErrorWhenItsServerIsDown() throws Exception {
		// One port number serves as both the AWD_IP port and the AWD_Servlet URL's port.
		int down = TestServer.freePort();
		Container.deploy("AWD_IP.Port", String.valueOf(down), "AWD_Servlet.URL", "http://127.0.0.1:" + down + "/");
		assertNull(execute("AWD_IP", record("request", "<DST><jobName>NSInfo</jobName></DST>")));
		String errors = Container.logged();
		assertTrue(errors, errors.contains("javax.resource.ResourceException: The adapter could not connect to the remote EIS."));
		assertNull(execute("AWD_Servlet", record("request", "<DST><jobName>NSInfo</jobName></DST>")));
		errors = Container.logged();
		assertTrue(errors, errors.contains("java.net.ConnectException"));
		// The AFT resource takes its server from the record's aft URL, which names the same port.
		assertNull(execute("AWD_AFT", record("url", "aft://127.0.0.1:" + down + "/docs/letter.txt", "userid", "JDOE",
				"password", "secret", "delete", Boolean.TRUE)));
		errors = Container.logged();
		assertTrue(errors, errors.contains("com.milavik.awd.aft.AFTException"));
	}
}
