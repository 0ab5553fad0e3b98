/*
 * Runs a polling loop that takes request messages from a configured dequeuer, passes each through
 * the job server's exits, optional XSL translation and job execution, and routes the result to a
 * response or error enqueuer. init reads the dequeuer and enqueuer class names and their init
 * datasets from a configuration dataset, creates them reflectively, and loads the optional
 * error-code translation table and XSL file names. run first waits until enableProcessor(true) or
 * shutdown() is called, then loops until shutdown, counting processed, reprocessed and failed
 * transactions, and shuts down the queue objects on exit. run dereferences jobs, processGrp and
 * requestDequeuer, so setJobServer, setProcessGroup and init must have been called first. A
 * message whose handling throws MessagingException is parked in the process group as an orphan;
 * when the same request is dequeued again, its saved dataset is reused instead of running the
 * exits and jobs again.
 */
package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.JobServer.JMS.xmltemplate.XMLTemplate;
import com.milavik.awd.JobServer.JMS.xmltemplate.XMLTemplateFactory;
import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.JobServer.JobServerExitBuffer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.util.whiteboard.wbMessage;
import com.milavik.awd.xml.xmlException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fields are per-instance and shared between init, run and the error path; shutdown and
 * bProcessorEnabled are plain flags that run polls.
 */
public class NSMessageProcessor implements IMessageProcessor {
	public NSMessageProcessor() {
		
	}

	/**
	 * The request dequeuer class and its init dataset are mandatory, and a missing one throws
	 * MessagingException with code MPConfigERR. The response and error enqueuers are optional, but
	 * once a class name is given, its init dataset must also exist. Class loading failures are
	 * rethrown as MPInitERR. Each queue object's own init runs only after all of them have been
	 * created, so a bad error enqueuer class leaves none of them initialized.
	 */
	public void init( wbDataset initData, int iInterval ) throws MessagingException {
		
		if ( initTrace.isOn( TraceFlag.DEBUG ) )
			log.debug( "\tNSMessageProcessor beginning processing with " + 
					    initData );

		String requestDequeuerClassName = null;
		String responseEnqueuerClassName = null;
		String errorEnqueuerClassName = null;
	
		wbDataset requestDequeuerInit = null;		
		wbDataset responseEnqueuerInit = null;		
		wbDataset errorEnqueuerInit = null;		

		Class requestDequeuerClass  = null;
		Class responseEnqueuerClass = null;
		Class errorEnqueuerClass = null;
		
		String NSTxlateXMLFileName = "";
		
 		// Becomes the timeout passed to every dequeue call in run; it is stored before validation,
 		// so even an init that throws changes it.
 		iPollInterval = iInterval;
		
		requestDequeuerClassName = initData.get( REQUEST_DEQUEUER_CLASS_TAG );
		requestDequeuerInit	  = initData.getDatasetByName( REQUEST_DEQUEUER_INIT_TAG );
		
		// obligatory tags tags			
		if ( requestDequeuerClassName==null || 
		     requestDequeuerClassName.length()==0 )
			throw new MessagingException( 
				"Missing the " + REQUEST_DEQUEUER_CLASS_TAG +
				" class property tag in NS.XML", "MPConfigERR" );

		if ( requestDequeuerInit==null )
			throw new MessagingException(
				"Missing the " + REQUEST_DEQUEUER_INIT_TAG + 
				" dataset tag in NS.XML", "MPConfigERR" );
		
		
		// optional tags			
		responseEnqueuerClassName = initData.get( RESPONSE_ENQUEUER_CLASS_TAG );
		responseEnqueuerInit	  = initData.getDatasetByName( RESPONSE_ENQUEUER_INIT_TAG );

		errorEnqueuerClassName = initData.get(ERROR_ENQUEUER_CLASS_TAG);
		errorEnqueuerInit = initData.getDatasetByName(ERROR_ENQUEUER_INIT_TAG);
		
		// optional error code and XSL translation tags
		NSTxlateXMLFileName = initData.get(NS_ERROR_TXLATE_XMLFILE_TAG);
		// An inline dataset takes precedence over the file name; the file is read further down
		// only when this lookup returns null.
		wbTxlateXML = initData.getDatasetByName(NS_ERROR_TXLATE_XML);
		
		sNStranslateInboundXSLFile     = initData.get(NS_translateInbound_XSL_TAG);
		sNStranslateOutboundXSLFile    = initData.get(NS_translateOutbound_XSL_TAG);
		sNStranslateErrorXSLFile       = initData.get(NS_translateError_XSL_TAG);
		
		if ( responseEnqueuerClassName==null || 
			 responseEnqueuerClassName.length()==0 ) {
			if ( initTrace.isOn( TraceFlag.DEBUG ) )
				log.debug( "\tMissing the optional tag " +
						RESPONSE_ENQUEUER_CLASS_TAG +
						" class property tag in NS.XML" );
		} else {
			if ( responseEnqueuerInit==null )
				throw new MessagingException(
					"Missing the " + RESPONSE_ENQUEUER_INIT_TAG +
					" dataset tag in NS.XML", "MPConfigERR" );
		} 
		
		if ( errorEnqueuerClassName==null || 
			 errorEnqueuerClassName.length()==0 ) {
			if ( initTrace.isOn( TraceFlag.DEBUG ) )
				log.debug( "\tMissing the optional tag " +
						ERROR_ENQUEUER_CLASS_TAG +
						" class property tag in NS.XML" );
		} else {
			if (errorEnqueuerInit == null)
				throw new MessagingException(
					"Missing the " + ERROR_ENQUEUER_INIT_TAG +
					" dataset tag in NS.XML", "MPConfigERR");
		} 
		
		if ( sNStranslateInboundXSLFile==null ||
			 sNStranslateInboundXSLFile.length() == 0 ) {
			if ( initTrace.isOn( TraceFlag.DEBUG ) )
				log.debug( "\tMissing the optional tag " +
						NS_translateInbound_XSL_TAG +
						" property tag in NS.XML, inbound transactions wil not be translated via XSL" );
			// Normalized to an empty string so that the translate methods see "" rather than null
			// and skip XSL.
			sNStranslateInboundXSLFile = "";
		}
		
		if ( sNStranslateOutboundXSLFile==null ||
			 sNStranslateOutboundXSLFile.length() == 0 ) {
			if ( initTrace.isOn( TraceFlag.DEBUG ) )
				log.debug( "\tMissing the optional tag " +
						NS_translateOutbound_XSL_TAG +
						" property tag in NS.XML, outbound transactions wil not be translated via XSL" );
			sNStranslateOutboundXSLFile = "";
		}
		
		if ( sNStranslateErrorXSLFile==null ||
			 sNStranslateErrorXSLFile.length() == 0 ) {
			if ( initTrace.isOn( TraceFlag.DEBUG ) )
				log.debug( "\tMissing the optional tag " +
						NS_translateError_XSL_TAG +
						" property tag in NS.XML, error transactions wil not be translated via XSL" );
			sNStranslateErrorXSLFile = "";
		}
			
		// When neither an inline dataset nor a file name is configured, wbTxlateXML stays null and
		// TranslateNSErrorCode returns only defaults, with the code left untranslated.
		if ( wbTxlateXML == null ) {
			if (NSTxlateXMLFileName == null) {
				if ( initTrace.isOn( TraceFlag.DEBUG ) )
					log.debug("\tMissing optional tag " + NS_ERROR_TXLATE_XMLFILE_TAG +
							" in NS.XML, Netserver error codes will not be translated.");
			}
			else {
				loadTranslationFileXML(NSTxlateXMLFileName);
			}
		}	

		try {
			if ( initTrace.isOn( TraceFlag.DEBUG ) )
				log.debug( "\tLoading Class " + requestDequeuerClassName );
			
			// Class.forName followed by newInstance needs a public no-argument constructor;
			// otherwise InstantiationException or IllegalAccessException is raised and mapped
			// below.
			requestDequeuerClass  = Class.forName(requestDequeuerClassName);
			requestDequeuer = ( IMessageDequeuer ) 
					              requestDequeuerClass.newInstance();

			// Repeats the checks above, so an absent class name leaves responseEnqueuer null, and
			// every enqueue site tests for null before using it.
			if ( responseEnqueuerClassName != null &&
				 responseEnqueuerClassName.length() > 0 &&
				 responseEnqueuerInit != null) {
				
				if ( initTrace.isOn( TraceFlag.DEBUG ) )
					log.debug( "\tLoading Class " + responseEnqueuerClassName );
				
				responseEnqueuerClass = Class.forName(responseEnqueuerClassName);
				responseEnqueuer = ( IMessageEnqueuer ) 
		                                responseEnqueuerClass.newInstance();
			} else {
				responseEnqueuer = null;
			}

			if (errorEnqueuerClassName != null &&
				errorEnqueuerClassName.length() > 0 &&
				errorEnqueuerInit != null) {

				if ( initTrace.isOn( TraceFlag.DEBUG ) )
					log.debug( "\tLoading Class " + errorEnqueuerClassName );

				errorEnqueuerClass = Class.forName(errorEnqueuerClassName);
				errorEnqueuer = ( IMessageEnqueuer )
                                errorEnqueuerClass.newInstance();
			} else {
				errorEnqueuer = null;
			}
		} catch ( java.lang.ClassNotFoundException cnfm ) {
			throw new MessagingException( 
				"ClassNotFoundException loading enqueuers and dequeuers: " +
				cnfm.getMessage(), "MPInitERR" );
			
		} catch ( IllegalAccessException iae ) {
			throw new MessagingException( 
				"IllegalAccessException raised creating enqueuers and dequeuers " +
				iae.getMessage(), "MPInitERR" );
		} catch ( InstantiationException ie ) {
			throw new MessagingException( 
				"InstantiationException creating enqueuers and dequeuers " +
				ie.getMessage(), "MPInitERR" );
		} 

		// The request dequeuer has no null guard because init either created it or already threw.
		requestDequeuer.init(requestDequeuerInit);
		
		if ( responseEnqueuer != null )
			responseEnqueuer.init( responseEnqueuerInit );
		if (errorEnqueuer != null)
			errorEnqueuer.init(errorEnqueuerInit);
		
	}

	/**
	 * Each call, whether enabling or disabling, zeroes the counters and lTotProcessTime, but
	 * lTotTransTime is left alone. run reads this flag only before its main loop, so disabling
	 * after processing has begun does not pause it; shutdown is what stops it.
	 */
	public void enableProcessor( boolean bEnable ) {
		bProcessorEnabled = bEnable;
		
		iTransactionsProcessed = 0;		
		iTransactionsFailed = 0;
		iTransactionsReprocessed = 0;
		lTotProcessTime = 0;
	}
	
	public int transactionsProcessed() {
		return iTransactionsProcessed;
	}

	public int transactionsReprocessed() {
		return iTransactionsReprocessed;
	}
	
	public int transactionsFailed() {
		return iTransactionsFailed;
	}

	public long totProcessTime() {
		return lTotProcessTime;
	}

	/**
	 * Each iteration dequeues one message, then takes the success path (outbound exit, then
	 * response queue) or the error path (processErrorMessage). It marks the message complete and
	 * updates one of three counters.
	 */
	public void run() {
		NSMessage requestMessage	 = null;
		NSMessage nsWorking = null;
		boolean bNoError = false;
		
		long startTime = System.currentTimeMillis();
		long endTime = 0;
		
		long startTransTime = 0;
		long endTransTime = 0;

		// wait until the processor is enabled or shut down
		while ( !shutdown && !bProcessorEnabled ) {
			try {
				Thread.sleep( 1000 );
			} catch (InterruptedException ie ) {
			}
		}
		
		if (bProcessorEnabled && initTrace.isOn(TraceFlag.DEBUG))
			log.debug("	JMS Processing ENABLED");
		
		while ( !shutdown ) {
			bNoError = false;
			// Reset on every iteration, so a message that throws before markComplete is counted as
			// not successful.
			setTransactionSuccess( false );
			
			try
			{
				// Blocks for up to iPollInterval; on a timeout it returns null and the continue
				// skips the counters and timing, so idle polls are not counted.
				requestMessage = requestDequeuer.dequeue( iPollInterval );
				startTransTime = requestDequeuer.getTimeDequeued();
	
				if ( requestMessage == null )
					continue;
				
				//test for Orphan
				NSMessage orphanMsg = processGrp.checkOrphans(requestMessage);

				// With no orphan, or an orphan without a saved dataset, the message is processed
				// from scratch: initial exit, inbound XSL, then jobs.
				if (orphanMsg == null || orphanMsg.getWorkingTrans() == null)
					nsWorking = processInboundMessage(requestMessage);
				else {
					nsWorking = requestMessage; // extract request message for attribute fields
					// The clone gives nsWorking its own dataset object instead of the one held by
					// orphanMsg, which is then removed from the group.
					wbDataset clone = (wbDataset) orphanMsg.getWorkingTrans().clone();
					nsWorking.setWorkingTrans(clone);
					nsWorking.setXMLMessage(clone.xmlDoc(true));
					// This marker later skips the outbound exit on success and the error XSL build
					// on failure, since the saved dataset already went through them.
					nsWorking.setProperty("OrphanedMsg", "YES");
					processGrp.removeOrphan(nsWorking); // tell process group that this data is no longer orphaned and to discard it
				}


				// Any error in the working dataset, including a TRANSLATEXSL error added by a
				// failed XSL step, sends the message down the error path.
				if ( nsWorking.getWorkingTrans().numberErrors( true ) == 0 ) {
	
					if (!nsWorking.getProperty("OrphanedMsg").equals("YES")) {
						nsWorking = processOutboundMessage(requestMessage);
					}
					
					if (responseEnqueuer != null)
						responseEnqueuer.enqueue(nsWorking);
					
					if (trace.isOn(TraceFlag.DEBUG))
						log.debug( "	JMS MESSAGE SUCCESSFULLY PROCESSED" );					
				
					// The value returned by markComplete decides which counter is incremented
					// below; the argument tells the dequeuer whether the transaction ended in
					// error.
					setTransactionSuccess( requestDequeuer.markComplete( false ) );
				} else {
					
					nsWorking = processErrorMessage(nsWorking);
					
					if ( trace.isOn( TraceFlag.DEBUG ) )
						log.debug( "	JMS MESSAGE PROCESSED WITH ERRORS" );
					
					setTransactionSuccess( requestDequeuer.markComplete( true ) );
				} 
				
				nsWorking = null;
				
			} catch (MessagingException mExcept) {
				// The message carried by the exception is kept as an orphan for reuse on
				// redelivery. shutdown only sets the flag, so this iteration still updates the
				// counters, and then the loop ends and the dequeuer is shut down below.
				log.debug("MessagingException " + mExcept.getErrorCode() + " encountered, disabling Message Processor with id:" + 
							Thread.currentThread().getName() + ".");
				processGrp.addOrphan(mExcept.getNSMsg());
				shutdown(); // Release Dequeuer to re-enqueue
			}

			
			endTransTime = System.currentTimeMillis();
			// startTransTime comes from the dequeuer, so the measured time runs from dequeue to
			// the end of handling, for example 1,500 ms added as 1.5 seconds.
			lTotTransTime += endTransTime - startTransTime;
			// Success counts as processed. Otherwise, with a threshold of 3, a delivery count of 2
			// counts as reprocessed and a count of 3 counts as failed.
			if ( (bNoError) || (getTransactionSuccess()) ) {
				iTransactionsProcessed++;

				if (trace.isOn(TraceFlag.DEBUG))
					log.debug("Time to transact = " + ((float)(endTransTime-startTransTime)/1000) + " seconds" );
				
			} else if (requestDequeuer.getDeliveryCount() >= 
					   requestDequeuer.getDeliveryThreshold() )
				iTransactionsFailed++;
			else
				iTransactionsReprocessed++;
				
		}

		try {
			endTime = System.currentTimeMillis();
			// Active time is measured from the start of run, so it includes the time spent waiting
			// to be enabled.
			lTotProcessTime = endTime - startTime;
			log.debug("	" + jobs.getName() + " shutting down Message Processor:");
			log.debug("	  Transactions:");
			log.debug("	    Successfully Processed=" + iTransactionsProcessed);
			log.debug("	    Reprocessed=" + iTransactionsReprocessed);
			log.debug("	    Failed=" + iTransactionsFailed);
			log.debug("	    Total time spent processing=" + (lTotTransTime / 1000.0F) + " Sec"); 			
			log.debug("	    Total Processor active time=" + (lTotProcessTime / 1000.0F) + " Sec"); 			
			
			log.debug("	Shutting down request dequeuer");
			requestDequeuer.shutdown();

			if ( responseEnqueuer != null ) {
				log.debug("	Shutting down response enqueuer");
				responseEnqueuer.shutdown();
			}
			if (errorEnqueuer != null) {
				log.debug("	Shutting down error enqueuer");
				errorEnqueuer.shutdown();
			}
		
			// Set only when every shutdown call returns normally; if one throws,
			// isShutdownComplete keeps returning false.
			shutdowncomplete = true;
		} catch ( Exception except ) {
			log.debug( "	Error while shutting down message processors: " + 
					           except.getMessage() );
		}
	}

	/**
	 * Only the first error in the working dataset is used. Its code is translated, and the result
	 * sets the ErrorCode, ErrorMessage and ErrorSeverity properties. Depending on the translation
	 * flags, the message is then enqueued, but only once redeliveries are used up. Enqueue
	 * failures are logged and not rethrown, so run does not orphan the message for them.
	 */
	public NSMessage processErrorMessage(NSMessage nsMessage) throws MessagingException
	{
		NSMessage nsWorking = nsMessage;

		ArrayList errList = nsWorking.getWorkingTrans().getAllErrors(true);
		wbMessage msg = (wbMessage)errList.get(0);
		
		//Translate the error code
		String[] sTxlate = TranslateNSErrorCode(msg.getCode());

		// Example: a prependDescript of "Bad data" and error text "field x" give the ErrorMessage
		// "Bad data : field x"; with no pre-description, the text alone is used.
		if (sTxlate[1].length() > 0)		// If a pre-description exists, append a colon (:) to the pre-desc.
			sTxlate[1] += " : ";
		
		nsWorking.setProperty("ErrorCode", sTxlate[0]);
		nsWorking.setProperty("ErrorMessage",sTxlate[1]+msg.getText());
		nsWorking.setProperty("JobType","");
		nsWorking.setProperty("ErrorSeverity",sTxlate[2]);
		
		// Check to see if the thread needs to be shut down.
		if (sTxlate[5].compareToIgnoreCase("Y") == 0) {
			log.debug("Shutdown of this thread initiated on error code " + 
					sTxlate[0] + " as configured in NSErrorTxlate.xml");
			shutdown();
		}
	
		// Orphaned messages keep their saved dataset; all others go through the error XSL, if one
		// is configured.
		if (!nsMessage.getProperty("OrphanedMsg").equals("YES"))
			nsWorking = buildErrorTransmissionXML(nsMessage);
		else
			nsWorking = nsMessage;

		
		//If the number of retires (delivery count retry counter) has been exceeded...
		if (requestDequeuer.getDeliveryCount() >= requestDequeuer.getDeliveryThreshold()) {

			// sTxlate[6] (SendErrToResponse, default "Y") takes precedence: anything other than
			// "N" goes to the response queue. Otherwise sTxlate[4] (SendResponseErr, already
			// normalized to "Y" or "N") sends the message to the error queue, falling back to the
			// response queue.
			if (sTxlate[6].compareTo("N") != 0) {
				// Send message to the response queue.
				try {
					if (responseEnqueuer != null)
						responseEnqueuer.enqueue( nsWorking );
				} catch (MessagingException mExcept) {
					log.debug("Error occured while attempting to enqueue another error: " + mExcept.getMessage() );
				}
				
			} else if (sTxlate[4].compareTo("N") != 0) {
				// Send the error message to the error queue, if one exists.
				// If no error queue exists, send the message to the response queue.
				try {
					if (errorEnqueuer != null)
						errorEnqueuer.enqueue( nsWorking );
					else {
						log.debug("An error message was attempting to be sent to the error queue, but the error queue could not be " +
								"found, instead the message will be returned to the response queue.");
						if (responseEnqueuer != null)
							responseEnqueuer.enqueue(nsWorking);						
					}
				} catch (MessagingException mExcept) {
					log.debug("Error occured while attempting to enqueue another error: " + mExcept.getMessage() );
				}

			} else {
				log.debug("Error type not required to be sent over JMS");
			}
		
			if (trace.isOn(TraceFlag.DEBUG)) {
				// log the transaction if tracing is on
				wbDataset wkMsg = nsMessage.getWorkingTrans();
				if (wkMsg != null)
					log.debug("An error has occurred attempting to process the following transaction: /n" + wkMsg.xmlDoc(true) );
			}
		}
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug(sTxlate[0] + " - " + sTxlate[1] + msg.getText() );
			
		return nsWorking;
	}

	// build error confirmation XML message
	public NSMessage buildErrorTransmissionXML(NSMessage nsMessage) 
	{
		// Returns the same message object, with its dataset replaced only when an error XSL file
		// is configured.
		return translateErrorMessage(nsMessage);	// call translate or jst return nsMessage
	}


	/**
	 * The XML string is preferred and the binary payload is used only when the string is null.
	 * Both directions use the platform default charset. awdError and IOException are logged and
	 * not rethrown, so the working dataset keeps its earlier value. Jobs run only if the inbound
	 * XSL step left no errors.
	 */
	public NSMessage processInboundMessage(NSMessage nsMsg) throws MessagingException
	{
		try {
			JobServerExitBuffer req = new JobServerExitBuffer();

			String msgStr = nsMsg.getXMLMessage();
			if (msgStr != null)
				req.message = msgStr.getBytes();
			else
				req.message = nsMsg.getBinary();
			
			// The job server's initial exit may rewrite the raw bytes, so parsing uses its output,
			// not the original message.
			req.message = jobs.doInitialExit(req.message);
			
			String processedRequest = new  String(req.message);
			nsMsg.setXMLMessage(processedRequest);
			nsMsg.setWorkingTrans( Core.xmlParser.parseString(processedRequest));
		}
		catch (awdError awde) {
			log.log(awde);
		}
		catch (IOException ioEx) {
			log.log(ioEx, "NSMessageProcessor::processInboundMessage");
		}

		NSMessage nsWorking = translateInboundMessage(nsMsg);

		if (nsWorking.getWorkingTrans().numberErrors( true ) == 0 ) 
			nsWorking = RunNSJob(nsWorking);
		
		return nsWorking;
	}
	
	public NSMessage processOutboundMessage(NSMessage nsMsg) throws MessagingException {
		
		try {
			// The response exit turns the working dataset into bytes, which become the outgoing
			// XML string.
			String strMsg = 
				new String( jobs.doResponseExit( nsMsg.getWorkingTrans() ) );
			
			nsMsg.setXMLMessage(strMsg);
			
			// exit may have encrypted outbound message, we won't be able to 
			// parse it in that case
			try {
				// When parsing fails, the previous working dataset is kept, while the XML string
				// already holds the exit output.
				nsMsg.setWorkingTrans( Core.xmlParser.parseString( strMsg ) );
			}
			catch (xmlException xmlEx) {
				if (trace.isOn(TraceFlag.DEBUG))
					log.debug("Response was not able to be parsed, maybe due to encryption");
			}
		}
		catch (awdError awde) {
			log.log(awde);
		}
		catch (IOException ioEx) {
			log.log(ioEx, "NSMessageProcessor::processInboundMessage");
		}
	
		// The outbound XSL works on the working dataset, not on the string the exit produced.
		return translateOutboundMessage(nsMsg);
	}

	/**
	 * Each of the three translate methods returns the same message unchanged when its XSL file
	 * name is empty, which init guarantees when the tag is absent.
	 */
	public NSMessage translateInboundMessage(NSMessage nsMessage) {
		NSMessage nsWorking = nsMessage;
		
		if (sNStranslateInboundXSLFile != null && sNStranslateInboundXSLFile.length() > 0)
			nsWorking = xslTranslateMessage(nsMessage, sNStranslateInboundXSLFile);
		return nsWorking;
		
	}
	
	public NSMessage translateOutboundMessage(NSMessage nsMessage) {
		NSMessage nsWorking = nsMessage;
		
		if (sNStranslateOutboundXSLFile != null && sNStranslateOutboundXSLFile.length() > 0)
			nsWorking = xslTranslateMessage(nsMessage, sNStranslateOutboundXSLFile);
		return nsWorking;
	}

	public NSMessage translateErrorMessage(NSMessage nsMessage) {
		NSMessage nsWorking = nsMessage;
		
		if (sNStranslateErrorXSLFile != null && sNStranslateErrorXSLFile.length() > 0)
			nsWorking = xslTranslateMessage(nsMessage, sNStranslateErrorXSLFile);
		return nsWorking;
	}
	
	/**
	 * Serializes the working dataset with toString, transforms it, and parses the result back. An
	 * empty result or a parse failure adds a TRANSLATEXSL error to the original dataset instead,
	 * and that error steers run to the error path. The passed message is changed in place and
	 * returned.
	 */
	public NSMessage xslTranslateMessage(NSMessage nsMsg, String translateFilename) {
		NSMessage nsReturn = nsMsg;
		
		if (translateFilename.length() > 0) {
			String translateXML = "";
			wbDataset wbWorking = nsMsg.getWorkingTrans();
			
			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("translateMessage Entrypoint for XSL " + translateFilename);
			
			translateXML = xslTranslateXMLString(wbWorking.toString(), translateFilename);
			if (translateXML.length() > 0) {
				try {
					wbWorking = Core.xmlParser.parseString(translateXML);
				} catch (Exception except) {
					wbWorking.addError("TRANSLATEXSL", "Could not perform XSL translation: " + except.getMessage(), "");
				}
			} else
				wbWorking.addError("TRANSLATEXSL", "Could not perform XSL translation", "");
			nsReturn.setWorkingTrans(wbWorking);
		}
		return nsReturn;
	}
	
	/**
	 * Returns the input unchanged when the file name or the XML is null or empty; otherwise it
	 * builds a new template from the factory on every call.
	 */
	public String xslTranslateXMLString(String sXML, String sTranslateFilename) {
		if (trace.isOn(TraceFlag.DEBUG))
			log.debug("xslTranslateXMLString Entrypoint");
		String translateXML = "";
		XMLTemplate xmlTemplate = null;
		
		if ((sTranslateFilename != null) && (sTranslateFilename.length() > 0)) {
			if ((sXML != null) && (sXML.length() > 0)) {
				xmlTemplate = xmlTemplateFactory.createXMLTemplate(sTranslateFilename);
				translateXML = xmlTemplate.xmlParse(sXML);
			} else {
				if (trace.isOn(TraceFlag.DEBUG))
					log.debug("XML not supplied, XSL translate not performed");
				translateXML = sXML;
			}
		} else {
			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("XSL Translation filename not specified, XSL translate not performed");
			translateXML = sXML;
		}
		return translateXML;
	}
	
	// run the job defined by NS XML request message
	public NSMessage RunNSJob(NSMessage nsMessage)
	{
		if ( trace.isOn( TraceFlag.DEBUG ) )
			log.debug( "RunNSJob Entrypoint" );
		
		// runJobs is given the working dataset itself, so its results appear in nsMessage and the
		// same object is returned.
		jobs.runJobs(nsMessage.getWorkingTrans());
	
		if ( trace.isOn( TraceFlag.DEBUG ) )
			log.debug( "The following XML was returned by " + jobs.getName() + " \n" + nsMessage.getWorkingTrans() );

		return nsMessage;
	}

	public void loadTranslationFileXML(String NSTxlateXMLFileName) {

		try {
			wbTxlateXML = Core.xmlParser.parseFile(NSTxlateXMLFileName);
		} catch (Exception except) {
			// An empty dataset is substituted so that wbTxlateXML is not null. Every lookup then
			// misses, and codes come back untranslated with a "(code)" prefix.
			wbTxlateXML = new wbDataset("error");
			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("Unable to load Netserver Error code translation XML from file: " +
					NSTxlateXMLFileName + ", codes will not be translated. Error:" + except );
		}
	}
	
	/**
	 * Returns seven strings: [0] translated code, [1] pre-description, [2] severity (default "1"),
	 * [3] Report2AppLog (default "N"), [4] SendResponseErr as "Y" or "N" (default "N"), [5]
	 * restart/shutdown flag (default "N"), and [6] SendErrToResponse (default "Y"). The table is
	 * looked up first by a dataset named after the code, then by the generic NoTxlation entry.
	 */
	public String[] TranslateNSErrorCode(String NSCode)
	{
		wbDataset wbTxlation = null;
		
		String[] sReturn = new String[7];
		
		String sPreDesc = "";
		String sSeverity = "";
		String sTxlation = NSCode;
		String sLogToNTLog = "";
		String sSendResponseMsg = "";
		String sRestartThread = "";
		String sSendErrToResponse = "";
		  
		if ( wbTxlateXML != null ) {
		  
			wbTxlation = wbTxlateXML.getDatasetByName(NSCode);
			
			if ( wbTxlation == null ) {
				//Try to get a generic translation
				wbTxlation = wbTxlateXML.getDatasetByName("NoTxlation");
				// Example: code E42 with no entry of its own gives "(E42) "; if NoTxlation has the
				// prependDescript "General", the pre-description becomes "(E42) General".
				sPreDesc = "(" + sPreDesc + NSCode + ") ";
				if ( wbTxlation == null ) {
					if (requestDequeuer.getDeliveryCount() == 1) {
						if (trace.isOn(TraceFlag.DEBUG))
							log.debug("No translation found for Netserver error code:" + NSCode );
					} else {
						if (trace.isOn(TraceFlag.DEBUG))
							log.debug("No translation found for Netserver error code:" + NSCode );
					}
					sTxlation = NSCode;
				}
			}
		}


		if ( wbTxlation != null ) {
			

			// With a NoTxlation entry that has no toCode, the original code is restored just
			// below.
			sTxlation = wbTxlation.get("toCode");
			sPreDesc = sPreDesc + wbTxlation.get("prependDescript");
			sSeverity = wbTxlation.get("severity");
			sLogToNTLog = wbTxlation.get("Report2AppLog");
			sSendResponseMsg = wbTxlation.get("SendResponseErr");
			sSendErrToResponse = wbTxlation.get("SendErrToResponse");
			sRestartThread = wbTxlation.get("RestartProcessingThread");
			
			// The Shutdown key is read only when the Restart key is absent altogether; an empty
			// Restart value does not fall back to it.
			if (sRestartThread == null)
				sRestartThread = wbTxlation.get("ShutdownProcessingThread");
			
			if ((sTxlation == null) || (sTxlation.length() == 0)) {
				if (trace.isOn(TraceFlag.DEBUG))
					log.debug("Translation found for code:" + NSCode + " but no alternate code specified in translation." );
				sTxlation = NSCode;
	
			}
		}
		
		// trim removes the trailing space left by the "(code) " prefix when no prependDescript
		// follows it.
		if (sPreDesc == null)
			sPreDesc = "";
		else
			sPreDesc = sPreDesc.trim();
		
		if ((sSeverity == null) || (sSeverity.length() == 0))
			sSeverity = "1";
		else
			sSeverity = sSeverity.trim();
		
		if ((sLogToNTLog == null) || (sLogToNTLog.length() == 0))
			sLogToNTLog = "N";
		else
			sLogToNTLog = sLogToNTLog.trim();

		if ((sSendResponseMsg == null) || (sSendResponseMsg.length() == 0))
			sSendResponseMsg = "N";
		else
			sSendResponseMsg = sSendResponseMsg.trim();
		
		if ((sSendErrToResponse == null) || (sSendErrToResponse.length() == 0))
			sSendErrToResponse = "Y";
		else
			sSendErrToResponse = sSendErrToResponse.trim();
		
		if ((sRestartThread == null) || (sRestartThread.length() == 0))
			sRestartThread = "N";
		else
			sRestartThread = sRestartThread.trim();


		// The comparison is case-sensitive, so "yes" and even "n" become "Y"; only an exact "N"
		// stays "N".
		if (sSendResponseMsg.compareTo("N") != 0)
			sSendResponseMsg = "Y";	// Any message besides N is used as Y

		sReturn[0] = sTxlation;
		sReturn[1] = sPreDesc;
		sReturn[2] = sSeverity;
		sReturn[3] = sLogToNTLog;
		sReturn[4] = sSendResponseMsg;
		sReturn[5] = sRestartThread;
		sReturn[6] = sSendErrToResponse;
		
		return sReturn;
	}
	
	
	/**
	 * Written on every iteration of run, first to false and then with the markComplete result.
	 */
	protected void setTransactionSuccess( boolean bSuccess ) {
		bTransactionSuccess = bSuccess;
	}
		
	protected boolean getTransactionSuccess() {
		return bTransactionSuccess;
	}
		
	/**
	 * Only sets the flag. run finishes its current message, or waits out its dequeue timeout,
	 * before stopping, and isShutdownComplete reports when the queue objects have been shut down.
	 */
	public void shutdown() {
		shutdown = true;	
	}
	
	public boolean isShutdownComplete() {
		return shutdowncomplete;
	}

	public void setJobServer( JobServer jobServer ) {
		jobs = jobServer;
		
		// Merges the job server's trace settings into both flags used by this processor.
		trace.or(jobs.getTrace());
		initTrace.or(jobs.getTrace());
	}

	public void setProcessGroup(NSMessageProcessorGroup grp) {
		processGrp = grp;
	}

	protected boolean shutdown = false;
	protected boolean shutdowncomplete = false;
	/**
	 * Overwritten by init with the configured interval.
	 */
	protected int iPollInterval = 1000;	//Default to 1 second
	protected boolean bTransactionSuccess = false;
	protected boolean bProcessorEnabled = false;
	protected int iTransactionsProcessed = 0;
	protected int iTransactionsReprocessed = 0;
	protected int iTransactionsFailed = 0;
	protected long lTotProcessTime = 0;
	/**
	 * Sums the per-message time across the whole run; unlike the other counters, enableProcessor
	 * does not reset it.
	 */
	protected long lTotTransTime = 0;
	
	protected XMLTemplateFactory xmlTemplateFactory = new XMLTemplateFactory();

	/**
	 * Null means no translation table, in which case TranslateNSErrorCode uses only its defaults.
	 */
	protected wbDataset			wbTxlateXML = null;
	protected String sNStranslateInboundXSLFile     = "";
	protected String sNStranslateOutboundXSLFile    = "";
	protected String sNStranslateErrorXSLFile       = "";
	

	// Centralized JMS map values.
	protected static final String TRACE_LEVEL_TAG = "trace";
	protected static final String JOB_NAME_TAG = "jobName";
	protected static final String AWD_TAG  = "AWD";
		
	// who I am
	protected JobServer jobs = null;
	
	// Message dequeuer and enqueuers
	protected IMessageDequeuer requestDequeuer = null;
	protected IMessageEnqueuer responseEnqueuer = null;
	protected IMessageEnqueuer errorEnqueuer = null;
	
	// XSL translation files
	protected static final String NS_translateInbound_XSL_TAG = "NStranslateInboundXSL";
	protected static final String NS_translateOutbound_XSL_TAG = "NStranslateOutboundXSL";
	protected static final String NS_translateError_XSL_TAG = "NStranslateErrorXSL";

	// initialization tags
	protected static final String REQUEST_DEQUEUER_CLASS_TAG = "RequestDequeuerClass";
	protected static final String RESPONSE_ENQUEUER_CLASS_TAG = "ResponseEnqueuerClass";
	protected static final String ERROR_ENQUEUER_CLASS_TAG = "ErrorEnqueuerClass";

	protected static final String REQUEST_DEQUEUER_INIT_TAG = "RequestDequeuerInit";
	protected static final String RESPONSE_ENQUEUER_INIT_TAG = "ResponseEnqueuerInit";
	protected static final String ERROR_ENQUEUER_INIT_TAG = "ErrorEnqueuerInit";

	protected static final String REQUEST_MESSAGE_CLASS_TAG = "RequestMessageClass";
		
	protected static final String NS_ERROR_TXLATE_XMLFILE_TAG = "NSErrorTxlateXML";
	protected static final String NS_ERROR_TXLATE_XML = "Errors";

	/**
	 * Both flags start as Core's shared flag objects; initTrace guards init's logging and trace
	 * guards per-message logging.
	 */
	protected TraceFlag initTrace = Core.initTrace;
	protected TraceFlag trace = Core.trace;
	
	protected NSMessageProcessorGroup processGrp = null;
}
