package com.milavik.awd.ns2;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

public class awdHelpers
{

    //Error Messages
    public static final awdMessageFormat UNSUPWT =
        new awdMessageFormat("UNSUPWT", "An unsupported work type was encountered {0}.");
    public static final awdMessageFormat NOTAWDHOST =
        new awdMessageFormat("NOTAWDHOST", "The host, {0}, specified for this request is not configured as an AWD Host.");
    public static final awdMessageFormat OPTNOTSUP =
        new awdMessageFormat(
            "OPTNOTSUP",
            "The requested image is stored on optical.  Its retrieval is not curently supported.");
    public static final awdMessageFormat INVOBJKEY =
        new awdMessageFormat("INVOBJKEY", "The object key {0} is not valid.  Must be 29 characters long.");
    public final static awdMessageFormat OBJECTNOTLOCKED =
        new awdMessageFormat("OBJECTNOTLOCKED", "{0}: Object {1} was not locked by {2}, processing of this object will stop.");
    public final static awdMessageFormat OBJECTLOCKED =
        new awdMessageFormat(
            "OBJECTLOCKED",
            "Object {0} is already locked by another user {1}, processing of this object will stop.");

    /* =============================================================
       Statics
       ============================================================= */
    public static final String tagTransaction = "transaction";
    public static final String tagCase = "case";
    public static final String tagFolder = "folder";
    public static final String tagHistory = "history";
    public static final String tagSource = "source";

    public static final String tagManualComment = "manualComment";
    public static final String tagSystemComment = "systemComment";
    public static final String tagLine = "line";
    public static final String tagObjectHeader = "objectHeader";
    public static final String tagFolderHeader = "folderHeader";
    public static final String tagCommentHeader = "commentHeader";

    public static final String tagCollection = "collection";
    public static final String tagCollectionVersion = "collectionVersion";
    public static final String tagFile = "file";

    private static final String separator = File.separator;

    /**
     * Determines if an object is locked to userID and does error processing if it isn't.
     * @param awdObj the wbDataset containing information on the current object
     * @param userID the expected locked by userID
     * @param location the location to identify this error
     * @return boolean true if locked to userID, false if not
     */
    public static boolean evaluateLock(wbDataset awdObj, String userID, String location, TraceFlag trace)
    {
        boolean addError = true;

        // Errors are gathered under both "error" and Core.errorNode when these differ, so an
        // earlier lock error is seen under either name.
        ArrayList list = awdObj.childrenByName("error", null, true);
        if (!Core.errorNode.equals("error"))
        {
            awdObj.childrenByName(Core.errorNode, list, true);
        }

        // Determine if we already put one of these errors on.
        if (list.size() > 0)
        {
            Iterator iter = list.iterator();
            while (iter.hasNext())
            {
                wbDataset error = (wbDataset) iter.next();
                String code = error.getChildText("code");
                // A lock error is added at most once per object, so repeated checks on the same
                // object do not pile up duplicates. Every check still returns false and is still
                // traced.
                if (code.equals(awdHelpers.OBJECTLOCKED.getCode()) || code.equals(awdHelpers.OBJECTNOTLOCKED.getCode()))
                {
                    addError = false;
                }
            }
        }

        String lockedBy = stdFields.LockedBy.get(awdObj);
        if (StringHelpers.isBlank(lockedBy))
        {
            // Object isn't locked to anyone.
            String key = extractObjectKey(awdObj);
            awdError awdErr =
                new awdError(OBJECTNOTLOCKED, new Object[] { "Object not locked to any user", key, userID });
            if (addError) awdObj.addError(awdErr, location);

            if (trace.isOn(TraceFlag.DEBUG)) log.log(awdErr);
            return false;
        }
        // The comparison ignores case, so a lock held by "abc" satisfies user "ABC".
        if (!lockedBy.equalsIgnoreCase(userID))
        {
            //Doesn't match user defined for this request
            String key = extractObjectKey(awdObj);
            awdError awdErr = new awdError(OBJECTLOCKED, key, lockedBy);
            if (addError) awdObj.addError(awdErr, location);
            if (trace.isOn(TraceFlag.DEBUG)) log.log(awdErr);

            return false;

        }
        return true;
    }

    /**
     * @param connection
     * @param userID
     * @param userPW
     * @return wbDataset of the sendACBL0035
     */
    public static wbDataset logon(iConnection connection,
                                  String userID,
                                  String userPW,
                                  String newPW,
                                  TraceFlag trace) throws awdError
    {
        wbDataset data = new wbDataset();
        stdFields.UserID.set(data, userID);
        stdFields.Password.set(data, userPW);
        // The new-password field is sent only when one is supplied. Otherwise the request is a
        // plain logon.
        if (!StringHelpers.isBlank(newPW))
        {
            stdFields.NewPassword.set(data, newPW);
        }

        // The same dataset serves as request and response, so the view's reply fields are added to
        // it and it is returned to the caller.
        ViewHelpers.sendView("ViewACBL0035", connection, data, data, "awdHelpers::logon", trace);
        return data;
    }

    public static void logoff(iConnection connection, String userID, TraceFlag trace) throws awdError
    {
        wbDataset data = new wbDataset();
        stdFields.UserID.set(data, userID);
        ViewHelpers.sendView("ViewACBL0036", connection, data, data, "awdHelpers::logoff", trace);
    }

    /**
     * Returns the child of parent whose key equals objectKey, or builds, fills and attaches a new
     * one. Throws INVOBJKEY when a new node is needed and the key is not 29 characters.
     */
    public static wbDataset createItemNode(String objectKey, wbDataset parent) throws awdError
    {
        wbDataset objectDS = null;
        String objectType = getObjectTag(objectKey);

        ArrayList list = new ArrayList(10);
        if (parent != null)
        {
            parent.datasetsByName(objectType, list, true);
            int nItems = list.size();
            // The loop does not stop at the first match, so if several children share the key, the
            // last one wins.
            for (int i = 0; i < nItems; i++)
            {
                wbDataset node = (wbDataset) list.get(i);
                String nodeObjKey = awdHelpers.extractObjectKey(node);
                if (objectKey.equals(nodeObjKey))
                {
                    objectDS = node;
                }
            }
        }
        if (objectDS == null)
        {
            objectDS = new wbDataset(objectType, objectKey);
            stdFields.ObjectKey.set(objectDS, objectKey);

            // Need to parse Object key into a create time, record type, node.
            if (objectKey == null || objectKey.length() != 29)
            {
                awdError ae = new awdError(INVOBJKEY, objectKey);
                throw ae;
            }
            // A valid key is 29 characters: positions 0-25 hold the create time, 26 the record
            // type and 27-28 the create node. For example, a key whose 27th character is 'T'
            // yields record type "T" and a tag of "transaction".
            stdFields.CreateTime.set(objectDS, objectKey.substring(0, 26));
            stdFields.RecordType.set(objectDS, objectKey.substring(26, 27));
            stdFields.CreateNode.set(objectDS, objectKey.substring(27, 29));
            // The new node is attached to the parent only after the key has been checked, so an
            // invalid key never leaves a partial child behind.
            if (parent != null) parent.addDataset(objectDS);
        }
        return objectDS;
    }

    /**
     * Looks for a key in this order: the dataset ID, then the ObjectKey field, then the three
     * parts joined. Returns null if any part is blank. A rebuilt key is not checked for length.
     */
    public static String extractObjectKey(wbDataset data)
    {
        // First see if the object has a key assigned.
        String key = data.getID();
        if (!StringHelpers.isBlank(key)) return key;
        key = stdFields.ObjectKey.get(data);
        if (!StringHelpers.isBlank(key)) return key;

        // Couldn't find a key, make one.
        StringBuffer buf = new StringBuffer(29);
        // create time first
        String createTime = stdFields.CreateTime.get(data);
        if (StringHelpers.isBlank(createTime))
        {
            return null;
        }
        String recordType = stdFields.RecordType.get(data);
        if (StringHelpers.isBlank(recordType))
        {
            return null;
        }
        String createNode = stdFields.CreateNode.get(data);
        if (StringHelpers.isBlank(createNode))
        {
            return null;
        }
        buf.append(createTime);
        buf.append(recordType);
        buf.append(createNode);

        return buf.toString();

    }

    /**
     * Uses the specified objectKey to set the parts of the object key in the
     * wbDataset and returns the objectKey.
     * @param item the wbDataset to set attributes within.
     * @return String containing the object key
     */
    public static String parseObjectKey(wbDataset item)
    {
         String key = item.getID();
        if(!StringHelpers.isBlank(key))
        {
            stdFields.ObjectKey.set(item, key);
        }
        else
        {
            key = stdFields.ObjectKey.get(item);
        }

        if(!StringHelpers.isBlank(key) && key.length()==29)
        {
            stdFields.CreateTime.set(item, key.substring(0,26));
            stdFields.RecordType.set(item, key.substring(26,27));
            stdFields.CreateNode.set(item, key.substring(27,29));
        }
        return key;
    }

    /**
     * Determines if the specified object key is a work item
     * @param key String containing the workname
     * @return boolean true=is work, false=not work
     */
    private static String workTypes = "TtCc";
    /**
     * Accepts either a single record-type character or a full 29-character key. For a full key,
     * only character 26 is tested, in either case. Other lengths return false.
     */
    public static boolean isWork(String key)
    {
        if(!StringHelpers.isBlank(key))
        {
            if(key.length()==1)
            {
                if(workTypes.indexOf(key)!=-1)
                    return true;
                else
                    return false;
            }
            else if(key.length()==29)

            {
                // The char overload of indexOf is used here, so one character is matched against
                // "TtCc".
                if(workTypes.indexOf(key.charAt(26))!=-1)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * Determines whether the specified key is an Object Key for a folder type record.
     * @param key the object key
     * @return true if this key is for a folder record type, otherwise false.
     */
    public static boolean isFolder(String key)
    {
        if(!StringHelpers.isBlank(key))
        {
            char typeCode = ' ';
            if(key.length()==1)
            {
                typeCode = key.charAt(0);
            }
            else if(key.length()==29)
            {
                typeCode = key.charAt(26);
            }
            if(typeCode=='F' || typeCode=='f')
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether the specified key is an Object Key for a source type record.
     * @param key the object key
     * @return true if this key is for a source record type, otherwise false.
     */
    public static boolean isSource(String key)
    {
        if(!StringHelpers.isBlank(key))
        {
            char typeCode = ' ';
            if(key.length()==1)
            {
                typeCode = key.charAt(0);
            }
            else if(key.length()==29)
            {
                typeCode = key.charAt(26);
            }
            if(typeCode=='O' || typeCode=='o')
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the workname for an object key
     * @param key containing the objectKey
     * @return String containing the tag value
     */
    public static String getObjectTag(String key)
    {
        if(!StringHelpers.isBlank(key))
        {
            char type = ' ';
            if(key.length()==1)
            {
                type = key.charAt(0);
            }
            else if (key.length() == 29)
            {
                type = key.charAt(26);
            }
            // A blank or space type character from a key of any other length falls through to
            // getObjectTag(char) and returns null.
            return getObjectTag(type);
        }
        return null;
    }

    /**
     * Gets the workname for a record type
     * @param type the record type character
     * @return String containing the tag value
     */
    public static String getObjectTag(char type)
    {
        switch (type)
        {
            case 'C' :
                return tagCase;
            case 'T' :
                return tagTransaction;
            case 'O' :
                return tagSource;
            case 'F' :
                return tagFolder;
        }
        return null;
    }

    /**
     * Known two-letter history codes, in any case, map to element tags. Any other value, including
     * null, is returned unchanged.
     */
    public static String getHistoryTag(String type)
    {
        if (!StringHelpers.isBlank(type))
        {
            if (type.equalsIgnoreCase("MC"))
            {
                return tagManualComment;
            }
            else if (type.equalsIgnoreCase("SC"))
            {
                return tagSystemComment;
            }
            else if (type.equalsIgnoreCase("HL"))
            {
                return tagLine;
            }
            else if (type.equalsIgnoreCase("OH"))
            {
                return tagObjectHeader;
            }
            else if (type.equalsIgnoreCase("FH"))
            {
                return tagFolderHeader;
            }
            else if (type.equalsIgnoreCase("MH"))
            {
                return tagCommentHeader;
            }
        }
        // The original string is passed back, so callers may get a code rather than a tag name.
        return type;
    }

    /**
     * The host is looked up through Core.comms. A host that exists but is not an awdHost becomes
     * NOTAWDHOST rather than a ClassCastException.
     */
    public static awdHost getHost(String hostName) throws awdError
    {
        awdHost returnHost = null;

        try
        {
            returnHost = (awdHost) Core.comms.getHost(hostName);
        }
        catch(ClassCastException e)
        {
            throw new awdError(NOTAWDHOST, hostName);
        }

        return returnHost;
    }
    
    /**
     * Retrieves a HashMap containing the path of an image along with other 
     * attributes of the document for the specified input parameter.  The 
     * input parameter can be either an internal object key or an external
     * document id.  The following outlines the contents of the HashMap:
     * <p>
     * <table><tr><td>Key</td><td>Value</td></tr>
     * <tr><td>ImageAvailable</td><td>boolean indicating if the image is in a
     * library volume or not.  Documents that are not in library volumes are either
     * in the scanning queue or in optical</td></tr>
     * <tr><td>ImagePath</td><td>The path to the image for the specified document</td></tr>
     * <tr><td>DocID</td><td>The document id of this document</td></tr>
     * <tr><td>ImagePathBase</td><td>The base path of the location of the images.</td></tr>
     * <tr><td>ImageUNC</td><td>The ImageUNC name.</td></tr>
     * <tr><td>ImageSystemID</td><td>The ImageSystemID</td></tr>
     * <tr><td>ImageFolder</td><td>ImageFolder value of this image</td></tr>
     * <tr><td>ImageSubDir</td><td>ImageSubDir value of this image</td></tr>
     * <tr><td>OpticalSystemID</td><td>OpticalSystemID of this image.</td></tr>
     * <tr><td>OpticalFolder</td><td>The OpticalFolder value of this image.</td></tr>
     * <tr><td>OpticalSubDir</td><td>The OpticalSubDir for this image.</td></tr>
     * <tr><td>DocumentVolumeID_1</td><td>The DocumentVolumeID_1 attribute</td></tr>
     * 
     * </table>
     * @param hostName the name of the host.
     * @param userID the user ID to use in sending the request
     * @param input either the 29 digit internal AWD object key, or an external DocumentID
     * @return Map containing information about the image associated with the object key.
     * @throws awdError
     */
    public static Map getSourceInfo(String hostName, String userID, String input, TraceFlag trace)
            throws awdError
    {
        return(getSourceInfo(Core.comms.getConnection(hostName, userID), input, trace));
    }
    
    public static wbDataset getSourceInfoWB(iConnection connection, String input, TraceFlag trace)
        throws awdError
    {
        Map sourceInfo = getSourceInfo(connection, input, trace);
        wbDataset sourceInfoWB = new wbDataset("sourceInfo");
        Iterator sourceInfoIter = sourceInfo.keySet().iterator();
        while (sourceInfoIter.hasNext())
        {
            String key = sourceInfoIter.next().toString();
            // Each value is converted with toString, so Boolean ImageAvailable becomes "true" or
            // "false" in the dataset.
            String value = sourceInfo.get(key).toString();
            sourceInfoWB.set(key, value);
        }
        return sourceInfoWB;
    }
    
    public static Map getSourceInfo(iConnection connection, String input, TraceFlag trace)
            throws awdError
    {       
               
        wbDataset request = new wbDataset();
        
        // If the input string is 29 digits, try to send an ACBL0011 first.
        if (input.length() == 29)
        {
            stdFields.ObjectKey.set(request, input);
            
            // Send the object key to extract the document id
            ViewHelpers.sendView("ViewACBL0011", connection, request, request, "awdHelpers", 
                        trace); 
            
             // Set the document id to the response data
            stdFields.DocumentID.set(request, stdFields.FileName.get(request));
        }
        // Otherwise, assume this input is an external document id             
        else
        {             
            stdFields.DocumentID.set(request, input);
        }             
        
        // Now, go get the other info with ICBL0001
        ViewHelpers.sendView("ViewICBL0001", connection, request, request, "awdHelpers", 
                trace); 

        String uncPathName = stdFields.ImageUNC.get(request);
        String ImageSysID = stdFields.ImageSystemID.get(request);
        String opSysID = stdFields.OpticalSystemID.get(request);

        boolean ImageAvailable=true;

        StringBuffer strImagePath = new StringBuffer(128);
        StringBuffer strImagePathBase = new StringBuffer(50);

        //if there is image data, put it together
        if(!StringHelpers.isBlank(ImageSysID))
        {
            if(!StringHelpers.isBlank(uncPathName))
            {
                strImagePath.append(uncPathName);
                strImagePath.append(separator);
                strImagePath.append(stdFields.ImageFolder.get(request));
                strImagePath.append(separator);
                strImagePath.append(stdFields.ImageSubDir.get(request));
                
                strImagePathBase.append(uncPathName);
            }
            else //use imageSystem ID with ":"
            {
                // With no UNC name, the path starts with the system id and a colon, e.g. "X:" +
                // separator + folder + separator + subdir.
                strImagePath.append(ImageSysID);
                strImagePath.append(":");
                strImagePath.append(separator);
                strImagePath.append(stdFields.ImageFolder.get(request));
                strImagePath.append(separator);
                strImagePath.append(stdFields.ImageSubDir.get(request));
                
                strImagePathBase.append(ImageSysID);
                strImagePathBase.append(":");
            }
        }
        else
        {
            strImagePath.append(uncPathName);
            strImagePath.append(separator);
            strImagePath.append(stdFields.DocumentVolumeID_1.get(request));
            strImagePath.append(separator);
            strImagePath.append(stdFields.OpticalFolder.get(request));
            strImagePath.append(separator);
            strImagePath.append(stdFields.OpticalSubDir.get(request));
            
            ImageAvailable=false;
            
            strImagePathBase.append(uncPathName);
        }
        
        // The map is created with a capacity of 3 but grows as needed for the twelve entries.
        Map retVal = new HashMap(3);
        
        if(trace.isOn(TraceFlag.DEBUG)) log.debug(new StringBuffer("Path of image is ").append(strImagePath.toString()).toString());
       
        retVal.put("ImageAvailable",new Boolean(ImageAvailable));        
        retVal.put("ImagePath", strImagePath.toString());        
        retVal.put("DocID", stdFields.DocumentID.get(request));
        retVal.put("ImagePathBase", strImagePathBase.toString());        
        retVal.put(stdFields.ImageUNC.getName(), uncPathName);        
        retVal.put(stdFields.ImageSystemID.getName(), ImageSysID);        
        retVal.put(stdFields.ImageFolder.getName(), stdFields.ImageFolder.get(request));
        retVal.put(stdFields.ImageSubDir.getName(), stdFields.ImageSubDir.get(request));
        retVal.put(stdFields.OpticalSystemID.getName(), opSysID);
        retVal.put(stdFields.OpticalFolder.getName(), stdFields.OpticalFolder.get(request));
        retVal.put(stdFields.OpticalSubDir.getName(), stdFields.OpticalSubDir.get(request));
        retVal.put(stdFields.DocumentVolumeID_1.getName(), stdFields.DocumentVolumeID_1.get(request));
       
        return retVal;
    }

    public static boolean checkResourceAccess(    String  userID,
                                                    String 	accessType,
                                                    iConnection connection,
                                                    String 	resourceName, TraceFlag trace)
                                                        throws awdError
    {
        wbDataset data = new wbDataset("data");
        int requiredLevel;
        // determine the access level required to perform the requested function
        if(accessType.equalsIgnoreCase("A"))
        {
            requiredLevel = 3;
        }
        else if(accessType.equalsIgnoreCase("U"))
        {
            requiredLevel = 2;
        }
        else if(accessType.equalsIgnoreCase("V"))
        {
            requiredLevel = 1;
        }
        else if(accessType.equalsIgnoreCase("X"))
        {
            requiredLevel = 0;
        }
        else
        {
            return(false);
        }
        // Get the list of users for the resource specified
        //
        // Load the information into the data area
        data.newChild(stdFields.LongProcessCode.getName(), "GETRESUSERLIST");
        data.newChild(stdFields.ContinueFlag.getName(), "N");
        data.newChild(stdFields.ResourceName.getName(), resourceName);

        // Send the command down (until it is all returned)
        try
        {
            // The view is resent on the same dataset until ViewComplete is no longer "N", so that
            // every page of users is gathered.
            do
            {
                ViewHelpers.sendView("ViewACPG0004", connection, data, data, "AWDHelpers", trace);
            } while(stdFields.ViewComplete.get(data).equalsIgnoreCase("N"));
        }
        catch(awdError e)
        {
            throw e;
        }

        // Get all the user nodes set up
        ArrayList nodes = ArrayListPool.newArrayList();
        data.childrenByName("user", nodes, true);

        ListIterator items = nodes.listIterator();


        // loop through all the nodes
        while(items.hasNext())
        {
            // get the userid from each node and compare with the one specified
            wbDataset source = (wbDataset) items.next();
            String tempID = source.getChildText(stdFields.UserID.getName());

            // If this is the user specified then set up the return data and break
            if(userID.equalsIgnoreCase(tempID))
            {
                // Get the record access level and set set the integer equivalent to map to the required level defined
                // above.
                String access = source.getChildText(stdFields.AccessType.getName());
                int accessLevel;
                if(access.equalsIgnoreCase("A"))
                {
                    accessLevel = 3;
                }
                else if(access.equalsIgnoreCase("U"))
                {
                    accessLevel = 2;
                }
                else if(access.equalsIgnoreCase("V"))
                {
                    accessLevel = 1;
                }
                else if(access.equalsIgnoreCase("X"))
                {
                    accessLevel = 0;
                }
                else
                {
                    // An unknown access code gets a negative level, so it fails every requirement,
                    // even X (0).
                    accessLevel = -311;
                }

                // Did they have Adequate Access ?
                if(accessLevel>=requiredLevel)
                {
                    return(true);
                }
                break;
            }
        }
        return(false);
    }
}
