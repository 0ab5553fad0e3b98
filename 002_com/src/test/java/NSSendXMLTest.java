/*
 * Runs the command-line sender's main against the in-process server, passing name=value arguments,
 * and checks the XML answer it writes into outputDir under a name ending in _output.xml. The
 * server is started once and its jobs awaited before any test, and all tests share one temporary
 * directory for request and answer files. The cases cover a job named by action, a request file
 * read from inputDir, and a file given with a ./ path holding non-ASCII UTF-8 text.
 */
import static org.junit.Assert.assertTrue;

import com.milavik.awd.SecondServer;
import com.milavik.awd.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command-line client with the shipped runNSAdminJob.properties and NSAdminJobs.properties
 * (read from the working directory, the repo root), against the server of ns.xml.
 */
public class NSSendXMLTest {
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Waits until the server on the test port answers jobs, so the first send does not race
		// its start-up.
		SecondServer.waitForJobs(TestServer.port);
		dir = Files.createTempDirectory("nssend").toFile();
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void anAdminJobOfTheMenuFileIsSent() throws Exception {
		NSSendXML.main(new String[] {"IPPORT=" + TestServer.port, "outputDir=" + dir, "action=NSInfo"});
		String answer = read("NSAdminJobs_output.xml");
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
	}

	@Test
	public void aRequestFileIsSentAndItsAnswerWritten() throws Exception {
		Files.write(new File(dir, "logon.xml").toPath(),
				"<DST><jobName>AWDLogon</jobName><AWD><userID>JDOE</userID><password>secret</password></AWD></DST>".getBytes());
		NSSendXML.main(new String[] {"host=127.0.0.1", "IPPORT=" + TestServer.port, "inputDir=" + dir,
				"outputDir=" + dir, "file=logon.xml"});
		String answer = read("logon_output.xml");
		assertTrue(answer, answer.contains("<jobReturn><process>AWDLogon</process><code>0</code>"));
	}

	@Test
	public void aFileGivenWithItsPathAndNonAsciiTextIsSentWhole() throws Exception {
		Files.write(new File(dir, "note.xml").toPath(), "<DST><jobName>NSInfo</jobName><note>Gr\u00f6\u00dfe</note></DST>".getBytes("UTF-8"));
		NSSendXML.main(new String[] {"IPPORT=" + TestServer.port, "inputDir=" + dir, "outputDir=" + dir, "file=./note.xml"});
		String answer = read("note_output.xml");
		assertTrue(answer, answer.contains("<jobReturn><process>NSInfo</process><code>0</code>"));
	}
}
