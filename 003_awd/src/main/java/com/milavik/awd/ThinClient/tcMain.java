package com.milavik.awd.ThinClient;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.LookupHelpers;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.fileLogger;
import com.milavik.awd.util.flag;
import com.milavik.awd.util.format;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.ecomm.EComm3Object;
import com.milavik.ecomm.ECommError;
import com.milavik.ecomm.ECommUtil;
import com.milavik.ecomm.web.DefaultTemplateProcessing;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class tcMain extends DefaultTemplateProcessing implements EComm3Object {

	public static final awdMessageFormat MISSINGPARAM = new awdMessageFormat("MISSINGPARAM",
			"A screen ( scr=xxx ) or job ( job=xxx ) parameter was missing in the URL.");
	public static final awdMessageFormat TCJOB = new awdMessageFormat("TCJOB",
			"The job {0} has been requested by {1}.");
	public static final awdMessageFormat TCJOBDONE = new awdMessageFormat("TCJOBDONE",
			"The job {0} for ( {1} ) has been completed, next screen is {2}.");

	public static String pathSeparator = File.separator;

	protected String errorHTMLPage = "tcError";
	protected Map tagData = new HashMap();
	protected wbDataset curRepeatRec = null;
	protected ECommUtil ecommUtil = null;
	protected HttpServletRequest httpRequest = null;
	protected tcSession sessionData = null;
	protected wbDataset dataHost = null;
	protected wbDataset replace = null;

	protected static boolean nsConnectionInitialized = false;
	protected static boolean loggerInitialized = false;
	/* final */
	protected static final String tagLogFilePath = "logFilePath";
	/* final */
	protected static final String defaultLogFile = "/tmp/ThinClient.log";
	protected TraceFlag trace = new TraceFlag(0L);

	/* final */
	protected static final String tagTraceLevel = "trace";

	/**
	 * Init is driven from 'service'
	 */
	public void init(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse,
			ECommUtil ecommUtil)
		throws Exception, ECommError {
		sessionData = tcSession.getTCSession(ecommUtil);
		// ecommUtil must be assigned before initLogger and initEComm, which read configuration
		// through the field.
		this.ecommUtil = ecommUtil;
		this.httpRequest = httpRequest;
		initLogger();
		// initEComm runs after initLogger, so the request's trace value is ORed onto the level
		// read from client configuration. initNetServer then receives the combined flags.
		initEComm();
		initNetServer();
		if (trace.isOn(TraceFlag.DEBUG)) {
			log.debug("httpRequest.getRequestURI() = " + this.httpRequest.getRequestURI());
			log.debug("httpRequest.getQueryString() = " + this.httpRequest.getQueryString());
		}
	}

	public void service(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse,
			ECommUtil ecommUtil)
		throws Exception {
        // Used as the page to parse whenever process throws.
        String nextScreen = this.errorHTMLPage;

        // A failed init is recorded but does not stop processing. process still runs and the page
        // is still parsed.
        try {
        	init(httpRequest, httpResponse, ecommUtil);
        }
        catch( Exception E ) {
            log.log( E, "tcMain.service" );
            ecommUtil.setECommError( createEcommError( E) );
        }
        catch( ECommError E2 ) {

            log.log( E2, "tcMain.service" );
            E2.printStackTrace();
            ecommUtil.setECommError( E2 );
        }


        try {
             nextScreen = process();
         }
        catch( Exception E ) {
            ecommUtil.setECommError( createEcommError( E) );
        }
        catch( ECommError E2 ) {
            ecommUtil.setECommError( E2 );
        }

		if (trace.isOn(TraceFlag.DEBUG))
			log.debug(
				"tcMain.service - Beginning parse of the next screen --> " + nextScreen);

		ecommUtil.registerTPObject(this);
		ecommUtil.parse(nextScreen, httpResponse.getWriter(), true);
	}

	/**
	 * Nothing to clean up.
	 */
	public void cleanUp() {
		/* do nothing */
	}

    /**
     * Simple takes an exception and wraps it in a ECommError.
     *
     * @param  E  any exception, its stack trace is embedded in the user text
     *
     * @return    Resource Error with some of the stack information embedded in the ErrorText.
     */
    public static ECommError createEcommError( Exception E ) {
        ECommError ECE = new ECommError( 2, "5555" );
        ByteArrayOutputStream stackTraceOS = new ByteArrayOutputStream();
        PrintStream stackTraceStream = new PrintStream( stackTraceOS );
        E.printStackTrace( stackTraceStream );
        stackTraceStream.flush();

        // The whole stack trace goes into the user text of the returned error.
        ECE.setUserText( new StringBuffer().append( "Error in tcMain, error text is \n" ).append( E.toString() ).append("\n").append(stackTraceOS.toString()).toString() );
        return ECE;
    }

	protected void initLogger() {
		// first time only
		if (loggerInitialized == false) {
			// fall back to the default log at /tmp/ThinClient.log
			String logFileName = ecommUtil.getAppCfgParameter(tagLogFilePath);
			if (StringHelpers.isBlank(logFileName))
				logFileName = defaultLogFile;
			log.addLogger(new fileLogger(logFileName));
			loggerInitialized = true;
		}
		// next look up the trace flag
		String val = ecommUtil.getClientCfgData(tagTraceLevel);
		if (StringHelpers.isBlank(val) == false) {
			trace.set(val);
			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("tcMain::initLogger - trace level = " + val);
		}
	}

	protected void initNetServer() throws Exception {
		// first time only
		if (nsConnectionInitialized == false) {
			tcNetServer.init(ecommUtil, trace);
			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("tcMain::initNetServer - initialized");
			nsConnectionInitialized = true;
		}
		
	}

	protected String getSessionString(String key) {
		String val = (String) sessionData.get(key);
		if (val == null)
			val = "";
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("tcMain::getSessionString - key = " + key + ", value = " + val);
		return val;
	}

	protected tcRepeat getSessionRepeat(String key) {
		return (tcRepeat) sessionData.get(key);
	}

	/**
	 * Selection lists and form data are parsed before the job runs, so the job sees this request's
	 * tags, session values and lookup data.
	 */
	public String process() throws Exception, ECommError {
		parseSelection();
		parseFormData();

		String scr = null;
		String job = getField("job");
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("tcMain::process - job = " + job);
		// Job always takes precedence.
		if (StringHelpers.isBlank(job) == false) {
			scr = processJob(job);
			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("tcMain::process - nextScreen = processJob( job ) = " + scr);
		}
		// If job is missing or the job does not establish the next screen, default to 'scr=' parameter
		if (StringHelpers.isBlank(scr)) {
			scr = getField("scr");
			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("tcMain::process - scr = " + scr);
		}

		// Neither a job result nor an scr field gave a screen.
		if (StringHelpers.isBlank(scr))
			throw new tcError(1, false, MISSINGPARAM);

		// Only set when a screen was found.
		putTag("beginWorkTime", format.awdDate());
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("tcMain::process - Setting beginWorkTime to " + getTag("beginWorkTime"));

		return scr;
	}

	public void initEComm() throws Exception, ECommError {
		String cz = ecommUtil.getCZ();
		String traceVal = getValue(tagTraceLevel);
		if (false == StringHelpers.isBlank(traceVal)) {
			// note that the trace level can only go up.
			trace.or(new flag(traceVal));
		}
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("tcMain::initEComm - cz = " + cz);
	}

	/**
	 * Puts the named field into the tag data.
	 * @param name The name of the field.
	 * @param value The value of the field.
	 */
	public void putField(String name, String value) {
		putTag(name, value);
	}

	/**
	 * Return the value of the named form field as delivered by ECommUtil, or null.
	 * @param name The name of the field.
	 * @return The value of the field, or null.
	 */
	public String getField(String name) {
		String retVal = (String) ecommUtil.getMultipartFormData(name);
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("tcMain::getField - key = " + name + ", value = " + retVal);
		return retVal;
	}

	/**
	 * <p>Returns a pair of strings, reflecting the left and right sides of a compare expression.</p>
	 * <p>The text before the comparison token is looked up as a value. The text after it is
	 * used as a literal, unless it starts with '~', in which case the rest is looked up.</p>
	 * @param src The test condition to parse
	 * @param compToken The point of comparison.
	 * @param tokenPos The starting point of the comparison token.
	 * @param firstBuf (Output) The first computed value to compare.
	 * @param secondBuf (Output) The second computed value to compare.
	 * @return true
	 */
	public boolean getCompareValues(
			String src,
			String compToken,
			int tokenPos,
			StringBuffer firstBuf,
			StringBuffer secondBuf) {

		// The left side is always looked up through getValue. Only the right side can be a
		// literal, e.g. "ITEM_status==~SESS_status" looks up both sides, while "ITEM_status==OPEN"
		// compares with the text OPEN.
		String attr = src.substring(0, tokenPos);
		String left = getValue(src.substring(0, tokenPos));
		firstBuf.append(left);

		// The right side starts just past the operator. An empty right side, as in "ITEM_x==",
		// makes charAt(0) throw, which conditionIsTrue catches and turns into false.
		String secondExpression = src.substring(tokenPos + compToken.length());
		// Supports literal comparison values (and whitespace) as well as
		// expressions on the right.
		if (secondExpression.charAt(0) == '~') {
			// If leading with '~' then assume that we should look up the stuff after it.
			secondBuf.append(getValue(secondExpression.substring(1)));
		}
		else {
			// otherwise, leave the expression as an literal
			secondBuf.append(secondExpression);
		}

		return true;
	}

	public boolean compare(
			String firstValue,
			String secondValue,
			String compToken,
			boolean defaultVal) {

		boolean retVal;
		// A blank or unknown operator returns defaultVal.
		if (StringHelpers.isBlank(compToken))
			retVal = defaultVal;
		else if (compToken.equals("=="))
			retVal = StringHelpers.equals(firstValue, secondValue);
		else if (compToken.equals("!="))
			retVal = !StringHelpers.equals(firstValue, secondValue);
		else if (compToken.equals("<"))
			retVal = StringHelpers.lessThan(firstValue, secondValue);
		else if (compToken.equals(">"))
			retVal = StringHelpers.greaterThan(firstValue, secondValue);
		else
			retVal = defaultVal;
		return retVal;

	}

	public void putTag(String name, String value) {
		// Blank names are ignored.
		if (StringHelpers.isBlank(name) == false)
			tagData.put(name, value);
	}

	public String getTag(String name) {
		return getTag(name, "");
	}

	/**
	 * A blank stored value also returns defaultVal.
	 */
	public String getTag(String name, String defaultVal) {
		String val = (String) tagData.get(name);
		return StringHelpers.isBlank(val) ? defaultVal : val;
	}

	public String getCfg(String name) {
		return getCfg(name, "");
	}

	public String getCfg(String name, String defaultVal) {
		String val = ecommUtil.getClientCfgData(name);
		if (StringHelpers.isBlank(val))
			val = defaultVal;
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("tcMain::getCfg key = " + name + ", value = " + val);
		return val;
	}

	/**
	 * Generates an html select box for the selection list <code>key</code>, with the current value selected.
	 * If there is no selection list for <code>key</code>, returns a text field holding the current value.
	 * <br>If choosing <code>withBlank = true</code>, then insert a "blank", as represented by '<option>', as the
	 * first option in the select list.
	 * @param key The static field to build the selection list from.
	 * @param withBlank Insert a "blank", as represented by '<option>', as the first option in the select list.
	 * @return String The html select box or text field.
	 */
	String buildSelectList(String key, boolean withBlank) {

		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("tcMain::buildSelectList - key = " + key);

		try {
			ArrayList list;
			StringBuffer buf;
			String lookupKey = key;
			String name;
			// get the customized name for the key
			if (key.equals("QUEU"))
				name = "queue";
			else if (key.equals("STAT"))
				name = "status";
			else if (key.equals("UNIT"))
				name = "businessArea";
			else if (key.equals("WRKT"))
				name = "workType";
			else if (key.equals("OBJT"))
				name = "sourceType";
			else if (key.equals("AMTT"))
				name = "amountType";
			else if (key.equals("FOLD"))
				name = "folderType";
			else
				// just use the default
				name = key;

			list = sessionData.getSelectionList(key);

			// Get the current value
			String curValue = getValue("ITEM_" + name);
			if (StringHelpers.isBlank(curValue) == false)
				curValue = curValue.trim();
			else
				curValue = "";
			// if nothing for list, normally restricted to 'equal' type values
			String nameAdj = "DATA_";
			if (withBlank)
				// as a special case, allow blank values for this test
				nameAdj = "DATA_EQ_";

			// Nothing from the select file, just return a text field.
			if (list == null || list.size() == 0)
				return "<input type=text name=" + nameAdj + name + " value=\"" + escapeHtml(curValue) + "\">";

			buf = new StringBuffer(512);
			buf.append("<select name=");
			buf.append(nameAdj);
			buf.append(name);
			buf.append(">\n");
			if (withBlank)
				buf.append("<option>\n");

			int size = list.size();
			for (int i = 0; i < size; ++i) {
				String val = (String) list.get(i);
				// The current value is trimmed and matched without regard to case.
				if (curValue.equalsIgnoreCase(val))
					buf.append("<option selected>");
				else
					buf.append("<option>");
				buf.append(val);
				buf.append("\n");
			}
			buf.append("</select>\n");
			return buf.toString();
		} catch (Exception e) {
			log.log(e, "Building Selection list for " + key);
		}

		return "";
	}

	/**
	 * Escapes the five characters that matter inside a double-quoted attribute value.
	 */
	private static String escapeHtml(String s) {
		StringBuffer out = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c == '&')
				out.append("&amp;");
			else if (c == '<')
				out.append("&lt;");
			else if (c == '>')
				out.append("&gt;");
			else if (c == '"')
				out.append("&quot;");
			else if (c == '\'')
				out.append("&#39;");
			else
				out.append(c);
		}
		return out.toString();
	}

	private String currentRecordNo(String key) {
		String result = "";
		tcRepeat repeater = getSessionRepeat(key);
		// Returns an empty string when no repeat exists under key.
		if (repeater == null) {
			return result;
		}
		return Integer.toString(repeater.getCurRecordNo());
	}

	/**
	 * Given a repeat key and an offset, makes that record the current repeat record.
	 * @param key The name of the repeat record session data object.
	 * @param recOffset The offset of the record.
	 */
	private void loadRepeatRecord(String key, int recOffset) {
		tcRepeat repeater = getSessionRepeat(key);
		if (repeater == null)
			return;
		wbDataset rec = repeater.getRecord(recOffset);
		// A null record leaves the current repeat record unchanged.
		if (rec != null)
			curRepeatRec = rec;
	}

	/**
	 * Gets the value of a tag key.  The prefix of the key denotes where to look.
	 *
	 * <table border="1">
	 * <tr><th>Prefix</th><th>Source</th></tr>
	 * <tr><td>CFG_</td><td>The Configuration file</td></tr>
	 * <tr><td>ITEM_</td><td>The current repeat record, then the tag data, then the session data</td></tr>
	 * <tr><td>FLD_</td><td>A Post Variable or url/uri paramenter</td></tr>
	 * <tr><td>SESS_</td><td>The Session data values</td></tr>
	 * <tr><td>REPREC_</td><td>The current record number of the repeat record</td></tr>
	 * <tr><td>REPCONTINUE_</td><td>The continuation key of the repeat record</td></tr>
	 * <tr><td>CLEAR:</td>
	 *     <td>Clears the session key from session data cache.</td></tr>
	 * <tr><td>SELECT_</td>
	 *     <td>Builds a select list based on the Key's physical value</td></tr>
	 * <tr><td>SELECT2_</td>
	 *     <td>Builds a select list, with an empty option too</td></tr>
	 * <tr><td>SELECTBOX_</td>
	 *     <td>Gets the key from the session data</td></tr>
	 * <tr><td>IMAGE_DIR</td>
	 *     <td>The web server's image directory</td></tr>
	 * <tr><td>SRC_IMAGE_DIR</td>
	 *     <td>The web server's source image directory</td></tr>
	 * <tr><td>HELP_DIR</td>
	 *     <td>The web server's help directory</td></tr>
	 * <tr><td>++</td>
	 *     <td>Increments the key value by one</td></tr>
	 * <tr><td>--</td>
	 *     <td>Decrements the key value by one</td></tr>
	 * <tr><td>debug_Msg</td>
	 *     <td>The debug message from the session data</td></tr>
	 * <tr><td>HELP_</td><td>Always an empty string</td></tr>
	 * <tr><td><i>otherwise</i></td>
	 *     <td>The super class</td></tr>
	 * </table>
	 *
	 *
	 * @param key Name of the key to get the value for
	 * @return   The key's physical state/value
	 */
	public String getValue(String key) {
		String value = getValueImpl(key);
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("tcMain::getValue - key = " + key + ", value = " + value);
		return value;
	}

	public String getValueImpl(String key) {
		String value;
		try {
			if (key.startsWith("CFG_")) {
				// e.g., CFG_ns2.databasename
				value = getCfg(key.substring(4));
			} else if (key.startsWith("ITEM_")) {
				// look for occurrences in the current record first, then in global tags, finally in session data
				key = key.substring(5);
				value = null;
				if (curRepeatRec != null)
					value = curRepeatRec.get(key);
				if (StringHelpers.isBlank(value)) {
					value = getTag(key);
					if (StringHelpers.isBlank(value))
						value = getSessionString(key);
				}
			} 
			else if (key.startsWith("FLD_")) {
				// e.g., FLD_perfAssigneeId
				key = key.substring(4);
				value = getField(key);
			} 
			else if (key.startsWith("SESS_")) {
				key = key.substring(5);
				value = getSessionString(key);
			} 
			else if (key.startsWith("REPREC_")) {
				value = currentRecordNo(key.substring(7));
			} 
			else if (key.startsWith("REPCONTINUE_")) {
				tcRepeat repeater = getSessionRepeat(key.substring(12));
				value = ((repeater == null) ? "" : repeater.getContinuationKey());
			} 
			else if (key.startsWith("CLEAR:")) {
				String clearKey = key.substring(6);
				if (StringHelpers.isBlank(clearKey) == false)
					sessionData.removeData(clearKey);
				value = "";
			} 
			else if (key.startsWith("SELECT_")) {
				value = buildSelectList(key.substring(7), false);
			} 
			else if (key.startsWith("SELECT2_")) {
				value = buildSelectList(key.substring(8), true);
			} 
			else if (key.startsWith("SELECTBOX_")) {
				// look up the session data under the rest of the key
				value = (String) sessionData.get(key.substring(10));
			} 
			else if (key.equalsIgnoreCase("IMAGE_DIR")) {
				// With client "c1", no IMAGE_DIR setting and a "/" separator this gives
				// "c1/images/". The separator comes from File.separator, so it follows the
				// server's platform.
				value = getCfg("IMAGE_DIR", "images");
				value = new StringBuffer().append(ecommUtil.getClient()).append(pathSeparator).append(value).append(pathSeparator).toString();
			} 
			else if (key.equalsIgnoreCase("SRC_IMAGE_DIR")) {
				value = getCfg("SRC_IMAGE_DIR", "srcImages");
				value = new StringBuffer().append(ecommUtil.getClient()).append(pathSeparator).append(value).append(pathSeparator).toString();
			} 
			else if (key.startsWith("++")) {
				// Increment an incrementable field
				key = key.substring(2);
				value = getValue(key);
				value = String.valueOf(StringHelpers.intValue(value) + 1);
			}
			// Decrement an incrementable field
			else if (key.startsWith("--")) {
				key = key.substring(2);
				value = getValue(key);
				value = String.valueOf(StringHelpers.intValue(value) - 1);
			} 
			else if (key.equalsIgnoreCase("HELP_DIR")) {
				value = getCfg("HELP_DIR", "help");
				value = new StringBuffer().append(ecommUtil.getClient()).append(pathSeparator).append(value).append(pathSeparator).toString();
			} 
			else if (key.equalsIgnoreCase("debug_Msg")) {
				value = sessionData.debugMsg.toString();
			} 
			else {
				// delegate to super class
				if (key.startsWith("HELP_")) {
					// not supported
					value = "";
				} else
					value = super.getValue(key);
			}
		} catch (Exception E) {
			log.log(E, "tcMain::getValue( " + key + " )");
			value = "";
		}
		return value;
	}

	public int getTotalRepeatCount(String repRecName) {
		int retVal;
		tcRepeat repeater = getSessionRepeat(repRecName);
		if (repeater == null) {
			retVal = 0;
		} else
			retVal = repeater.numberRecords();
		return retVal;
	}

	/**
	 * Queries the current repeat queue to see if data records are available.
	 * The next record, if any, becomes the current repeat record.
	 * @param repName The name of the repeat record session data object.
	 * @return Boolean TRUE or FALSE
	 */
	public boolean recordIsAvailable(String repName) {
		boolean exists = false;
		tcRepeat repeater = getSessionRepeat(repName);
		if (repeater == null)
			return exists;

		// This advances the repeater's cursor, so every call consumes a record. When none is left,
		// curRepeatRec keeps the last record it was given.
		wbDataset nextRec = repeater.getNextRecord();
		if (nextRec == null)
			return exists;
		curRepeatRec = nextRec;
		exists = true;
		return exists;
	}

	/**
	 * Check whether a condition is true.
	 * Handles WORK_UPDATEABLE, TRACE_ON, REPDATA_, REPMORE_, EXISTS_, TRUE_ and
	 * comparisons with ==, !=, &lt; and &gt;; anything else goes to the super class.
	 * @param condition The condition to check.
	 * @return Whether the condition holds.
	 */
	public boolean conditionIsTrue(String condition) {
		try {

			if (condition.equalsIgnoreCase("WORK_UPDATEABLE")) {
				// the work is updateable if the user holds the lock and the update flag is set
				String userId = getSessionString(stdFields.UserID.getName());
				String strLockedBy = getValue("ITEM_lockedBy");
				String lockedBy;
				if (StringHelpers.isBlank(strLockedBy))
					lockedBy = "";
				else
					lockedBy = strLockedBy.trim();
				String strUpdateFlag = getValue("ITEM_updateFlag");

				// The flag matches "Y" in either case. The user must also equal the trimmed
				// lockedBy exactly.
				boolean updateFlag = strUpdateFlag.equalsIgnoreCase("Y");
				return userId.equals(lockedBy) && updateFlag;
			}
			// Check whether the trace level is on
			else if (condition.equals("TRACE_ON")) {
				// True when any trace bit is set.
				return trace.base > 0;
			}

			else if (condition.startsWith("REP")) {
				// Both REPDATA_ and REPMORE_ are 8 characters long, so substring(8) yields the
				// repeat name for either, e.g. "REPMORE_REP_WORK" gives "REP_WORK". A missing
				// repeat is reported as false before the prefix is checked.
				String repName = condition.substring(8);
				tcRepeat repeater = getSessionRepeat(repName);
				if (null == repeater) {
					if (trace.isOn(TraceFlag.DEBUG))
						log.debug("tcMain::conditionIsTrue - Repeat record ( " + repName + " ) not found.");
					return false;
				} else if (condition.startsWith("REPDATA_")) { // we have data in the record set		
					return (repeater.numberRecords() > 0);
				} else if (condition.startsWith("REPMORE_")) { // more records to be had
					return repeater.queryMoreRecords();
				} else {
					if (trace.isOn(TraceFlag.DEBUG))
						log.debug("tcMain::conditionIsTrue - Invalid REP condition ( " + condition + " )");
					return false;
				}
			} else if (condition.startsWith("EXISTS_")) { // may be any object, session, item, etc.
				String v = getValue(condition.substring(7));
				// Null and empty values both count as not existing.
				if (v != null && v.length() > 0)
					return true;
				return false;
			} else if (condition.startsWith("TRUE_")) {
				String v = getValue(condition.substring(5));
				return StringHelpers.isTrue(v);
			} else {
				String op = null;
				// Operators are searched in the order ==, !=, <, > and only the first one found
				// splits the condition. "<=" is not an operator here: "ITEM_x<=5" splits at "<"
				// and compares against the literal "=5".
				int opPos = condition.indexOf("==");
				if (-1 != opPos) {
					op = "==";
				} else {
					opPos = condition.indexOf("!=");
					if (-1 != opPos) {
						op = "!=";
					} else {
						opPos = condition.indexOf("<");
						if (-1 != opPos) {
							op = "<";
						} else {
							opPos = condition.indexOf(">");
							if (-1 != opPos)
								op = ">";
						}
					}
				}

				if (-1 != opPos && null != op) {
					StringBuffer firstVal = new StringBuffer("");
					StringBuffer secondVal = new StringBuffer("");
					getCompareValues(condition, op, opPos, firstVal, secondVal);
					boolean expectedVal = true;
					return compare(firstVal.toString(), secondVal.toString(), op, expectedVal);
				}

				else
					return super.conditionIsTrue(condition);
			}
		} catch (Exception e) {
			log.log(e, "tcMain::conditionIsTrue ( " + condition + " )  ");
			return false;
		}
	}

	protected String processJob(String job) throws tcError {
		String nextScreen;
		String userID = getSessionString(stdFields.UserID.getName());
		if (trace.isOn(72L))
			log.log(TCJOB, job, userID);
		nextScreen = tcNetServer.job(ecommUtil, job, sessionData, dataHost, tagData, replace, trace);
		if (trace.isOn(72L))
			log.log(TCJOBDONE, new Object[] { job, userID, nextScreen });
		return nextScreen;
	}

	protected void parseSelection() throws tcError {
		if (StringHelpers.isTrue(getSessionString("selectionParsed")))
			return;

		String selFile = ecommUtil.getClientCfgData("selfile");
		// default to Selection.tbl under clients/"name"/tables
		if (StringHelpers.isBlank(selFile))
			selFile = new StringBuffer().append(ecommUtil.getBasePath()).append(pathSeparator).append(ecommUtil.getClient()).append(pathSeparator).append("tables").append(pathSeparator).append("Selection.tbl").toString();
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("tcMain::parseSelection - reading selection file --> " + selFile);
		try {
			FileReader inFile = new FileReader(selFile);
			BufferedReader inBuffer = new BufferedReader(inFile);
			String L = null;
			// each line is field=values; blank lines and lines starting with '*' are skipped
			while ((L = inBuffer.readLine()) != null) {
				if (StringHelpers.isBlank(L) || L.charAt(0) == '*')
					continue;
				int delimPos = L.indexOf("=");
				String field = L.substring(0, delimPos).trim();
				String values = L.substring(delimPos + 1).trim();
				sessionData.addSelectionValue(field, values);
			}
			inFile.close();
		} catch (Exception E) {
			log.debug("tcMain - Exception in parseSelection, " + E.getMessage());
		}

		// The marker is set even if reading the file failed, so the selection file is read at most
		// once per session.
		sessionData.set("selectionParsed", "Yes");
	}

	protected void parseFormData() throws tcError {
		boolean rememberFields = false;
		boolean allowBlanks = false;

		// The restored lookup is loaded before the loop so that DATA_ fields in this request are
		// added on top of it.
		if (getField("RESTORE_ARGS") != null)
			dataHost = sessionData.getLastLookup();
		// ALLOW_BLANKS is read before the loop because parameter order is not fixed and the flag
		// must be known before any DATA_ field is handled.
		String strAllowBlanks = getField("ALLOW_BLANKS");
		if (strAllowBlanks != null && StringHelpers.isTrue(strAllowBlanks))
			allowBlanks = true;
		String name = null;

		Enumeration httpParameters = ecommUtil.getMultipartParameterNames();
		while (httpParameters.hasMoreElements()) {
			Object tmp = httpParameters.nextElement();
			if (tmp instanceof String == false)
				continue;

			name = (String) tmp;
			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("tcMain::parseFormData - processing httpRequest parameter = " + name);
			if (name.equalsIgnoreCase("RESTORE_ARGS"))
				continue;
			else if (name.equalsIgnoreCase("SAVE_ARGS"))
				rememberFields = true;
			else if (name.equalsIgnoreCase("ALLOW_BLANKS"))
				continue;
			else if (name.equalsIgnoreCase("ERROR_HTML"))
				errorHTMLPage = getField(name);
			// force UserID to be upper case
			else if (name.equalsIgnoreCase(stdFields.UserID.getName())) {
				String userId = getField(name);
				// Stored upper case. WORK_UPDATEABLE later compares it case-sensitively with
				// lockedBy.
				sessionData.set(stdFields.UserID.getName(), userId.toUpperCase());
			}

			else if (name.startsWith("TAG_") || name.startsWith("tag_"))
				// e.g., tag_searchAssignee=none
				putTag(name.substring(4), getField(name));
			else if (name.startsWith("SESS_") || name.startsWith("sess_")) {
				// e.g., sess_lastModifiedUserID=1642
				String param = name.substring(5);
				String val = getField(name);
				sessionData.set(param, val);
			} else if (name.startsWith("LOAD_") || name.startsWith("load_")) {
				// e.g., load_REP_FIRSTJOB=15
				loadRepeatRecord(name.substring(5), Integer.parseInt(getField(name)));
			}
			// Unlock the records of the repeat record that are locked by the user
			else if (name.equalsIgnoreCase("unlock")) {
				String repName = getField(name);
				tcRepeat repeater = getSessionRepeat(repName);
				if (repeater == null)
					continue;
				int listSize;
				String userID = null;
				wbDataset root, rec, lockedBy, unlockRec;
				boolean updateChgs;
				wbDataset unlockData = new wbDataset();
				root = unlockData.newChild("AWD");

				updateChgs = false;
				listSize = repeater.numberRecords();
				userID = getSessionString(stdFields.UserID.getName());
				stdFields.UserID.set(root, userID);
				for (int ii = 0; ii < listSize; ++ii) {
					rec = repeater.getRecord(ii);
					lockedBy = rec.childByName(stdFields.LockedBy.getName());
					// Only records locked by this user are sent, compared without regard to case.
					// The job runs only if at least one record matched.
					if (null != lockedBy && userID.equalsIgnoreCase(lockedBy.getText())) {
						updateChgs = true;
						unlockRec = root.newChild(rec.getNodeName());
						unlockRec.setAttribute("id", rec.getID());
						unlockRec.setAttribute("unlock", "Y");
						// The lockedBy node is moved out of the session record into the unlock
						// request, so afterwards the cached record no longer shows a lock.
						unlockRec.addChild(rec.removeChild(lockedBy));
					}
				}
				if (updateChgs)
					// do general unlock
					tcNetServer.job(ecommUtil, StringHelpers.getDefValue(
						ecommUtil.getAppCfgParameter("unlockJob"),
						"AWDUnlockWork"), sessionData, unlockData, null, null, trace);
			} else if (name.startsWith("REPLACE_")) {
				// REPLACE_<repeat rec name>.<record number>
				Integer attribID;
				// The search for '.' starts past the 8-character prefix, e.g. "REPLACE_REP_WORK.3"
				// gives repeat "REP_WORK" and record 3.
				int dotPos = name.indexOf('.', 8);
				String repeatName = name.substring(8, dotPos);
				attribID = Integer.valueOf(name.substring(dotPos + 1));
				tcRepeat repeater = getSessionRepeat(repeatName);
				if (repeater != null)
					replace = repeater.getRecord(attribID);
			} else if (name.startsWith("DATA_")) {
				if (dataHost == null)
					dataHost = new wbDataset("DST");
				// don't save empty values unless blanks are allowed
				String value = getField(name);
				// Blank values are dropped unless ALLOW_BLANKS was true, so an empty search box
				// adds no criterion.
				if (!StringHelpers.isBlank(value) || allowBlanks) {
					name = name.substring(5);
					// Careful, need to watch i.e., xxx_EQ_n232 and
					// xxx_NOTEQ_123
					if (name.startsWith("EQ_"))
						LookupHelpers.addCriteria(dataHost, name.substring(3), "=", value);
					else if (name.startsWith("NOTEQ_"))
						LookupHelpers.addCriteria(dataHost, name.substring(6), "<>", value);
					// comparison stuff
					else if (name.startsWith("LT_"))
						LookupHelpers.addCriteria(dataHost, name.substring(3), "<", value);
					else if (name.startsWith("LTEQ_"))
						LookupHelpers.addCriteria(dataHost, name.substring(5), "<=", value);
					else if (name.startsWith("GT_"))
						LookupHelpers.addCriteria(dataHost, name.substring(3), ">", value);
					else if (name.startsWith("GTEQ_"))
						LookupHelpers.addCriteria(dataHost, name.substring(5), ">=", value);

					else
						dataHost.set(name, value);
				}
			} // DATA_
		}
		// Saved after the loop so the stored lookup holds every DATA_ criterion from this request.
		if (rememberFields)
			sessionData.setLastLookup(dataHost);
	}

	public String getErrorLogTag() {
		return "[ThinClientERR]";
	}

	public String getInfoLogTag() {
		return "[ThinClientINFO]";
	}

	public int getDollarPrecision() {
		return 2;
	}

	public int getSharePrecision() {
		return 4;
	}

	/**
	 * Inserts a given string at an arbitrary position in another string.
	 *
	 * @param target The base string.
	 * @param str The string to insert.
	 * @param pos The character position to insert the string at.
	 * @return The resulting string.
	 */
	public String insertAt(String target, String str, int pos) {
		// A negative pos prepends and a pos past the end appends, e.g. insertAt("abcd", "X", 2)
		// gives "abXcd".
		if (pos < 0)
			return (new StringBuffer().append(str).append(target).toString());
		if (pos > target.length()) {
			return (new StringBuffer().append(target).append(str).toString());
		}

		String strBeg = target.substring(0, pos);
		String strEnd = target.substring(pos);
		return new StringBuffer().append(strBeg).append(str).append(strEnd).toString();
	}

}
