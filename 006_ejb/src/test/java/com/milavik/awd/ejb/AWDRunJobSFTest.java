/*
 * Deploys the module's ejb-jar.xml in an embedded EJB container and runs an NSInfo job through the
 * bean against a server started with a PrivateJobServer and an RMI registry on a free port.
 * deploy() copies the descriptor into a temporary module with a chosen registry port swapped in,
 * so each test gets its own container aimed where it wants; create() looks the bean's home up
 * under that module's name. Each test closes its container in finally.
 */
package com.milavik.awd.ejb;

import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dom4j.DocumentHelper;
import org.dom4j.io.DOMReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The bean deployed by its ejb-jar.xml in an embedded EJB container (OpenEJB), running jobs on a
 * server started from ns.xml with a PrivateJobServer and the RMI registry on a free port.
 */
public class AWDRunJobSFTest {
	static final String NSINFO = "<DST><jobName>NSInfo</jobName></DST>";
	/**
	 * Start of a successful NSInfo answer, with code 0.
	 */
	static final String DONE = "<jobReturn><process>NSInfo</process><code>0</code>";
	static int registryPort;

	@BeforeClass
	public static void start() throws Exception {
		// Chosen before the start, so the server's registry and deploy() use the same port.
		registryPort = TestServer.freePort();
		TestServer.start("-P</Parameters>=<startRMIRegistry>true</startRMIRegistry><RMIRegistryPort>" + registryPort
				+ "</RMIRegistryPort></Parameters>", "-P</NetServer>=<Server><class>com.milavik.awd.JobServer.RMI.PrivateJobServer</class>"
				+ "<name>PrivateJobServer</name><desc>Private job server</desc></Server></NetServer>");
	}

	/** deploys the shipped ejb-jar.xml with netServerServiceName on the given registry port */
	static EJBContainer deploy(int port) throws Exception {
		// The directory name awdejb becomes the module name used in the lookup in create().
		File module = new File(Files.createTempDirectory("ejb").toFile(), "awdejb");
		new File(module, "META-INF").mkdirs();
		String dd = new String(Files.readAllBytes(Paths.get("006_ejb/src/main/resources/META-INF/ejb-jar.xml")));
		// Every ':1099/' in the descriptor is replaced by the given port.
		Files.write(new File(module, "META-INF/ejb-jar.xml").toPath(), dd.replace(":1099/", ":" + port + "/").getBytes());
		Properties p = new Properties();
		p.put(EJBContainer.MODULES, module);
		return EJBContainer.createEJBContainer(p);
	}

	static AWDRunJobSF create(EJBContainer c) throws Exception {
		return ((AWDRunJobSFHome) c.getContext().lookup("java:global/awdejb/AWDRunJobSF!com.milavik.awd.ejb.AWDRunJobSFHome")).create();
	}

	@Test
	public void aJobRunsThroughTheBeanInEachDocumentForm() throws Exception {
		EJBContainer c = deploy(registryPort);
		try {
			AWDRunJobSF bean = create(c);
			String answer = bean.runJob(NSINFO);
			assertTrue(answer, answer.contains(DONE) && answer.contains("<server><name>NetServer</name>"));
			// The same job as a dom4j Document, then as a W3C Document that DOMReader reads back
			// into dom4j.
			answer = bean.runJob(DocumentHelper.parseText(NSINFO)).asXML();
			assertTrue(answer, answer.contains(DONE));
			org.w3c.dom.Document w3c = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(NSINFO)));
			answer = new DOMReader().read(bean.runJob(w3c)).asXML();
			assertTrue(answer, answer.contains(DONE));
		} finally {
			c.close();
		}
	}

	@Test
	public void withTheServerDownTheAnswerIsTheBeansError() throws Exception {
		// A fresh free port has no registry behind it, so the bean cannot reach the server and
		// answers with its own error document.
		EJBContainer c = deploy(TestServer.freePort());
		try {
			String answer = create(c).runJob(NSINFO);
			assertTrue(answer, answer.contains("<error><text>") && answer.contains("<location>AWDRunJobSFBean::runJob(dom4j)</location>"));
		} finally {
			c.close();
		}
	}
}
