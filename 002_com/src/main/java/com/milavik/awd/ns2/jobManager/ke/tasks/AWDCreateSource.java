package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.format;
import com.milavik.awd.util.imageServer;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * This class is responsible for creating the source images and source objects in AWD for 
 * the 'source' datasets that are marked with an attribute called 'create'.
 *
 */
public class AWDCreateSource extends awdTaskBase
{
	public static final awdMessageFormat	NOTEXTSRC = new awdMessageFormat ("NOTEXTSRC", "A text " + 
																"source was expected, but not found.");

	public static final awdMessageFormat	TEXTSRCONLY = new awdMessageFormat ("TEXTSRCONLY", "Only text"  +
																" sources can be created with this request.");
	
	public static final awdMessageFormat	INVALIDSOURCE = new awdMessageFormat ("INVALIDSOURCE", "The" 
																+ " decoded Image is null. Invalid source." );
	
	private static final awdMessageFormat	NOVALIDIMAGE = new awdMessageFormat ("NOVALIDIMAGE", 
																"There was no valid image to be created.");
	
	public static final awdMessageFormat	DECODEERROR = new awdMessageFormat ("DECODEERROR", "There was a error during {0} decoding." );
	
		
	/**
	 * Builds up the image system information needed to create the files on disk that will hold 
	 * the image data.  Calls imageServer to create the source files on disk.
	 */
	protected int awdExecute (wbDataset data, TraceFlag trace) throws awdError
	{
		// get a list of all of the nodes flagged for creation
		ArrayList<wbDataset>	nodes = data.datasetsWithAttribute ("create", null, true);
		
		if (nodes.size() == 0 )
		{
			if (trace.isOn(TraceFlag.UserError))
			{
				log.log(NONODESFLAGED,  "create");
			}
			
			data.addWarning (NONODESFLAGED.getCode(), NONODESFLAGED.message("create"), getTaskName());
			return (0);
		}
		
		wbDataset	AWDFileInfo;
		byte[]		imageData;
		String		type;
		String		encoding;
		String		encString;
		String		src;
		String		imagePath;
		String		defaultWorkstation, createNode, timestamp;
		int			documentSize;
		int			numberOfPages;
		wbDataset	imageDS;
		wbDataset	temp;
		wbDataset	doc;
		boolean	createSourceFile;
		imageServer	myImageServer = new imageServer();
		
		if (StringHelpers.isBlank(userID))
		{
			userID = host.defaultUser();
		}

		ListIterator<wbDataset>	items = nodes.listIterator();
		
		while (items.hasNext())
		{
			wbDataset	item = items.next();
			
			// get the type of dataset to process
			type = item.getNodeName ();
			
			// assume a source file is NOT to be created
			createSourceFile = false;
			
			// Reset per item so values from an earlier node never leak into this one, since every
			// early exit uses continue.
			AWDFileInfo = null;
			imagePath = null;
			imageData = (byte[]) null;
			documentSize	=	0;
			numberOfPages	=	0;
		
			// Nodes other than "source" keep their "create" attribute, because only fully
			// processed items reach removeAttribute at the end.
			if ( !type.equalsIgnoreCase("source"))
			{
				if (trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("CreateSource : Skipping node " + type);
				}
				
				continue;
			}
			else if (trace.isOn(TraceFlag.DEBUG))
			{
				log.debug("CreateSource : creating node " + type);
			}
			
			stdFields.BusinessArea.assertRequired(item);		
			stdFields.SourceType.assertRequired(item);		
			
			src = stdFields.FileName.get(item);
			
			// are we creating a file from an image?
			if ( StringHelpers.isBlank (src))
			{
				// determine the way to build the source: from the attached image, 
				// a file on disk, or comment text
				
				// if the image is in this dataset, it holds the encoded binary data
				imageDS = item.childByName ( stdFields.Image.getName() );
				if (  imageDS != null )
				{
					if (trace.isOn(TraceFlag.DEBUG))
					{
						log.debug("Creating source from encoded binary data");
					}
					
					// get the encoded data
					createSourceFile = true;
					encString = imageDS.getTextTrim();
					// The encoded payload may be the element text or, when that is blank, a "data"
					// child.
					if ( StringHelpers.isBlank(encString) )
					{
						encString = imageDS.get("data");
					}
					
					// get the encoding from the image - should have it
					encoding = imageDS.getAttribute(stdFields.Encoding.getName());
					try
					{
						imageData = myImageServer.decodeImage (encoding, encString, trace);
					}
					catch (awdError ae)
					{
						// record the error and move on to the next item
						if (trace.isOn(TraceFlag.DEBUG))
						{
							log.log(ae, getTaskName());
						}
						imageDS.addError (ae, getTaskName());
						continue;
					}
					catch (Exception e)
					{
						awdError	err = new awdError (DECODEERROR, encoding);
						// record the error and move on to the next item
						if (trace.isOn(TraceFlag.DEBUG))
						{
							log.log(err, getTaskName());
						}
						imageDS.addError (err, getTaskName());
						continue;
					}
							
					// make sure we have an image to save.
					if ( imageData == null)
					{
						awdError	err = new awdError (INVALIDSOURCE);
						// record the error and move on to the next item
						if (trace.isOn(TraceFlag.DEBUG))
						{
							log.log(err, getTaskName());
						}
						imageDS.addError (err, getTaskName());
						continue;
					}
					
					// store the document size for AWD				
					documentSize = imageData.length;
				}
				else
				{
					// this method requires a on disk file
					imagePath = item.get ("path");
					if ( !StringHelpers.isBlank (imagePath))
					{
						if (trace.isOn(TraceFlag.DEBUG))
						{
							log.debug("Creating source from a file");
						}
						
						createSourceFile = true;
						documentSize = StringHelpers.intValue(stdFields.DocumentSize.get(item));
					}
					else
					{
						String	textForSource = stdFields.CommentText.get(item);
							
						// we could have text to build the comment from
						if ( StringHelpers.isBlank (textForSource) )
						{
							awdError	err = new awdError (NOVALIDIMAGE);
							// record the error and move on to the next item
							if (trace.isOn(TraceFlag.DEBUG))
							{
								log.log(err, getTaskName());
							}
							item.addError (err, getTaskName());
							continue;
						}								
						else
						{
							if (trace.isOn(TraceFlag.DEBUG))
							{
								log.debug("Creating source from text data");
							}
							
							createSourceFile = true;
							imageData = textForSource.getBytes();
							// This is the character count, while imageData holds the
							// platform-default byte encoding, so the two can differ for non-ASCII
							// text.
							documentSize	=	textForSource.length();
							// one page per 50 lines of text
							numberOfPages =	(StringHelpers.count (textForSource, '\n') / 50) + 1;
						}
					}
				}	
				
				// Only the text path sets numberOfPages; the image and file paths fall back to
				// NumberPages on the item, defaulting to 1 when it is blank.
				if (numberOfPages == 0)
				{
					numberOfPages = StringHelpers.intValue(stdFields.NumberPages.get(item), 1);
				}
							
				// get the source image information about the *next* image that the 
				// imageServer will add to DASD
				AWDFileInfo = getNewAWDImageInfo (connection, documentSize, numberOfPages, trace);
				// A null result skips the item without adding an error to it.
				if ( AWDFileInfo == null )
				{
					// this is bad - move on to the next item.
					if (trace.isOn(TraceFlag.DEBUG))
					{
						log.debug(getTaskName() + " getNewAWDImageInfo returned null!");
					}
					continue;
				}
				else if (trace.isOn(TraceFlag.DEBUG))
				{
					log.debug("Info returned for AWDImage:\n" + AWDFileInfo.xmlDoc(true));
				}
							
				// copy the data over from the file's info to the source item, so everythign is together				
				item.copyData (AWDFileInfo);			
			}

			// A node with a non-blank FileName skips the blank-FileName branch, so
			// createSourceFile stays false: only the index is created, and AWDFileInfo stays null,
			// which is why the bRet failure message below is reachable only after the branch has
			// set AWDFileInfo.
			if (createSourceFile)
			{
				// Yes, now we have all the information for the image to be created
				boolean	bRet = false;
				try
				{
					// set the source image with the imageData (text) or physical file
					bRet = myImageServer.setAWDImage (connection, item, imageData, imagePath, trace);
				}
				catch (Exception e)
				{
					log.log(e, getTaskName());
					item.addError ("UPLOAD_IMAGE_FAILED", e.getMessage(), getTaskName());					
					awdError	err = new awdError (e, getTaskName());
					
					wbDataset	request = new wbDataset();
					temp = request.newDataset("items");
					doc = temp.newDataset(stdFields.DocID.getName());
					stdFields.DocID.set(doc, item.getChildText("DocID"));				
					
					try
					{
						ViewHelpers.sendView ("ViewICBL0011", connection, request, request, getTaskName(), trace);
					}
					catch (awdError ae)
					{
						// ignored; the upload error is thrown below
					}

					// The ViewICBL0011 result is not checked; this error is the one the caller
					// sees.
					throw err;
				}
				
				// make sure the file was created on disk
				if ( bRet == false )
				{					
					item.addError ( "FILE_CREATE_FAILED",
									"Unable to create file " + AWDFileInfo.get("ImagePath") +
									File.separator + stdFields.DocumentID.get(AWDFileInfo) +
									".", getTaskName());
					if (trace.isOn(TraceFlag.DEBUG))
					{
						log.debug(getTaskName() + ", unable to create the source file for "
										+ "document " + stdFields.DocumentID.get(AWDFileInfo) + ".");
					}
					continue;
				}
			}
			else if (trace.isOn(TraceFlag.DEBUG))
			{
				log.debug(getTaskName() + " created the AWD Source Object, NO Source Image "
							+ "was requested!");
			}
			
			// now add the DB info to the dataset object
			// need to set defaults
			stdFields.RecordType.set(item, "O");
			defaultWorkstation = Core.getParameter("defaultWorkstation");
			createNode = host.getOption("CRNODE");
			timestamp = format.awdDate();
							
			stdFields.CreateUser.set (item, userID);
			if (StringHelpers.isBlank(stdFields.BeginWork.get(item)))
			{
				stdFields.BeginWork.set (item, timestamp);
			}
			if (StringHelpers.isBlank(stdFields.EndWork.get(item)))
			{
				stdFields.EndWork.set (item, timestamp);
			}
			stdFields.ObjectAction.set (item, "C");
			stdFields.HostBuildIndex.set (item, "N");
			stdFields.CreateNode.set (item, createNode);
			stdFields.OwnerNode.set (item, createNode);
			stdFields.Selected.set (item, "N");
			stdFields.UserID.set (item, userID);
			stdFields.CreateStation.insertDefaultIfBlank(item, defaultWorkstation);
			stdFields.ReceiveDate.insertDefaultIfBlank(item, timestamp);
			stdFields.ArchiveBox.insertDefaultIfBlank(item, "0000000");
			stdFields.ArchivePage.insertDefaultIfBlank(item, "00000");
			stdFields.SecurityLevel.insertDefaultIfBlank(item, "000");
			
			lobHelpers.buildIndexFields (item, host, true);
			lobHelpers.processFields(item, host, "A" );
			// CreateTime is removed after index building and before ViewACBL0012, so the view
			// receives the item without it.
			stdFields.CreateTime.remove(item);
			
			// create the index in AWD
			ViewHelpers.sendView ("ViewACBL0012", connection, item, item, getTaskName(), trace);
			
			// The view writes its reply into the same item, so the index fields are parsed back
			// from that reply.
			lobHelpers.parseIndexFields(item, host, true);
			
			// clean up the joblet flag.
			item.removeAttribute( "create" );
		} 
				
		return (0);
	}
	
	
	/**
	 * Asks ViewICBL0013 to allocate the next image on DASD for the given size and pages and
	 * returns its reply, with the path fields added.
	 */
	public wbDataset getNewAWDImageInfo (iConnection connection, int size, 
													int pages, TraceFlag trace) throws awdError
    {
        String separator = File.separator;
        
        wbDataset	data = new wbDataset();
        
        // A single blank is sent as the image system ID; the view's reply supplies the real one.
        stdFields.ImageSystemID.set(data, " ");
        stdFields.DocumentSize.set(data, String.valueOf(size));
        stdFields.NumberPages.set(data, String.valueOf(pages));
        
		ViewHelpers.sendView ("ViewICBL0013", connection, data, data, "awdHelpers::CreateTextSource", trace);
        
        String dasdSystem = stdFields.ImageSystemID.get(data);
        String dasdUNC = stdFields.ImageUNC.get(data);
        String dasdFolder = stdFields.ImageFolder.get(data);
        String dasdSubDir = stdFields.ImageSubDir.get(data);
        String dasdFile = stdFields.DocumentID.get(data);
        
        StringBuffer imagePath = new StringBuffer(50);
        StringBuffer imagePathBase = new StringBuffer(50);
        // Without a UNC root the path starts with the system ID and a colon, e.g. system "X",
        // folder "F", subdir "S" gives "X:" + separator + "F" + separator + "S". ImagePathBase
        // holds only the root part.
        if (StringHelpers.isBlank(dasdUNC))
        {
            imagePath.append(dasdSystem);
            imagePath.append(":");
            imagePathBase.append(dasdSystem);
            imagePathBase.append(":");
        }
        else
        {
            imagePath.append(dasdUNC);
            imagePathBase.append(dasdUNC);
        }
        
        imagePath.append(separator);
        imagePath.append(dasdFolder);
        imagePath.append(separator);
        imagePath.append(dasdSubDir);
        
		if (trace.isOn(TraceFlag.DEBUG))
		{
			log.debug(stdFields.ImageSystemID.getName()  + " = " + dasdSystem);
			log.debug(stdFields.ImageUNC.getName() + " = " + dasdUNC);
			log.debug(stdFields.ImageFolder.getName() + " = " + dasdFolder);
			log.debug(stdFields.ImageSubDir.getName() + " = " + dasdSubDir);
			log.debug(stdFields.DocumentID.getName() + " = " + dasdFile);
			log.debug("Complete image path = " + imagePath.toString() + separator + dasdFile);
		}
        
        // FileName is set to the new DocumentID, and DocID holds the same value for the rollback
        // request in awdExecute.
        stdFields.FileName.set(data, stdFields.DocumentID.get(data));
        data.set("ImagePath",imagePath.toString());
        data.set("ImagePathBase", imagePathBase.toString());
        data.set("DocID",dasdFile);
        return data;
    }
}
