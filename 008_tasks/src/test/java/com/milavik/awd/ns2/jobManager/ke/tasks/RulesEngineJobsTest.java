/*
 * Tests the RulesRun and RulesClearCache jobs by sending DST XML requests through TestServer. The
 * server is started once, with its rulesPath pointed at a temp directory holding a copy of
 * claim.xml. Other tests call RulesEngineTaskUtils, RulesEngineRunTask and XmlTagMapperSingleton
 * directly against the same directory. Because that directory is shared, the cache test writes its
 * own rule set file there, apart from claim.xml.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milavik.awd.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/** The RulesRun and RulesClearCache jobs of ns.xml, through JobServerIP. */
public class RulesEngineJobsTest {
	static Path rules;

	@BeforeClass
	public static void start() throws Exception {
		rules = Files.createTempDirectory("rules");
		// The relative source path means the tests must run from a working directory that contains
		// rules/claim.xml.
		Files.copy(Paths.get("rules", "claim.xml"), rules.resolve("claim.xml"));
		// The override makes the jobs read rule sets from the temp directory, so files written
		// there later are found by ruleSet name.
		TestServer.start("-P<rulesPath>rules</rulesPath>=<rulesPath>" + rules + "</rulesPath>");
	}

	/**
	 * The amount goes under service/container/claim, which is the containerNode named by config.
	 * An empty ruleConfig leaves the ruleConfig element out of the request.
	 */
	static String run(String amount, String ruleConfig) throws Exception {
		return TestServer.send("<DST><jobName>RulesRun</jobName><service><container><claim><amount>" + amount
				+ "</amount></claim></container></service>" + ruleConfig + "</DST>");
	}

	static String config(String ruleSet) {
		return "<ruleConfig><containerNode>service/container</containerNode><ruleSet>" + ruleSet
				+ "</ruleSet><targetNode>result</targetNode></ruleConfig>";
	}

	@Test
	public void theChainRunsTheRuleSet() throws Exception {
		// The answer is expected to report referLimit 100000, so 250000 lies above it and only
		// rule 2, LargeClaim, decides REFER.
		String answer = run("250000", config("claim"));
		assertTrue(answer, answer.contains("<result><rules><rule id=\"2\" name=\"LargeClaim\" priority=\"20\"><decision>REFER</decision></rule></rules>"
				+ "<lobsUpdate><CHKD>Y</CHKD><STAT>REFERRED</STAT><DECN>REFER</DECN></lobsUpdate>"));
		assertTrue(answer, answer.contains("<engine><referLimit>100000</referLimit><claimsChecked>Y</claimsChecked></engine>"));
		assertTrue(answer, answer.contains("<jobReturn><process>REEngineUpdate</process><code>0</code>"));
	}

	@Test
	public void anUnknownRuleSetIsNotFound() throws Exception {
		String answer = run("1", config("nosuch"));
		assertTrue(answer, answer.contains("<code>3</code><description>RuleSet: nosuch not found</description>"));
	}

	@Test
	public void aRequestWithoutTheSourceNodeIsRefused() throws Exception {
		String answer = run("1", "");
		// With no ruleConfig element, the job answers code 1 and names the .//ruleConfig path it
		// looked for.
		assertTrue(answer, answer.contains("<code>1</code><description>Invalid request format.  Source node not found: .//ruleConfig</description>"));
	}

	@Test
	public void anXmlFileThatIsMissingLoadsAsNoDocument() {
		// A missing file yields null here, whereas the mapper load below throws.
		assertNull(RulesEngineTaskUtils.loadXmlDocument(rules.resolve("nosuch.xml").toString()));
	}

	/** a task configured without sourceNode runs the configured rule set on the request */
	@Test
	public void aConfigWithoutTheSourceNodeRunsItsOwnSettings() throws Exception {
		RulesEngineRunTask task = new RulesEngineRunTask();
		// The config has no sourceNode, so execute takes containerNode, ruleSet and targetNode
		// from these settings.
		task.init("<config><containerNode>service/container</containerNode><ruleSet>claim</ruleSet><targetNode>result</targetNode></config>");
		Element request = DocumentHelper.parseText("<DST><service><container><claim><amount>1</amount></claim></container></service></DST>").getRootElement();
		assertEquals(0, task.execute(request).getCode());
		// An amount of 1 is expected to be decided PAY by rule 1.
		assertEquals("PAY", request.valueOf("result/rules/rule[@id='1']/decision"));
	}

	@Test(expected = Exception.class)
	public void aMapperFileThatIsMissingFailsItsLoad() throws Exception {
		XmlTagMapperSingleton.getInstance().loadMapper(rules.resolve("nosuch.xml").toString(), "mappings");
	}

	@Test
	public void clearCacheLoadsAChangedRuleSetAgain() throws Exception {
		File file = rules.resolve("changing.xml").toFile();
		Files.write(file.toPath(), "<ruleSet><rule id=\"1\" name=\"Old\" priority=\"1\"><decision>OLD</decision></rule></ruleSet>".getBytes());
		assertTrue(run("1", config("changing")).contains("<DECN>OLD</DECN>"));
		Files.write(file.toPath(), "<ruleSet><rule id=\"1\" name=\"New\" priority=\"1\"><decision>NEW</decision></rule></ruleSet>".getBytes());
		// The file now says NEW, but the run still answers OLD because the rule set loaded by the
		// first run is kept.
		assertTrue(run("1", config("changing")).contains("<DECN>OLD</DECN>"));
		String answer = TestServer.send("<DST><jobName>RulesClearCache</jobName></DST>");
		assertTrue(answer, answer.contains("<code>0</code><description>RuleSet cache cleared</description>"));
		answer = run("1", config("changing"));
		// After the cache is cleared, the rule set is read from the file again and the new
		// decision shows.
		assertTrue(answer, answer.contains("<DECN>NEW</DECN>"));
	}
}
