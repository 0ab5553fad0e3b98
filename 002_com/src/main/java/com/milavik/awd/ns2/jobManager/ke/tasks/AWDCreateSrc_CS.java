/*
 * Turns each "source" node flagged "create" into a stored object whose files are moved to an AFT
 * server. For every source it checks and orders the files by sequence number, gets file IDs and
 * the AFT host from ViewICBL0014, and stores each file's bytes over AFT. It then gets a collection
 * ID from ViewICBL0015 and creates the object through ViewACBL0012. fileMap, keyed by sequence
 * number, links each returned file record to its input dataset and is cleared before the next
 * source. When a step fails, the stored files, the issued IDs and the added fields are backed out
 * through AFTDelete, ViewICBL0016 and cleanupFiles, and the loop moves on to the next source.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.aft.AFTClient;
import com.milavik.awd.aft.AFTException;
import com.milavik.awd.aft.IPException;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.XMLBinaryEncoderManager;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.format;
import com.milavik.awd.util.iXMLBinaryEncoder;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.ListIterator;

/**
 * An awdTask to create objects from the data in a source dataset.
 */

public class AWDCreateSrc_CS extends awdTaskBase {

	/**
	 * Public so that other classes can use the same code and text for a decoded image that comes
	 * back null.
	 */
	public static final awdMessageFormat INVALIDSOURCE =
	     new awdMessageFormat("INVALIDSOURCE",
	      "The decoded Image is null. Invalid source.");
	
	private static final awdMessageFormat NOVALIDIMAGE =
	     new awdMessageFormat("NOVALIDIMAGE",
	      "There was no valid image to be created.");
	private static final awdMessageFormat AFTERROR =
	     new awdMessageFormat("AFTERROR",
	      "Error during AFT of source image");
	/**
	 * NOSEQNUM, INVSEQNUM and DUPSEQNUM mark the first file whose Sequence child is blank, not an
	 * integer, or already used within the same source.
	 */
	private static final awdMessageFormat NOSEQNUM =
	     new awdMessageFormat("NOSEQNUM",
	     "No sequence number present");
	private static final awdMessageFormat INVSEQNUM =
	     new awdMessageFormat("INVSEQNUM",
	     "Invalid sequence number");
	private static final awdMessageFormat DUPSEQNUM =
	     new awdMessageFormat("DUPSEQNUM",
	     "Duplicate sequence numbers found ({0})");

	/**
	 * Set at the start of awdExecute so that the private helpers, which get no trace parameter,
	 * use the same trace settings.
	 */
	private TraceFlag tf;

	/**
	 * Returns 0 even when some sources fail, because each failure is recorded as an error on that
	 * source's datasets rather than thrown; only the required UserID and Password checks stop the
	 * whole task.
	 */
	@SuppressWarnings("unchecked")
	protected int awdExecute(wbDataset data, TraceFlag trace)
		throws awdError {
		
		tf = trace;
		
		// First thing check for nodes flagged with the attribute "create"
		
		ArrayList<wbDataset> nodes = ArrayListPool.newArrayList();
		// Collects every descendant that has a "create" attribute, whatever its value; only nodes
		// named "source" are handled below.
		data.childrenByAttribute("create", (String) null, nodes, true);
		if (nodes.size() == 0) {
			if (trace.isOn(TraceFlag.UserError)) {
				log.log(NONODESFLAGED, "create");
            }
			data.addWarning(NONODESFLAGED.getCode(),
					        NONODESFLAGED.message("create"),
							getTaskName());
			// No flagged nodes is a warning rather than an error, so the task still succeeds.
			return 0;
		}
		
		// Credentials are read once from the top dataset and reused for every AFT login, store and
		// delete across all sources.
		String userID = stdFields.UserID.assertRequired(data);
		String password = stdFields.Password.assertRequired(data);
		// Created once and cleared on every exit path of a source, so sequence numbers from one
		// source never clash with those of the next.
		Hashtable<String, wbDataset> fileMap = new Hashtable<String, wbDataset>();
		
		for (ListIterator<wbDataset> items = nodes.listIterator(); items.hasNext();) {
			wbDataset source = items.next();
			String type = source.getNodeName();
			// The match ignores case, so "Source" and "SOURCE" are processed as well.
			if (!type.equalsIgnoreCase("source")) {
				if (trace.isOn(TraceFlag.DEBUG)) {
					log.debug(new StringBuffer(""+getName()).append(" : Skipping node ").append(type).toString());
                }
				continue;
			}
			// Start processing a source.
			stdFields.BusinessArea.assertRequired(source);
			stdFields.SourceType.assertRequired(source);
			wbDataset collection = source.childByName("collection");
			wbDataset fileSet = new wbDataset();
			ArrayList<wbDataset> fileList = ArrayListPool.newArrayList(); 
			// The file list is read from the "collection" child, so a source without one fails
			// here with a null collection.
			collection.childrenByName("file", fileList, true);
			// Put the file datasets in a map indexed by sequence number
            int[] seqSort = new int[fileList.size()];
            // count is not used afterwards; seqSort has one slot for each file, and every slot is
            // filled unless an error ends the loop.
            int count = 0;
            boolean error = false;
            ListIterator<wbDataset> fileIter = fileList.listIterator();
            while (fileIter.hasNext()) {
                wbDataset file = fileIter.next();
                String sequenceNum = file.getChildText(stdFields.Sequence.getName());
                if (StringHelpers.isBlank(sequenceNum)) {
                    file.addError(new awdError(NOSEQNUM), getName());
                    error = true;
                    break;
                }
                // The stripped value is written back as an attribute and used as the map key, so
                // it must match String.valueOf of the parsed number that the reorder loop below
                // uses for lookup; for example "007" has to become "7".
                sequenceNum = StringHelpers.stripLeadingZeros(sequenceNum, false);
                file.setAttribute(stdFields.Sequence.getName(), sequenceNum);
                if (fileMap.containsKey(sequenceNum)) {
                    file.addError(new awdError(DUPSEQNUM, sequenceNum), getName());
                    error = true;
                    break;
                }
                fileMap.put(sequenceNum, file);
                try {
                	// The file has already been put in fileMap before the parse, but the error
                	// path below clears the map anyway.
                	seqSort[count] = Integer.parseInt(sequenceNum);
                	count++;
                }
                catch (NumberFormatException nfe) {
                	file.addError(new awdError(INVSEQNUM), getName());
                	error = true;
                	break;
                }
            }
            // One bad file skips the whole source before any view or AFT call is made, so nothing
            // needs to be backed out.
            if (error) {
               // reset fileMap for the next source
               fileMap.clear();
               continue;
            }
            
            // Sort the sequence numbers numerically
            Arrays.sort(seqSort);
            // Put the files  in the collection version in sequence.  The removal
            // and reAdding is to cause them to be processed in sequence.
            for (int i=0; i<fileList.size(); i++) {
               // After the numeric sort, each removal and re-add moves that file to the end of
               // collectionVersion, so the children end up in ascending order: sequences 10, 2 and
               // 7 come out as 2, 7, 10, whereas a text sort would give 10, 2, 7.
               String seqNum = String.valueOf(seqSort[i]);          	
               wbDataset collectionVersion = collection.childByName("collectionVersion");
               collectionVersion.removeChild((wbDataset) fileMap.get(seqNum));
               collectionVersion.addChild((wbDataset) fileMap.get(seqNum));
            }

            ArrayListPool.free(fileList);
			try {
				// ViewICBL0014 fills fileSet with AFTHost, AFTPort and one "file" record per input
				// file, each with Sequence, FileID and URL children, which the loop below depends
				// on.
				getFileID(collection, fileSet);
			}
			catch (awdError awd){
				log.log(awd);
				collection.addError(awd, getName());
				// reset fileMap for the next source
				fileMap.clear();
				continue;
			}
			String AFTHost = fileSet.getChildText(stdFields.AFTHost.getName());
			int AFTPort = Integer.parseInt(fileSet.getChildText(stdFields.AFTPort.getName()));
			ArrayList<wbDataset> files = ArrayListPool.newArrayList(); 
			fileSet.childrenByName("file", files, true);
			int rc;
			boolean AFTError = false;
			// Files are stored one at a time; the first nonzero return code stops the loop and
			// undoes the whole source.
			for (ListIterator<wbDataset> li = files.listIterator(); li.hasNext();) {
				wbDataset file =  li.next();
				String sequence = file.getChildText(stdFields.Sequence.getName());
				// The returned Sequence must match a key stripped above, otherwise orig is null.
				wbDataset orig = fileMap.get(sequence);
				// Clones are added so that the input file carries its own FileID and URL, which
				// AFTSource uses as the target and which later feed the "id" attribute.
				orig.addChild((wbDataset) file.childByName(stdFields.FileID.getName()).clone());
				orig.addChild((wbDataset) file.childByName(stdFields.URL.getName()).clone());
				rc = AFTSource(orig, AFTHost, AFTPort, userID, password);
				// The Sequence attribute is only needed to join the two lists, so it is replaced
				// by an "id" equal to the FileID.
				orig.removeAttribute(stdFields.Sequence.getName());
				orig.setAttribute("id", orig.getChildText(stdFields.FileID.getName()));
				if (rc != 0) {
					AFTError = true;
					awdError err = new awdError(AFTERROR);
					orig.addError(err, getName());
					log.debug(new StringBuffer("Return code for FileID ")
							  .append(file.getChildText(stdFields.FileID.getName()))
							  .append(" was ").append(rc).toString());
					// If any of the processing above fails, then back out all of the work done up to that point.
					// (this includes deleting any files that may have been AFTed.)
					while (li.hasPrevious()) {
						// The first previous() call returns the file that just failed, so the
						// delete is tried on it as well as on every file stored before it.
						wbDataset undo = li.previous(); 
						if (trace.isOn(TraceFlag.DEBUG)) {
							log.debug(new StringBuffer("Deleting file ").append(undo.getChildText(stdFields.FileID.getName()))
					              		.append(" at URL ").append(undo.getChildText(stdFields.URL.getName())).toString());
						}
						rc = AFTDelete(undo, AFTHost, AFTPort, userID, password);
					}
					wbDataset backout = new wbDataset("collectionVersion");
					// Because the loop above rewound the iterator to the start, this pass visits
					// every returned file record, not only the ones after the failure; each is
					// marked with RequestType F for the backout view.
					while (li.hasNext()) {
						wbDataset fileRecord = li.next();
						fileRecord.newChild(stdFields.RequestType.getName(), "F");
						backout.addChild((wbDataset) fileRecord.clone());
					}
					wbDataset viewSend = new wbDataset();
					viewSend.addChild(backout);
					// Any awdError from the backout view is not caught here and leaves awdExecute.
					backout(viewSend);
					break;
				}
			}
			ArrayListPool.free(files);
			if (AFTError) {
				// reset for the next source
				fileMap.clear();
				// Removes the id, RequestType, URL and FileID that were added to the source's
				// files, so the source is left close to its input form.
				cleanupFiles(source);
				continue;
			}
			
			wbDataset coll = new wbDataset();
			boolean collectionError = false;
			try {
				// ViewICBL0015 returns the new collection ID in coll; on failure coll may already
				// hold a CollectionID, which is copied into the collection as FileID so that
				// backoutAll releases it too.
				getCollectionID(collection, coll);
			}
			catch (awdError e) {
				collectionError = true;
				String collID = coll.getChildText(stdFields.CollectionID.getName());
	            if (!StringHelpers.isBlank(collID)) {
	            	collection.newChild(stdFields.FileID.getName(), collID);
	            }
				collection.addError(e, getName());
				// Here every file in the collection has already been stored over AFT, so all of
				// them are deleted rather than only some.
				backoutAll(collection, AFTHost, AFTPort, userID, password);
			}
			if (collectionError) {
				cleanupFiles(source);
				fileMap.clear();
				continue;
			}
			// CountryCode is removed from the collection once the IDs are issued, before the
			// source object is created.
			stdFields.CountryCode.remove(collection);
			String collID = coll.getChildText(stdFields.CollectionID.getName());
			// The collection ID becomes the source's FileName, so the created object refers to the
			// collection.
			stdFields.FileName.set(source, collID);
			try {
				// On failure the collection ID is put back as FileID so that backoutAll releases
				// it together with the stored files.
				createSourceObject(source, host);
			}
			catch (awdError e) {
				collection.newChild(stdFields.FileID.getName(), collID);
				backoutAll(collection, AFTHost, AFTPort, userID, password);
				source.addError(e, getName());
				// reset for the next source
				fileMap.clear();
				cleanupFiles(source);
				continue;
			}
			// Success path: the collection gets its ID as "id" and the "create" flag is removed so
			// that the node is not handled again.
			collection.setAttribute("id", collID);
			source.removeAttribute("create");
            // Remove the file IDs from the source's files
			ArrayList<wbDataset> list3 = ArrayListPool.newArrayList();
            // Only the FileID children are removed; the "id" attribute and the URL stay on each
            // file.
            source.childrenByName("file", list3, true);
            ListIterator<wbDataset> iter = list3.listIterator();
            while (iter.hasNext()) {
                wbDataset file = iter.next();
       			file.removeChild(stdFields.FileID.getName());
            }
            ArrayListPool.free(list3);
			// reset fileMap for the next source
            fileMap.clear();
		}
		ArrayListPool.free(nodes);
		return 0;
	}
	
	/**
	 * Undoes the edits a failed attempt made to a source's files: "remove" nodes that backoutAll
	 * added under collectionVersion are detached, and the fields and attribute added to each file
	 * are dropped. Both node names go into one list, with "remove" nodes collected first.
	 */
	private void cleanupFiles(wbDataset source) {
		ArrayList<wbDataset> files = ArrayListPool.newArrayList(); 
		source.childrenByName("remove", files, true);
		source.childrenByName("file", files, true);
		ListIterator<wbDataset> iter = files.listIterator();
		while (iter.hasNext()) {
			wbDataset file = iter.next();
			if (file.getNodeName().equals("remove")) {
				source.childByName("collection").childByName("collectionVersion").removeChild(file);
			}
			else {
				file.removeAttribute("id");
				file.removeChild(stdFields.RequestType.getName());
				file.removeChild(stdFields.URL.getName());
				file.removeChild(stdFields.FileID.getName());
			}
		}
		ArrayListPool.free(files);
	}
	
	private int AFTDelete(wbDataset file, String AFTHost, int AFTPort, String userID, String password) {
		// Starts nonzero so that any exception during connect, login or delete is reported as a
		// failure; the caller ignores the value, so a failed delete never stops a backout.
		int rc = 1;
		String url = file.getChildText(stdFields.URL.getName());
		try {
			if (tf.isOn(TraceFlag.DEBUG)) {
				log.debug(new StringBuffer("Trying to connect to host: ").append(AFTHost).append(" port: ").append(AFTPort).toString());
			}
			AFTClient client = new AFTClient(AFTHost, AFTPort);
			client.login(userID, password);
			rc = client.deleteDocument(url);
		}
		catch (Exception e) {
			log.log(e, getName());
		}
		
		if (tf.isOn(TraceFlag.DEBUG)) {
			if (rc == 0) {
				log.debug(new StringBuffer("Delete of ").append(url).append(" was succesfull.").toString());
			}
			else {
				log.debug(new StringBuffer("Delete of ").append(url).append(" failed.").toString());
			}
		}
		return rc;
	}

	/**
	 * The catch only rethrows, so any awdError from the view reaches awdExecute unchanged.
	 */
	private void getFileID(wbDataset input, wbDataset output) throws awdError {
		try {
			ViewHelpers.sendView("ViewICBL0014", connection, input, output, getName(), tf);
		}
		catch (awdError e) {
			throw e;
		}
	}
	/**
	 * The same dataset is sent and received, so the view's reply replaces or extends the backout
	 * request itself.
	 */
	private void backout(wbDataset backout) throws awdError {
		try {
			ViewHelpers.sendView("ViewICBL0016", connection, backout, backout, getName(), tf);
		}
		catch (awdError e) {
			throw e;
		}
	}

	/*
	 * This method is called when there is a failure in processing a collection object.
	 * It attempts to backout any AFTs that occurred and the FileID(s) generated
	 * for the collection object and it's files.
	 * @param collection - the collection contains the FileID(s) generated
	 * @param AFTHost - host name for AFT
	 * @param AFTPort - port number for AFT
	 * @param userID - user for AFT
	 * @param password - password for AFT
	 * @throws awdError
	 */
	private void backoutAll(wbDataset collection, String AFTHost, int AFTPort, String userID, String password) throws awdError {
		// Create a collectionVersion element for the backoutWork call 
		if (!StringHelpers.isBlank(collection.getChildText(stdFields.FileID.getName()))) {
			// The collection's FileID is moved, not copied, into a "remove" node with RequestType
			// C, so the view releases the collection ID along with the file IDs.
			wbDataset collVersion = collection.childByName("collectionVersion");
			wbDataset collFile = new wbDataset("remove");
			collFile.newChild(stdFields.RequestType.getName(), "C");
			collFile.addChild(collection.removeChild(stdFields.FileID.getName()));
			collVersion.addChild(collFile);
		}
		// Create a file element for the deleteDocument calls
		ArrayList<wbDataset> files = ArrayListPool.newArrayList(); 
		collection.childrenByName("file", files, true);
		for (ListIterator<wbDataset> li = files.listIterator(); li.hasNext(); ) {
			wbDataset file = li.next();
			// Each file is marked with RequestType F for the backout view and its stored copy is
			// deleted over AFT first; a failed delete is only logged.
			file.newChild(stdFields.RequestType.getName(),  "F");
			AFTDelete(file, AFTHost, AFTPort, userID, password);
		}
		ArrayListPool.free(files);
		try { 
			backout(collection);
		}
		catch (awdError e) {
			throw e;
		}
	}
	
	/**
	 * ViewICBL0015 gets the collection ID for the collection whose files were just stored.
	 */
	private void getCollectionID(wbDataset input, wbDataset output) throws awdError {
		try {
			ViewHelpers.sendView("ViewICBL0015", connection, input, output, getName(), tf);
		}
		catch (awdError e) {
			throw e;
		}
	}
	
	/**
	 * Returns 0 on success, -1 when there is no usable content or a known exception occurs, and
	 * otherwise the store call's return code. A file with a "path" child is stored from that path;
	 * otherwise its bytes come from image/data, decoded with the named encoder, or from
	 * CommentText sent as plain text.
	 */
	private int AFTSource(wbDataset file, String AFTHost, int AFTPort, String userID, String password) {
		boolean source = false;
		boolean text = false;
		String sourcePath = file.getChildText("path");
		String image = null;
		String textData = null;
		// Used only when there is no image; for an image it is replaced by the Encoding child's
		// text.
		String encoding = "base64";
		if (StringHelpers.isBlank(sourcePath)) {
			// We now have four cases at this point for a source:
			//     (1) file 
			//     (2) file/image{*base64}
			//     (3) file/image{base64 with *attributes}
			//     (4) file/commentText
			// that we may have encountered.
			//-----------
			wbDataset imageDS = file.childByName(stdFields.Image.getName());
			// Image takes priority: when an Image child is present, CommentText is never read.
			if (imageDS == null) {
				// Case 1 (no path & no image) or Case 4 (no path & no image but commentText)
				text = true;
				textData = file.getChildText(stdFields.CommentText.getName());
			    if (StringHelpers.isBlank(textData)) {
			    	// Case 1
					file.addError(new awdError(NOVALIDIMAGE, getName()), getName());
					log.log(NOVALIDIMAGE);
					return -1;
				}
			}
			else {
				// We have no path, and the image dataset is present
				// either because it's an empty element or it's filled
				// (Cases 2 & 3)
				//
				image = imageDS.getChildText("data");
				if (StringHelpers.isBlank(image)) {
					// Case 2
					file.addError(new awdError(NOVALIDIMAGE, getName()), getName());
					log.log(NOVALIDIMAGE);
					return -1;
				}
				encoding = imageDS.getChildText(stdFields.Encoding.getName());
			}
			// Set for both inline cases (image or comment text) and never when a path is given;
			// the success log then shows a null path.
			source = true;
		}
		String fileURL = file.getChildText(stdFields.URL.getName());
		// Starts nonzero so that a failure reported only through the return value is never taken
		// as success.
		int rc = 1;
		try {
			if (tf.isOn(TraceFlag.DEBUG)) {
				log.debug(new StringBuffer("Trying to connect to host: ").append(AFTHost).append(" port: ").append(AFTPort).toString());
			}
			AFTClient client = new AFTClient(AFTHost, AFTPort);
			client.login(userID, password);
			if (source) {
				byte[] imageByte = (byte[]) null;
				if (text) {
					// The text is converted with the platform default charset, so the stored bytes
					// depend on the JVM's encoding.
					imageByte = textData.getBytes();
				}
				else {
					iXMLBinaryEncoder xe = XMLBinaryEncoderManager.getEncoder(encoding);
					imageByte = xe.decode(image);
					// A null decode result means the data did not fit the encoding, and the file
					// is rejected before anything is stored.
					if (imageByte == null) {
						awdError err = new awdError(INVALIDSOURCE);
						if (tf.isOn(TraceFlag.DEBUG))
							log.log(err, getTaskName());
						file.addError(err, getTaskName());
						return -1;
					}
				}
				ByteArrayInputStream buf = new ByteArrayInputStream(imageByte);
				rc = client.storeDocument(buf, fileURL);
			}
			else {
				if (tf.isOn(TraceFlag.DEBUG)) {
					log.debug(new StringBuffer("AFT putting ").append(sourcePath).append(" in ").append(fileURL).toString());
				}
				rc = client.storeDocument(sourcePath, fileURL);
			}
			// The connection is closed only on this path; the catch blocks return without closing
			// it.
			client.closeConnection();
			client = null;
		}
		catch (AFTException ae) {
			file.addError(new awdError(ae, getName()), getName());
			log.log(ae, getName());
			return -1;
		}
		catch (IPException ipe) {
			file.addError(new awdError(ipe, getName()), getName());
			log.log(ipe, getName());
			return -1;
		}
		catch (awdError awd) {
			file.addError(awd, getName());
			log.log(awd, getName());
			return -1;
		}

		if (tf.isOn(TraceFlag.DEBUG)) {
			if (rc == 0) {
				log.debug(new StringBuffer("AFT of ").append(sourcePath).append(" to ").append(fileURL).append(" was succesfull.").toString());
			}
			else {
				log.debug(new StringBuffer("AFT of ").append(sourcePath).append(" to ").append(fileURL).append(" failed.").toString());
			}
		}
		return rc;
	}

	/**
	 * Fills in the fields an object record needs, sends it to ViewACBL0012 and parses the reply
	 * back into the same dataset. Some fields are always overwritten (the record type, action,
	 * nodes and users), while the begin and end of work, the receive date, the station, the
	 * archive fields and the security level are set only when blank. One timestamp is used for all
	 * of them, so a new record gets the same begin, end and receive time. Errors from the helpers
	 * or the view reach the caller, which backs out the files and IDs.
	 */
	private void createSourceObject(wbDataset item, awdHost host) throws awdError {
		String defaultWorkstation;
		String createNode;
		String timestamp;
		// 0. Put in some needed values.
		stdFields.RecordType.set(item, "O");
		defaultWorkstation = Core.getParameter("defaultWorkstation");
		createNode = host.getOption("CRNODE");
		timestamp = format.awdDate();
		stdFields.CreateUser.set(item, userID);

		if (StringHelpers.isBlank(stdFields.BeginWork.get(item))) {
			stdFields.BeginWork.set(item, timestamp);
		}
		if (StringHelpers.isBlank(stdFields.EndWork.get(item))) {
			stdFields.EndWork.set(item, timestamp);
		}
		stdFields.ObjectAction.set(item, "C");
		stdFields.HostBuildIndex.set(item, "N");
		stdFields.CreateNode.set(item, createNode);
		stdFields.OwnerNode.set(item, createNode);
		stdFields.Selected.set(item, "N");
		stdFields.UserID.set(item, userID);
		stdFields.CreateStation.insertDefaultIfBlank(item, defaultWorkstation);
		stdFields.ReceiveDate.insertDefaultIfBlank(item, timestamp);
		stdFields.ArchiveBox.insertDefaultIfBlank(item, "0000000");
		stdFields.ArchivePage.insertDefaultIfBlank(item, "00000");
		stdFields.SecurityLevel.insertDefaultIfBlank(item, "000");

		// Set build index
		try {
			// The index fields are built before processFields checks the format with "A", and
			// CreateTime is removed before the view call; parseIndexFields then turns the reply
			// back into separate fields.
			lobHelpers.buildIndexFields(item, host, true);
			// Make sure formatting/validation is correct.
			lobHelpers.processFields(item, host, "A");
			// Remove incoming time
	        stdFields.CreateTime.remove(item);
            // Create object
			ViewHelpers.sendView("ViewACBL0012", connection, item, item, getTaskName(), tf);
			lobHelpers.parseIndexFields(item, host, true);
		}
		catch (awdError ae) {
			// Pass the error on to the caller
			throw ae;
		}
	}
}
