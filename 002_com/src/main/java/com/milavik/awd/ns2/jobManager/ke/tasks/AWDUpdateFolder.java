package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.FolderHelpers;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.hostManager.awdServer.awdFieldDefinition;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.format;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

/**
 * <p>Title: AWDUpdateFolder</p>
 *
 * <p>Description: Updates an AWD folder</p>
 */
public class AWDUpdateFolder extends awdTaskBase
{

  protected int awdExecute( wbDataset data, TraceFlag trace ) throws awdError
  {
    // syncWithHost defaults to true, so each folder is retrieved from the host first.
    boolean syncWithHost = StringHelpers.isTrue( getParameter("syncWithHost"), true );
    ArrayList nodes = data.datasetsWithAttribute( "update", null, true );

    if( StringHelpers.isBlank( userID ) )
    {
      userID = host.defaultUser();
    }

    // Determine the default workstation identifier to be set into the record,
    // prior to updating
    String defaultWorkstation = host.getOption("DEFAULT_WORKSTATION");

    // All folders in this run share one timestamp for BeginWork and EndWork defaults.
    String timestamp = format.awdDate();

    // loop serially and update each flagged folder
    ListIterator items = nodes.listIterator();
    while( items.hasNext() )
    {
      wbDataset item = (wbDataset)items.next();
      String type = item.getNodeName();

      if( !type.equalsIgnoreCase( "folder" ) )
        continue;

      String key = awdHelpers.extractObjectKey( item );

      if( StringHelpers.isBlank( key ) )
        throw new awdError( NOOBJECTKEY );

      stdFields.ObjectKey.set( item, key );

      // explicity supply the default workstation, begin times and end times
      stdFields.CreateStation.set( item, defaultWorkstation );

      if( StringHelpers.isBlank( stdFields.BeginWork.get( item ) ) )
      {
        stdFields.BeginWork.set( item, timestamp );
      }

      if( StringHelpers.isBlank( stdFields.EndWork.get( item ) ) )
      {
        stdFields.EndWork.set( item, timestamp );
      }

      stdFields.ObjectAction.set( item, "U" );
      stdFields.HostBuildIndex.set( item, "N" );
      stdFields.UserID.set( item, userID );

      // retrieve the folder from the host and supply the values that are
      // missing from the request
      if( syncWithHost )
      {
        wbDataset orig = FolderHelpers.retrieveFolderObect( connection, host, key, false, trace );

        // copy host values the request does not supply, except the queue
        Iterator iOrig = orig.iterateData();
        while( iOrig.hasNext() )
        {
          Map.Entry pair = (Map.Entry)iOrig.next();
          String tag = (String)pair.getKey();

          // The host's queue is never copied, so a request without a queue does not resend the
          // host value.
          if( ( item.get( tag ) == null ) && !tag.equals( stdFields.Queue.getName() ) )
          {
            item.set( tag, (String)pair.getValue() );
          }
        }

        // for now get all IndexFields for this in the LOB node we need to
        // make sure to insert into the proper indexfield and NOT just
        // blindly insert the data here since for a folder we are only going
        // to be dealing with indexfields from the host...
        wbDataset hostFieldGroup = lobHelpers.getGroup( orig, true );
        wbDataset clientFieldGroup = lobHelpers.getGroup( item, true );
        ListIterator iLOB = hostFieldGroup.iterateDatasets();
        while( iLOB.hasNext() )
        {
          wbDataset hostField = (wbDataset)iLOB.next();

          // only index fields, or members of index groups, are copied
          String fieldName = stdFields.lobName.get( hostField );
          awdFieldDefinition fieldDef = host.getDefinition( fieldName );
          if( fieldDef == null )
          {
            continue;
          }

          // Group members are copied only when their group is an index; other fields only when
          // they are an index themselves.
          if( fieldDef.isGroupMember() )
          {
            awdFieldDefinition groupFieldDef = host.getDefinition( fieldDef.getGroupName() );
            if( ( groupFieldDef == null ) || !groupFieldDef.isIndex() )
            {
              continue;
            }
          }
          else
          {
            if( !fieldDef.isIndex() )
            {
              continue;
            }
          }

          // Only occurrence 001 is checked and filled, and a client value is never replaced.
          wbDataset clientField = lobHelpers.getField( clientFieldGroup, fieldName, "001" );
          if( clientField == null )
          {
            lobHelpers.setField( clientFieldGroup, fieldName, "001", stdFields.lobValue.get( hostField ) );
          }
        }
      }

      String validUserID = userID;
      if( StringHelpers.isBlank( userID ) )
        validUserID = connection.getUser();

      // determine if lock integrity should be enforced
      if( StringHelpers.isTrue( getParameter("enforceLock"), true ) )
      {
        // The lock check runs after the host sync, so a locked folder still costs a host retrieve.
        if( !awdHelpers.evaluateLock( item, validUserID, getTaskName(), trace ) )
          continue;
      }

      lobHelpers.buildIndexFields( item, host, true );
      ViewHelpers.sendView( "ViewACBL0016", connection, item, item, getTaskName(),
          trace );

      lobHelpers.parseIndexFields( item, host, true );

      // The update flag stays on failed or locked folders, since exceptions and continues skip
      // this line.
      item.removeAttribute( "update" );
    }

    return ( 0 );
  }

}
