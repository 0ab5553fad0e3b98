/*
 * Runs the XSL transformation job over TCP. The first test uses the job's own configured
 * stylesheet, which turns xslSource into xslResult and leaves the source in the answer. The other
 * tests use jobs from xsl-jobs.xml, loaded at start: one applies a stylesheet file, and two have
 * configurations that are refused with INVCONFIG, whose text names the parameter and its bad
 * value.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AWDXSLTransform over TCP: the ns.xml job (stylesheet in the task's configuration) and jobs
 * uploaded by keLoadDB from a RUN= file (stylesheet from a file, faulty configurations).
 */
public class XSLTransformTest {
	@BeforeClass
	public static void start() throws Exception {
		// The RUN= file adds the XSLFile, XSLNoSource and XSLBadOption jobs to those already
		// present.
		TestServer.start("RUN=" + new File(XSLTransformTest.class.getResource("/xsl-jobs.xml").toURI()).getPath());
	}

	@Test
	public void theConfiguredStylesheetTransformsTheSourceIntoTheTarget() throws Exception {
		String answer = TestServer.send("<DST><jobName>AWDXSLTransform</jobName><xslSource><policy>P0001</policy><owner>JDOE</owner></xslSource></DST>");
		assertTrue(answer, answer.contains("<xslResult><fields><field name=\"policy\">P0001</field><field name=\"owner\">JDOE</field></fields></xslResult>"));
		// The source stays in the answer next to the result; the transformation does not replace
		// it.
		assertTrue(answer, answer.contains("<xslSource><policy>P0001</policy>"));
	}

	@Test
	public void aStylesheetFileIsAppliedToo() throws Exception {
		String answer = TestServer.send("<DST><jobName>XSLFile</jobName><xslSource><a/><b/></xslSource></DST>");
		// The file's stylesheet counts the children of xslSource: a and b make 2.
		assertTrue(answer, answer.contains("<out><counted><count>2</count></counted></out>"));
	}

	@Test
	public void aMissingSourceNodeIsAConfigurationError() throws Exception {
		String answer = TestServer.send("<DST><jobName>XSLNoSource</jobName><xslSource/></DST>");
		// XSLNoSource has no sourceNode parameter, so its value is null. The error gives the task
		// name, and the job returns -1.
		assertTrue(answer, answer.contains("<code>INVCONFIG</code><text>The task XSLNoSource, contained an invalid configuration.  The parameter sourceNode has an invalid value of null.</text>"));
		assertTrue(answer, answer.contains("<code>-1</code>"));
	}

	@Test
	public void anUnknownStylesheetOptionIsAConfigurationError() throws Exception {
		String answer = TestServer.send("<DST><jobName>XSLBadOption</jobName><xslSource/></DST>");
		// "mail" is not an accepted value for the xsl parameter.
		assertTrue(answer, answer.contains("The parameter xsl has an invalid value of mail."));
	}
}
