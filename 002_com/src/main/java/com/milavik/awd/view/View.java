package com.milavik.awd.view;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.awdServer.iVSEncoding;
import com.milavik.awd.util.ClassCache;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ListIterator;

/**
 * View builds the requests sent to an AWD server and parses the
 * responses it returns. Subclasses define the request and response
 * fields of a particular view.
 */
public class View 
{

	private static ClassCache views = new ClassCache();
	
	public static final dataField VIEWNAME	= new dataField("VIEWNAME",null,8,true, null);

	// Trace Logging messages
	public static final awdMessageFormat BUILDVIEW	= new awdMessageFormat("BUILDVIEW","Building {0}");
	public static final awdMessageFormat PARSEVIEW	= new awdMessageFormat("PARSEVIEW","Parsing {0}, Data len ({1}), Fixed Len ({2}), Records ({3}).");
	public static final awdMessageFormat VIEWERROR	= new awdMessageFormat("VIEWERROR","ViewError in {0}, Code: {1}, Message : {2}.");
	public static final awdMessageFormat VIEWHDRERR = new awdMessageFormat("VIEWHDRERR", "An error {0} was recieved for view {1} : {2}.");
	public static final awdMessageFormat VIEWDATASET = new awdMessageFormat("VIEWDATASET", "There is less data then expected in the repeat record for view {0}.");
	public static final awdMessageFormat ADDVIEWFIELD = new awdMessageFormat("ADDVIEWFIELD", "Adding field {0} = ({1}) to view.");
	public static final awdMessageFormat MAXREQRECS = new awdMessageFormat ("MAXREQRECS", "maximum number of request records was exceded.");

	private iVSEncoding encoder;

	/**
	 * Interface to the View static factory.
	 * Call getView(viewName,false);
	 * @param viewName the name of the requested View
	 * @return View obtained from the class cache (loads if necessary)
	 * or null, if no way to load that View.
	 */
	public static View getView(String viewName) {
		return(getView(viewName,false));
	}

	/**
	 * View static factory.
	 * Returns the referenced View class, or 
	 * a default one if not present and createDefault is set.
	 * @param viewName the name of the indicated view class
	 * @param createDefault if the view is not found, return a generic instance.
	 * @return View indicated.
	 */
	public static View getView(String viewName, boolean createDefault){

		try{
			// Unqualified names resolve in the views package; any dotted name is loaded as given.
			if(viewName.indexOf('.') == -1){
				View o =  (View)views.newClass(new StringBuffer("com.milavik.awd.view.views.").append(viewName).toString());
				return o;
			}
			else{
				return (View)views.newClass(viewName);
			}
		}
		catch (Exception e){
			// With createDefault a plain View is returned and the failure is not logged; otherwise
			// it is logged and null returned.
			if(createDefault)
				return new View();
			log.log(e, new StringBuffer("View::getView( ").append(viewName).append(" )").toString());
			return null;
		}
	}

	/**
	 * Empty out the ClassCache.
	 */
	public static void purgeViews() {
		views.purgeAllClasses();
	}

	/**
	 * Build a view based on the supplied wbDataset.
	 * @param data the input data
	 * @param trace the debug/trace settings indicating what messages to process
	 * @return the String "encoded" to the host format
	 * @throws awdError if processing an error occurs
	 */
	public String buildRequest(wbDataset data, TraceFlag trace) throws awdError
	{
		try {

			this.preBuild(data,trace);

			StringWriter out = new StringWriter(1024);

			if (trace.isOn(TraceFlag.ViewBuild))
				log.log(BUILDVIEW,this.getViewName());

			// Header order is fixed: "VIEW", the view name (8 wide), the user ID, then "000",
			// before the fixed and repeated fields.
			out.write("VIEW");
			VIEWNAME.toHost(this.getViewName(), out);
			String userID = stdFields.UserID.get(data);

			stdFields.UserID.toHost(userID, out);

			out.write("000");

			this.buildRequestFixed(data, out, trace);
			this.buildRequestVariable(data, out,trace);

			this.postBuild(data,trace);

			return out.getBuffer().toString();
		}
		catch(awdError ae){
			throw ae;
		}
		catch (Exception e){
			log.log(e, "View::buildRequest()");
			throw awdError.internalError(106);
		}
	}

	/**
	 * Construct the fixed part of the VIEW request. 
	 *
	 * @param data a wdDataset holding the data to be held over from teh raw 
	 * request and used to build the outbound data stream.
	 * @param out a Writer to which the data is written.
	 * @param trace a valid TraceFlag for processing debug messages.
	 * @throws awdError if unrecoverable error occur during processing.
	 */
	protected void buildRequestFixed(wbDataset data, Writer out,
        TraceFlag trace) throws awdError
    {
		try {
			dataField[] requestFields = this.getRequestFixedFields();
			for (int i=0; i<requestFields.length; i++)
			{
				String value = requestFields[i].get(data);
				requestFields[i].toHost(value, out);
				if (trace.isOn(TraceFlag.ViewBuild))
					log.log(ADDVIEWFIELD,requestFields[i].getName(),value);
			}
		}
		catch (awdError ae){
			throw ae;
		}
		catch (Exception e){
			log.log(e, "View::buildRequestFixed()");
			throw awdError.internalError(111);
		}
	}

	/**
	 * Construct the repeated part of the VIEW request. 
	 *
	 * @param data a wdDataset holding the data to be held over from teh raw 
	 * request and used to build the outbound data stream.
	 * @param out a Writer to which the data is written.
	 * @param trace a valid TraceFlag for processing debug messages.
	 * @throws awdError if unrecoverable error occur during processing.
	 */
	protected void buildRequestVariable(wbDataset data, Writer out,
        TraceFlag trace) throws awdError
    {
		try {
			dataField[] requestFields = this.getRequestVariableFields();
			if( requestFields == null || requestFields.length == 0)
				return;

			wbDataset groupNode = data.getDatasetByName( this.getRequestVariableGroupNodeName() );
			if( groupNode == null)
				return;

			// More group records than getMaxRequestRecords() is an error; the base limit is 0, so
			// any record fails unless a subclass raises it.
			if( groupNode.numberDatasets() > this.getMaxRequestRecords() )
			{
				if( trace.isOn(TraceFlag.UserError))
					log.log(MAXREQRECS);
				throw new awdError(MAXREQRECS);
			}
	
			ListIterator it = groupNode.iterateDatasets();
			wbDataset item;
			String value;
			while( it.hasNext())
			{
				item = (wbDataset) it.next();
           		for (int i=0; i<requestFields.length; i++)
       			{
           			// Repeat values are read by field name from each child dataset in group order.
           			value = item.get(requestFields[i].getName() );
           			requestFields[i].toHost(value, out);
           			if (trace.isOn(TraceFlag.ViewBuild))
               			log.log(ADDVIEWFIELD,  requestFields[i].getName(),  value);
       			}
			}
		}
		catch (awdError ae){
			throw ae;
		}
		catch (Exception e){
			log.log(e, "View::buildRequestVariable");
			throw awdError.internalError(112);
		}
	}

	/** 
	 * Parse the incoming header data and determine if there was an
	 * error or not. If the response was an error throw the ViewError
	 * with the error code.
	 * @throws ViewError if a view error was encountered
	 * @throws awdError if unprocessed error was encountered.
	 */
	public void checkResponse(String viewData, TraceFlag trace) throws awdError
	{
		// The header must hold at least 24 characters because the error code is read from 21 to
		// 24.
		if( viewData.length() < 24)
		{
			log.debug("Invalid view buffer returned for " + getViewName());
			throw awdError.internalError(131);
		}

		try 
		{
			int viewErr = Integer.parseInt(viewData.substring(21,24));
			if( trace.isOn(TraceFlag.DEBUG))
				log.debug("viewErrr  :" + viewErr);

			if (this.checkHeaderError(viewErr))
			{
				String err = "";
				// Long buffers take the message from 27 to 80; shorter ones take everything from
				// 27.
				if (viewData.length() > 107)
					err = viewData.substring(27,80).trim();
				else
					err = viewData.substring(27).trim();

				log.log(VIEWHDRERR, new Object[] {new Integer(viewErr), getViewName(), err} );
				throw awdError.internalError(103);
			}

			this.parseError(viewData);
		}
		catch(ViewError ve){
			if (trace.isOn(TraceFlag.ViewErrors))
				log.log(VIEWERROR,new Object[] {this.getViewName(),ve.getCode(),ve.getMessage()});
			throw ve;
		}
		catch(awdError ae){
			throw ae;
		}
		catch (IndexOutOfBoundsException e) {
			log.log(e, new StringBuffer("View::parseResponse (").append(getViewName()).append(")").toString());
			throw awdError.internalError(109);
		}
		catch (Exception e) {
			log.log(e, new StringBuffer("View::parseResponse (").append(getViewName())
							.append(")").toString());
			throw awdError.internalError(104);
		}

	}

	/**
	 * Parse the incomming view into the supplied dataset.
	 * @param viewData String holding the raw view response
	 * @param output the wbDataset into which fields should be set
	 * @param trace the debug/trace settings to indicate what messages 
	 * should be processed by the logging system.
	 * @throws ViewError iff an error is found in the parse process.
	 * @throws awdError wrapping unpredicatable errors.
	 */
	public void parseResponse(String viewData, wbDataset output, TraceFlag trace) throws awdError
	{

		try 
		{
			// Header layout: fixed length at 0-5, repeat record length at 5-10, record count at
			// 10-13, all decimal.
			int fixedLen = Integer.parseInt(viewData.substring(0,5));
			int varLen = Integer.parseInt(viewData.substring(5,10));
			int varRecs = Integer.parseInt(viewData.substring(10,13));

			if( trace.isOn(TraceFlag.DEBUG))
			{
				log.debug("viewLen   :" + viewData.length());
				log.debug("fixedLen  :" + fixedLen);
				log.debug("varLen    :" + varLen);
				log.debug("varRecs   :" + varRecs);
			}

			if (trace.isOn(TraceFlag.Views))
				log.log(PARSEVIEW,new Object[] {this.getViewName(), new Integer(viewData.length()), new Integer(fixedLen), new Integer(varRecs)});

			// parseError throws on a non-blank return code, otherwise gives the offset where fixed
			// fields begin.
			int offs = this.parseError(viewData);

			// preParse returning false skips both fixed and repeat parsing, but postParse still
			// runs.
			if( this.preParse(viewData,offs,output,trace))
			{
				this.parseFixed(viewData, offs, output, trace);
				if( varRecs > 0)
					this.parseVariable(viewData, fixedLen+27, varRecs, varLen, output, trace);
			}
			this.postParse(viewData,output,trace);
		}
		catch(ViewError ve){
			if (trace.isOn(TraceFlag.ViewErrors))
				log.log(VIEWERROR,new Object[] {this.getViewName(),ve.getCode(),ve.getMessage()});
			throw ve;
		}
		catch(awdError ae){
			throw ae;
		}
		catch (IndexOutOfBoundsException e) {
			log.log(e, new StringBuffer("View::parseResponse (").append(getViewName()).append(")").toString());
			throw awdError.internalError(109);
		}
		catch (Exception e) {
			log.log(e, new StringBuffer("View::parseResponse (").append(getViewName())
							.append(")").toString());
			throw awdError.internalError(104);
		}

	}

	/**
	 * See if we got a non-Process error from host syste,.
	 * @param errCode
	 * @return boolean indication iff errCode was an error.
	 */
	protected boolean checkHeaderError(int errCode)
	{
		if (errCode != 0)
			return true;
		else
			return false;
	}

	/**
	 * Parse the fixed (non-repeating) part of the view.
	 * @param viewData a String with the raw response from the host.
	 * @param offs the offset into viewData at which to start parsing
	 * @param output the wbDataset into which the fiels should be set.
	 * @param trace the debug/trace settings for logging
	 * @throws awdError if there was an error in the parse (wrapping around any error encountered).
	 */
	protected void parseFixed(String viewData, int offs, wbDataset output, TraceFlag trace)
	throws awdError
	{
		this.parseDataset(viewData, offs, output, this.getResponseFixedFields(), trace);
	}

	/**
	 * Parse the repeated portion of the view.
	 * @param viewData a String with the raw response from the host.
	 * @param offs the offset into viewData at which to start parsing
	 * @param varRecs int with the number of repeat records to parse.
	 * @param varLen int with the length of one repeat record.
	 * @param output the wbDataset into which the fiels should be set.
	 * @param trace the debug/trace settings for logging
	 * @throws awdError if there was an error in the parse (wrapping around any error encountered).
	 */
    protected void parseVariable(String viewData, int offs, int varRecs, 
            int varLen, wbDataset output, TraceFlag trace) throws awdError
    {
        String groupNodeName = this.getReponseVariableGroupNodeName();
        wbDataset groupNode = output;
		if (! StringHelpers.isBlank(groupNodeName) )
		{
			// A named group is reused if present or created; with no name, records go straight
			// under output.
			groupNode = output.getDatasetByName(groupNodeName);
			if( groupNode == null)
				groupNode = output.newDataset( groupNodeName);
		}
        for (int i=0; i<varRecs; i++){
			if( trace.isOn(TraceFlag.ViewParse))
				log.debug("Parsing  rec # " + i + ", offs = " + offs + " : Record Type (" + 
				getRecordType(viewData,offs) + ") Record ID (" + getRecordID(viewData,offs) + ")");
            wbDataset ds = groupNode.newDataset( getRecordType(viewData,offs), getRecordID(viewData,offs) );
            this.parseDataset(viewData, offs, ds, getResponseVariableFields(), trace);
            // Each record is varLen wide no matter how many field characters were used; record i
            // starts at offs + i*varLen.
            offs = offs + varLen;
        }
	}

	/**
	 * Parse the given fields from the view data into one dataset.
	 * @param viewData a String with the raw response from the host.
	 * @param offs the offset into viewData at which to start parsing
	 * @param data the wbDataset into which the fiels should be set.
	 * @param fields a set of dataFields used to parse the data.
	 * @param trace the debug/trace settings for logging
	 * @throws awdError if there was an error in the parse (wrapping around any error encountered).
	 */
	protected void parseDataset(String viewData, int offs, wbDataset data, dataField[] fields, TraceFlag trace)
		 throws awdError
	{

		if(fields == null)
			return;
		try
		{
			String value;
			for (int i=0; i < fields.length; i++)
			{
				value = fields[i].parse(viewData,offs);
				// Fields are consecutive, each starting where the previous one's length ends.
				offs = offs + fields[i].getLength();
				data.set(fields[i].getName(), value);
				if (trace.isOn(TraceFlag.ViewParse))
					log.debug("Parsing " + fields[i].getName() + " (" + value + ")");
			}
		}
		catch(IndexOutOfBoundsException ob){
			log.log(VIEWDATASET,this.getViewName());
			throw awdError.internalError(107);
		}
		catch (Exception e) {
			log.log(e, new StringBuffer("View::parseDataset(").append(getViewName())
					.append(")").toString());
			throw awdError.internalError(108);
		}
	}

	/**
	* Return the name of this View.
	*
	* @return String containing View name.
	*/
	 public String getViewName() { return "View"; }

	/**
	* Returns the <b>static</b> list of request fields
	*/
	protected static dataField[] empty = new dataField[0];
	public dataField[] getRequestFixedFields() { return empty; }
	public dataField[] getRequestVariableFields() { return empty; }
	public String getRequestVariableGroupNodeName() { return null; }
	public int getMaxRequestRecords() {return 0; }
	public String getReponseVariableGroupNodeName() { return null; }


	/**
	* Returns the <b>static</b> list of response fields
	*/
	public dataField[] getResponseFixedFields() { return empty; }
	public dataField[] getResponseVariableFields() {	return empty; }

	protected void preBuild(wbDataset data, TraceFlag trace) throws awdError{}
	protected void postBuild(wbDataset data, TraceFlag trace) throws awdError{}
	protected boolean preParse(String viewData, int offs, wbDataset recs, TraceFlag trace) throws awdError{ return true; }
	protected void postParse(String viewData, wbDataset recs, TraceFlag trace) throws awdError{}

	public iVSEncoding getEncoder() { return encoder;}
	public String getRecordType(String viewData, int offs) { return "defaultRecord"; }
	public String getRecordID(String viewData, int offs) { return null; }

	/**
	* Parse the returncode and return message.
	* If the returncode is missing or empty, no error has occured.
	* Otherwise generate and throw a ViewError object.
	*/
	protected int parseError(String viewData) throws awdError
	{
		String errCode = "";
		String errMsg = "";
		try {
			// The return code sits at offset 27 and the message at 34.
			errCode = stdFields.ReturnCode.parse(viewData,27);
			errCode = errCode.trim();
			if (this.checkError(errCode))
			{
				errMsg = stdFields.ReturnMsg.parse(viewData,34);
				errMsg = errMsg.trim();
				throw new ViewError(errCode, errMsg);
			}
			// On success fixed fields start at 112.
			return 112;
		}
		catch(ViewError ve){
			throw ve;
		}
		catch(Exception e){
			log.log(e, new StringBuffer("View::parseError (").append(getViewName()).append(")").toString());
			throw awdError.internalError(105);
		}
	}

	/**
	 * Check the return code, non-blank implies an error
	 * @param errCode the return code to check.
	 */
	protected boolean checkError(String errCode)
	{
		if (errCode != null && errCode.length() >0)
			return true;
		else
			return false;
	}

	/**
	 * Get the offset for a particular field name.
	 */
	protected static int calcOffset(dataField[] fields, dataField key) {
		// Returns the sum of the lengths before the first field whose name matches the key, or -1
		// when none does.
		int nOffset = 0;
		for(int i=0; i<fields.length; i++) {
			if(fields[i].getName().equals(key.getName()))
				return nOffset;
			else
				nOffset = nOffset + fields[i].getLength();
		}
		return -1;
	}

}
