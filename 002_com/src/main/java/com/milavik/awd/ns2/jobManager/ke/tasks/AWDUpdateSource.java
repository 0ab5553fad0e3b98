/*
 * Updates source objects on the host from datasets that carry an update attribute and are named
 * source. New content comes from an encoded Image child, a file path, or comment text, and is
 * uploaded through the image server. Defaults are then filled in. When syncWithHost is on, missing
 * values and index fields are merged in from the host's current copy. Each item then passes a lock
 * check, has its index fields built, is sent to the host update view, and is re-parsed from the
 * result. Decode and upload exceptions are recorded on the item or its Image child, and the loop
 * moves on to the next item.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.hostManager.awdServer.awdFieldDefinition;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.format;
import com.milavik.awd.util.imageServer;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

public class AWDUpdateSource extends awdTaskBase
{
  public static final awdMessageFormat INVALIDSOURCE = new awdMessageFormat("INVALIDSOURCE", "The decoded Image is null. Invalid source.");
  /**
   * The {0} placeholder receives the Encoding attribute value when decoding throws something other
   * than awdError.
   */
  public static final awdMessageFormat DECODEERROR = new awdMessageFormat("DECODEERROR", "There was a error during {0} decoding.");
  public static final awdMessageFormat UPLOADERROR = new awdMessageFormat("UPLOADERROR", "There was a error uploading the image.");
  /**
   * One image server instance serves the decoding and uploading of every item in a run.
   */
  private imageServer myImageServer = new imageServer();

  protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
  {
    // TASK PARAMETERS
    boolean syncWithHost = StringHelpers.isTrue( getParameter("syncWithHost"), true);
    // END TASK PARAMETERS
    ArrayList nodes=data.datasetsWithAttribute("update", null, true);

    // A blank userID falls back to the host default once, before the loop, so every item is
    // processed for the same user.
    if(StringHelpers.isBlank(userID)) {
      userID=host.defaultUser();
    }

    String defaultWorkstation = host.getOption("DEFAULT_WORKSTATION");

    // The timestamp is taken once per run, so every item whose BeginWork or EndWork is filled here
    // gets the same value.
    String timestamp=format.awdDate();

    ListIterator items=nodes.listIterator();
    while(items.hasNext()) {
      wbDataset item=(wbDataset)items.next();
      String type=item.getNodeName();
      String imagePath=null;
      byte[] imageData=(byte[])null;
      // Only one of the three content branches below sets this flag. If none applies, nothing is
      // uploaded, but the item is still updated on the host.
      boolean replaceSourceFile = false;

      // Flagged nodes with any other name are skipped and keep their update attribute.
      if(!type.equalsIgnoreCase("source")) {
        continue;
      }

      // Set default values.
      String key=awdHelpers.extractObjectKey(item);
      stdFields.ObjectKey.set(item, key);
      stdFields.CreateStation.set(item, defaultWorkstation);

      // Example:
      //  <Image Encoding="TIFG4">encoded data</Image>
      // Get the Image dataset.
      wbDataset imageDS = item.childByName(stdFields.Image.getName());
      // An Image child takes precedence over a path, and a path takes precedence over comment
      // text.
      if (imageDS != null)
      {
        if(trace.isOn(TraceFlag.DEBUG))
        {
          log.debug("Updating source from encoded binary data");
        }
        replaceSourceFile = true;

        // Get Source image string
        String encString = imageDS.getTextTrim();
        // The encoded data is the element text, or the data value when that text is blank.
        if (StringHelpers.isBlank(encString))
        {
          encString = imageDS.get("data");
        }
        // Get Encoding
        String encoding = imageDS.getAttribute(stdFields.Encoding.getName());

        // Decode image
        try
        {
          imageData = myImageServer.decodeImage(encoding, encString, trace); 
        } catch(awdError ae)
        {
          if(trace.isOn(TraceFlag.DEBUG)) { log.log(ae,getTaskName()); }
          imageDS.addError(ae,getTaskName());
          // Skipping here also skips the host update, so the item keeps its update attribute.
          continue;
        } catch(Exception e)
        {
          awdError err = new awdError(DECODEERROR, encoding);
          if(trace.isOn(TraceFlag.DEBUG)) { log.log(err,getTaskName()); }
          imageDS.addError(err,getTaskName());
          continue;
        }
        // A decode that returns null without throwing is treated as an invalid source and skips
        // the item the same way.
        if (imageData == null)
        {
          awdError err = new awdError(INVALIDSOURCE);
          if(trace.isOn(TraceFlag.DEBUG)) { log.log(err,getTaskName()); }
          imageDS.addError(err,getTaskName());
          continue;
        }

      } else
      {
        // In the path case imageData stays null and setAWDImage receives the file path instead.
        imagePath=item.get("path");
        if(!StringHelpers.isBlank(imagePath)) {
          // Use Image file for source.
          if(trace.isOn(TraceFlag.DEBUG)) {
            log.debug("Updating source from a file");
          }
          replaceSourceFile = true;
        } else {
          // Check for text
          String textForSource = stdFields.CommentText.get(item);
          if (!StringHelpers.isBlank(textForSource)) {
            if(trace.isOn(TraceFlag.DEBUG)) { 
              log.debug("Updating source from text data");
            }
            replaceSourceFile = true;
            // getBytes uses the platform default charset.
            imageData = textForSource.getBytes();
          }
        }
      }

      // Set the image into the image server.
      if (replaceSourceFile)
      {
        boolean bRet = false;
        try
        {
          // Exactly one of imageData and imagePath is non-null here.
          bRet = myImageServer.setAWDImage(connection, item, imageData, imagePath, trace);
        } catch(Exception e)
        {
          log.log(e,getTaskName());
          item.addError("UPLOAD_IMAGE_FAILED", e.getMessage(), getTaskName());
          new awdError(e,getTaskName());
          // A thrown upload error skips the rest of the processing for this item.
          continue;
        }
        // A false return is logged and recorded on the item, but unlike an exception it does not
        // stop the host update below.
        if (!bRet)
        {
          awdError err = new awdError(UPLOADERROR, getTaskName());
          log.log(err, getTaskName());
          item.addError(err,getTaskName());
        }
      }

      // Only blank work times are filled, so values the caller sent are kept.
      if(StringHelpers.isBlank(stdFields.BeginWork.get(item))) {
        stdFields.BeginWork.set(item,timestamp);
      }
      if(StringHelpers.isBlank(stdFields.EndWork.get(item))) {
        stdFields.EndWork.set(item,timestamp);
      }
      // The action is always forced to U, and HostBuildIndex is set to N.
      stdFields.ObjectAction.set(item, "U");
      stdFields.HostBuildIndex.set(item,"N");

      if(syncWithHost) {
        // Retrieve the source object from the host.
        
        // For whatever is in the key, put it in there.
        wbDataset orig = awdHelpers.createItemNode(key, null);        
        // orig holds only the key and an action of R when it is passed to the view.
        stdFields.ObjectAction.insertDefaultIfBlank(orig, "R");        

        // orig is given as both dataset arguments of the view, and it is read from afterwards as
        // the host's copy.
        ViewHelpers.sendView("ViewACBL0011", connection, orig, orig, "retrieveSourceObect", trace);
        lobHelpers.parseIndexFields(orig, host, true);

        // clean up                  
        stdFields.ObjectAction.remove(orig);

        // Add any new data (that wasn't already there) to the update item.
        Iterator iOrig = orig.iterateData();
        // Only tags for which the item returns null are copied. A value the caller sent, even a
        // blank one, is never replaced by the host's value.
        while(iOrig.hasNext()) {
          Map.Entry pair=(Map.Entry)iOrig.next();
          String tag=(String)pair.getKey();
          if(item.get(tag)==null) {
            item.set(tag, (String)pair.getValue());
          }
        }

        wbDataset hostFieldGroup = lobHelpers.getGroup(orig, true);
        wbDataset clientFieldGroup = lobHelpers.getGroup(item, true);

        // Add any fields from the LOB that aren't already in the work object, but are index fields.
        ArrayList fglist=hostFieldGroup.datasetsByName("field", null, false);
        ListIterator iLOB=fglist.listIterator();
        while(iLOB.hasNext()) {
          wbDataset hostField=(wbDataset)iLOB.next();
          String fieldName=stdFields.lobName.get(hostField);

          awdFieldDefinition fieldDef=host.getDefinition(fieldName);
          // A grouped field qualifies when its group definition is an index field, and an
          // ungrouped field qualifies when it is an index field itself.
          if(fieldDef.isGroupMember()) {
            // get group
            awdFieldDefinition groupFieldDef=host.getDefinition(fieldDef.getGroupName());
            if(groupFieldDef==null || !groupFieldDef.isIndex()) {
              continue;
            }
          } else {
            if(!fieldDef.isIndex()) {
              continue;
            }
          }

          wbDataset clientField=lobHelpers.getField(clientFieldGroup, fieldName, "001");

          // Only occurrence 001 is checked and filled. A field the client already sent at 001
          // keeps the client's value.
          if(clientField==null) {
            lobHelpers.setField(clientFieldGroup,fieldName, "001", stdFields.lobValue.get(hostField));
          }
        }
      }

      // If userID is still blank after the host default, the connection's user is used for the
      // lock check.
      String validUserID=userID;
      if(StringHelpers.isBlank(userID)) {
        validUserID=connection.getUser();
      }
      // enforceLock defaults to true. When evaluateLock returns false, the item is not sent and
      // keeps its update attribute.
      if(StringHelpers.isTrue(getParameter("enforceLock"), true) && !awdHelpers.evaluateLock(item, validUserID, getTaskName(), trace)) {
        // Not locked...So do nothing?
        continue;
      }
      lobHelpers.buildIndexFields(item, host, true);
      
      // The item is both sent and refreshed by the view. parseIndexFields then reads the index
      // fields back out of the result.
      ViewHelpers.sendView("ViewACBL0012", connection, item, item, getTaskName(), trace);
      lobHelpers.parseIndexFields(item, host, true);
      // Removing the attribute takes the item out of the set that datasetsWithAttribute("update")
      // selects.
      item.removeAttribute("update");
    }

    // The result is 0 whenever the loop finishes, whatever errors were recorded on individual
    // items.
    return 0; 
  }

}
