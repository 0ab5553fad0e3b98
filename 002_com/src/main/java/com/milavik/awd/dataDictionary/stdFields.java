/*
 * Builds a static dictionary of field descriptors for fixed-width host records. Each public
 * constant pairs a field name with a length, a trim flag and optional alias names. The nested
 * subclasses change how a value is written to the host: by upper-casing, zero-padding, amount or
 * date formatting, or a one-character Y/N flag. Descriptors built through awdField or its
 * subclasses add themselves to the shared nameList map while the class initializes, keyed by their
 * final name, and get reads them back from there. Because that registration runs inside static
 * initialization, awdHost's standard mapping is consulted the first time this class loads.
 */
package com.milavik.awd.dataDictionary;

import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.format;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members. The constants are created in the order they appear when the class
 * loads. An exception thrown from any constructor here, including awdHost.getStandardMapping,
 * therefore surfaces as a failed class initialization, and every later use of the class fails with
 * it.
 */
public class stdFields
{

	// must be initialized before the fields below, whose awdField constructors register into it
	protected static Map nameList = Collections.synchronizedMap(new HashMap<>());

       /**
        * Every constant from here down to CommentFlag is an awdField or an awdField subclass with
        * a non-blank four-letter host code. Its nameList key is therefore
        * awdHost.getStandardMapping of that code, and the first argument is discarded. For
        * AmountType the key is the mapping of AMTT, not "amountType".
        */
       public static final dataField AmountType   = new awdField("amountType","AMTT",1,true,null); // length=1
       /**
        * awdAmount fixes the trim flag at false. Before the value is written, it is passed through
        * format.formatAMTV, so a caller hands over the raw amount text rather than a pre-formatted
        * 17-character value.
        */
       public static final dataField Amount       = new awdAmount("amount","AMTV",17,null);
       /**
        * awdZeroPad writes the value left-filled by StringHelpers.zeroPad to the declared width,
        * here 7. awdZeroPad does not override fromHost, so unlike zeroPad it does not strip
        * leading zeros when a value is read back.
        */
       public static final dataField ArchiveBox   = new awdZeroPad("archiveBox","ARCB",7,null); // length=7
       public static final dataField ArchivePage  = new awdZeroPad("archivePage","ARCP",5,null); // length=5
       public static final dataField CategoryCode = new awdField("categoryCode","CATE",10,true,null);         // length=10, SQLTypes.CHAR
       public static final dataField Client       = new awdField("client","CLIE",10,true,null);           // length=10, SQLTypes.CHAR
       /**
        * awdCRDA runs every value through format.awdDate on the way to the host, with trimming
        * off. Besides the CRDA host code, this descriptor carries the alias CRDATTIM.
        */
       public static final dataField CreateTime   = new awdCRDA("createTime","CRDA",26,new String[]{"CRDATTIM"});
       public static final dataField CreateNode   = new awdField("createNode","CRNO",2,true,null);          // length=2, SQLTypes.CHAR
       public static final dataField CreateStation= new awdField("createStation","CRST",8,true,null);       // length=8, SQLTypes.CHAR
       public static final dataField CreateUser   = new awdField("createUser","CRUS",8,true,null);          // length=8, SQLTypes.CHAR
       public static final dataField CSD          = new awdField("csd","CSDS",12,true,null);  // length=12, SQLTypes.CHAR
       public static final dataField FolderType   = new awdField("folderType","FOLD",10,true,null);            // length=10, SQLTypes.CHAR
       public static final dataField ICON         = new awdField("icon","ICOB",12,true,null);  // length=12, SQLTypes.CHAR
       /**
        * Same zero-padding write path as ArchiveBox, at a width of 3. The registered name comes
        * from the INCR mapping, not from "priorityIncrease".
        */
       public static final dataField PriorityIncrease = new awdZeroPad("priorityIncrease","INCR",3,null); // length=3
       /**
        * Index_1 through Index_4 are the only host-coded awdField constants here built with trimIt
        * false. Their widths are 10, 21, 25 and 30.
        */
       public static final dataField Index_1       = new awdField("index_1","INX1",10,false,null); // length=10, SQLTypes.CHAR
       public static final dataField Index_2       = new awdField("index_2","INX2",21,false,null); // length=21, SQLTypes.CHAR
       public static final dataField Index_3       = new awdField("index_3","INX3",25,false,null); // length=25, SQLTypes.CHAR
       public static final dataField Index_4       = new awdField("index_4","INX4",30,false,null); // length=30, SQLTypes.CHAR
       public static final dataField LockedBy      = new awdField("lockedBy","LOCK",8,true,null);   // length=8, SQLTypes.CHAR
       public static final dataField MailType      = new awdField("mailType","MAIL",1,true,null);   // length=1,
       /**
        * The "format" argument is never used as a key. Because OBJF is non-blank, the constructor
        * replaces the name with the OBJF mapping, so get("format") does not find this descriptor
        * through that branch.
        */
       public static final dataField SourceFormat   = new awdField("format","OBJF",1,true,null);   // length=1,
       public static final dataField FileName      = new awdField("fileName","OBJI",12,true,null);   // length=12, SQLTypes.CHAR
       public static final dataField SourceType    = new awdField("sourceType","OBJT",10,true,null);   // length=10, SQLTypes.CHAR
       public static final dataField OverlayID     = new awdField("overlayID","OLOB",12,true,null);   // length=12, SQLTypes.CHAR
       public static final dataField OpticalPool  = new awdField("opticalPool","OPTP",8,true,null);  // length=8, SQLTypes.CHAR
       public static final dataField OpticalStatus= new awdField("opticalStatus","OPTS",1,true,null);// length=1,
       public static final dataField OwnerNode    = new awdField("ownerNode","OWNE",2,true,null);   // length=2, SQLTypes.CHAR
       /**
        * Priority and SecurityLevel share the three-character zero-padded write path with
        * PriorityIncrease. Each is registered under its own host-code mapping.
        */
       public static final dataField Priority     = new awdZeroPad("priority","PRTY",3,null);     // length=3
       public static final dataField Queue        = new awdField("queue","QUEU",8,true,null);       // length=8, SQLTypes.CHAR
       /**
        * Same date formatting as CreateTime, but with no aliases. The key comes from the RCDA
        * mapping rather than from "received".
        */
       public static final dataField ReceiveDate  = new awdCRDA("received","RCDA",26,null);       // length=26, SQLTypes.CHAR
       public static final dataField RecordType   = new awdField("recordType","RECO",1,true,null);    // length=1,
       public static final dataField ReviseFlag   = new awdField("revise","REVI",1,true,null);    // length=1,
       public static final dataField SecurityLevel= new awdZeroPad("securityLevel","SECL",3,null); // length=3
       public static final dataField Status       = new awdField("status","STAT",10,true,null);       // length=10, SQLTypes.CHAR
       public static final dataField suspendCode  = new awdField("suspendCode","SUSC",10,true,null); // length=10, SQLTypes.CHAR
       public static final dataField Suspended    = new awdField("suspended","SUSP",1,true,null);   // length=1,
       public static final dataField BusinessArea = new awdField("businessArea","UNIT",10,true,null); // length=10, SQLTypes.CHAR
       /**
        * flagYN pins the length to 1 and trimming to false. Its toHost writes only 'Y' or 'N',
        * depending on StringHelpers.isTrue of the supplied text.
        */
       public static final dataField VIP          = new flagYN("vip","VIFL",null);
       public static final dataField WorkClass    = new awdField("workClass","WRKC",10,true,null);    // length=10, SQLTypes.CHAR
       public static final dataField WorkType     = new awdField("workType","WRKT",10,true,null);    // length=10, SQLTypes.CHAR
       /**
        * The last host-coded constant. It is the only plain awdField in this group that also
        * carries an alias, COMMENTFLAG.
        */
       public static final dataField CommentFlag  = new awdField("commentFlag","COMF",1,true,new String[]{"COMMENTFLAG"});   // length=1, SQLTypes.CHAR



       /**
        * From here on, most constants are built directly as dataField, upperCase or zeroPad with a
        * null host code. None of those go through awdField's constructor, so this class never puts
        * them into nameList. The awdField subclasses with a null code further down (awdCRDA,
        * awdZeroPad, QueueFlag) are still registered, under their given names.
        */
       public static final dataField viewName     = new dataField("viewName",null,20,false,null); // length=20,
       public static final dataField location     = new dataField("location",null,50,false,null); // length=50, SQLTypes.CHAR
       public static final dataField trace        = new dataField("trace",null,50,false,null); // length=50, SQLTypes.CHAR
       /**
        * Several constants share the name "continueKey" with different widths: 58 here, 200 for
        * LookupContinueKey, 116 for GetWorkContinueKey, and 4 to 79 further down. Callers pick the
        * constant that matches the record layout, not the name. This one does not trim.
        */
       public static final dataField comContinueKey=new dataField("continueKey",null,58,false,new String[]{"ContinueKey"}); // length=58, SQLTypes.CHAR
       /**
        * A plain dataField 26 wide. Unlike the awdCRDA timestamps of the same width, its value is
        * written without format.awdDate.
        */
       public static final dataField suspendDateTime = new dataField("suspendDateTime",null,26,true,null); // length=26, SQLTypes.CHAR
       public static final dataField suspendUserID = new dataField("suspendUserID",null,8,true,null); // length=8, SQLTypes.CHAR
       public static final dataField TCKDATTIM    = new dataField("tckDatTim",null,26,true,null);  // length=26, SQLTypes.CHAR
       public static final dataField TCKUserId    = new dataField("tckUserId",null,8,true,null);  // length=8, SQLTypes.CHAR
       /**
        * activateDateTime and activateRelationCreation are also plain 26-character fields. They
        * get no date formatting on write, unlike RelationCreation below.
        */
       public static final dataField activateDateTime = new dataField("activationDateTime",null,26,true,null); // length=26, SQLTypes.CHAR
       public static final dataField activateStatus=new dataField("activationStatus",null,10,true,null); // length=10, SQLTypes.CHAR
       public static final dataField activateRelationCreation=new dataField("activateRelationCreation",null,26,true,null); // length=26, SQLTypes.CHAR
       public static final dataField ObjectType     = new dataField("objectType",null,10,true,null);   // length=10, SQLTypes.CHAR
       /**
        * WorkCSD, FolderCSD and SourceCSD are identical 12-character trimmed fields. They differ
        * only in their names and in their aliases WCSDSCREEN, FCSDSCREEN and SCSDSCREEN.
        */
       public static final dataField WorkCSD       = new dataField("WorkCSD",null,12,true,new String[]{"WCSDSCREEN"});  // length=12, SQLTypes.CHAR
       public static final dataField FolderCSD     = new dataField("FolderCSD",null,12,true,new String[]{"FCSDSCREEN"});   // length=12, SQLTypes.CHAR
       public static final dataField SourceCSD     = new dataField("SourceCSD",null,12,true,new String[]{"SCSDSCREEN"});   // length=12, SQLTypes.CHAR
       public static final dataField BalanceFlag   = new dataField("balanceFlag",null,1,true,null);  // length=1,
       public static final dataField FinancialFlag = new dataField("financialFlag",null,1,true,null);// length=1,
       public static final dataField RiskFlag      = new dataField("riskFlag",null,1,true,null);// length=1,
       /**
        * WorkTypeCode through MaxSuspendDays each carry one alias naming their stored column.
        * AUTOTCKDAY carries none.
        */
       public static final dataField WorkTypeCode  = new dataField("workTypeCode",null,1,true,new String[]{"WRKTYPECD"});  // length=1
       public static final dataField ServiceLevelDays=new dataField("serviceLevelDays",null,5,true,new String[]{"STDELAPDAY"});    // length=5
       public static final dataField ServiceLevelTime=new dataField("serviceLevelTime",null,7,true,new String[]{"STDELAPTIM"});    // length=7
       public static final dataField MaxSuspendDays=new dataField("maxSuspendDays",null,3,true,new String[]{"MAXSUSPDAY"}); // length=3
       public static final dataField AUTOTCKDAY    =new dataField("autoTCKDAY",null,3,true,null);  // length=3

       public static final dataField CountryCode   =new dataField("CountryCode",null,3,true,new String[]{"COUNTRYCD"}); // length=3


       /**
        * The only constant here with two aliases that differ from each other. Both RETURN_CODE and
        * ReturnCode name this 7-character field.
        */
       public static final dataField ReturnCode    = new dataField("returnCode",null,7,true,  new String[]{"RETURN_CODE","ReturnCode"}); // length=7, SQLTypes.CHAR
       public static final dataField ReturnMsg     = new dataField("returnMsg",null,78,true,new String[]{"ReturnMsg"}); // length=78, SQLTypes.CHAR
       /**
        * upperCase converts non-null text to upper case before writing. UserName below carries the
        * same two aliases, USERID and oper, but is a plain 28-character field without case
        * conversion.
        */
       public static final dataField UserID        = new upperCase("userID",null,8,true,  new String[]{"USERID","oper"}); // length=8, SQLTypes.CHAR
       public static final dataField UserName      = new dataField("userName",null,28,true, new String[]{"USERID","oper"}); // length=28, SQLTypes.CHAR
       public static final dataField UserMiddleInitial = new dataField("userMiddleInitial",null,1,true,null); // length=1, SQLTypes.CHAR
       /**
        * Password, NewPassword and VerifyPassword are all upper-cased on write. NewPassword and
        * VerifyPassword carry the identical alias UserIDPswdNew.
        */
       public static final dataField Password      = new upperCase("password",null,8,true,new String[]{"USERIDPSWD"}); // length=8, SQLTypes.CHAR
       public static final dataField NewPassword   = new upperCase("newPassword",null,8,true,new String[]{"UserIDPswdNew"}); // length=8, SQLTypes.CHAR
       public static final dataField VerifyPassword= new upperCase("verifyPassword",null,8,true,new String[]{"UserIDPswdNew"}); // length=8, SQLTypes.CHAR
       public static final dataField LookupType    = new dataField("lookupType",null,1,true,new String[]{"LookupType"}); // length=1, SQLTypes.CHAR
       public static final dataField AccessType    = new dataField("accessType",null,1,true,null); // length=1, SQLTypes.CHAR
       public static final dataField BypassGov     = new dataField("bypass",null,1,true,new String[]{"BypassGov"});  // length=1, SQLTypes.CHAR
       public static final dataField ContinueFlag  = new dataField("continue",null,1,true,new String[]{"ContinueFlag"});// length=1, SQLTypes.CHAR
       /**
        * Shares the name and the alias ContinueKey with comContinueKey, but is 200 wide instead of
        * 58. Like it, this field does not trim.
        */
       public static final dataField LookupContinueKey = new dataField("continueKey",null,200,false,new String[]{"ContinueKey"}); // length=200, SQLTypes.CHAR
       /**
        * At 4076 characters, this is the widest field in the dictionary. It is trimmed and aliased
        * as Statement.
        */
       public static final dataField SQL           = new dataField("sql",null,4076,true,new String[]{"Statement"}); // length=4076, SQLTypes.CHAR
       public static final dataField ViewComplete  = new dataField("complete",null,1,true,null);   // length=1, SQLTypes.CHAR
       public static final dataField Relation      = new dataField("relation",null,1,true,new String[]{"RELATION"}); // length=1, SQLTypes.CHAR
       public static final dataField RelationFlag  = new dataField("relationFlag",null,1,true,null);   // length=1, SQLTypes.CHAR
       public static final dataField Selected      = new dataField("selected",null,1,true,new String[]{"SELFLAG"}); // length=1, SQLTypes.CHAR
       public static final dataField RelationRecordType = new dataField("relationRecordType",null,3,true,new String[]{"RELATERECTYPE"});  // length=3, SQLTypes.CHAR
       /**
        * An awdCRDA with a null code. It therefore registers in nameList under "relationCreation"
        * and formats its value through format.awdDate, unlike the plain activateRelationCreation
        * above.
        */
       public static final dataField RelationCreation = new awdCRDA("relationCreation",null,26,new String[]{"RELATECRDATTIM"});  // length=26, SQLTypes.CHAR
       /**
        * A 93-character field with trimming off and alias SRCOBJ. LOBCALL1 to LOBCALL4 below are
        * likewise untrimmed, at 57 each.
        */
       public static final dataField ObjectRecord  = new dataField("objectRecord",null,93,false,new String[]{"SRCOBJ"});   // length=93, SQLTypes.CHAR
       public static final dataField Exists        = new dataField("exists",null,1,true,new String[]{"EXISTFLAG"}); // length=1, SQLTypes.CHAR
       public static final dataField ViewFlag      = new dataField("viewFlag",null,1,true,new String[]{"VIEWFLAG"});   // length=1, SQLTypes.CHAR
       public static final dataField UpdateFlag    = new dataField("updateFlag",null,1,true,new String[]{"UPDATEFLAG"});   // length=1, SQLTypes.CHAR
       public static final dataField WorkSelectFlag = new dataField("workSelectFlag",null,1,true,new String[]{"WRKSEL"});   // length=1, SQLTypes.CHAR
       public static final dataField AUTOFLAGS      = new dataField("autoFlags",null,30,true,new String[]{"AUTOFLAGS"});   // length=30, SQLTypes.CHAR
       public static final dataField LOBCALL1      = new dataField("LOBCALL1",null,57,false,null);  // length=57, SQLTypes.CHAR
       public static final dataField LOBCALL2      = new dataField("LOBCALL2",null,57,false,null);  // length=57, SQLTypes.CHAR
       public static final dataField LOBCALL3      = new dataField("LOBCALL3",null,57,false,null);   // length=57, SQLTypes.CHAR
       public static final dataField LOBCALL4      = new dataField("LOBCALL4",null,57,false,null);   // length=57, SQLTypes.CHAR
       /**
        * BeginWork and EndWork are awdCRDA with no code. They register under "beginWork" and
        * "endWork" and are date-formatted on write.
        */
       public static final dataField BeginWork      = new awdCRDA("beginWork",null,26,null);   // length=26, SQLTypes.CHAR
       public static final dataField EndWork        = new awdCRDA("endWork",null,26,null);   // length=26, SQLTypes.CHAR
       public static final dataField ObjectKey      = new dataField("key",null,29,true,null);   // length=29, SQLTypes.CHAR
       public static final dataField ObjectAction   = new dataField("action",null,1,true,null);   // length=1, SQLTypes.CHAR
       public static final dataField HostBuildIndex = new dataField("buildIndex",null,1,true,null);   // length=1, SQLTypes.CHAR
       /**
        * Reuses the name "updateFlag" from UpdateFlag, but without the UPDATEFLAG alias. The two
        * are separate descriptors.
        */
       public static final dataField lobUpdateFlag  = new dataField("updateFlag",null,1,true,null);   // length=1, SQLTypes.CHAR
       public static final dataField lobSequence    = new dataField("sequence",null,3,true,null);   // length=3, SQLTypes.CHAR
       public static final dataField lobName        = new dataField("name",null,4,true,null);   // length=4, SQLTypes.CHAR
       public static final dataField lobValue       = new dataField("value",null,75,false,null);   // length=75, SQLTypes.CHAR
       /**
        * Read back through zeroPad.fromHost, which drops leading zeros. "05" comes back as "5" and
        * "00" as "0".
        */
       public static final dataField lobLength      = new zeroPad("length",null,2,null);   // length=2


       /**
        * Fields of the user record. Apart from UserSSN, which is not trimmed, they are trimmed
        * character fields.
        */
       public static final dataField UserStatus      = new dataField("status",null,1,true,null);   // length=1, SQLTypes.CHAR
       public static final dataField UserClassify      = new dataField("classify",null,20,true,null);   // length=20, SQLTypes.CHAR
       public static final dataField UserLastName   = new dataField("lastName",null,20,true,null);   // length=20, SQLTypes.CHAR
       public static final dataField UserFirstName  = new dataField("firstName",null,20,true,null);   // length=20, SQLTypes.CHAR
       public static final dataField UserSSN        = new dataField("userSSN",null,9,false,null);   // length=9, SQLTypes.CHAR
       public static final dataField UserGroup      = new dataField("group",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField UserQueue      = new dataField("personalQueue",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField UserPhone      = new dataField("phone",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField UserWorkSelect = new dataField("workSelect",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField UserFax        = new dataField("fax",null,25,true,null);   // length=25, SQLTypes.CHAR
    public static final dataField UserFaxDepartment= new dataField("faxDept",null,50,true,null);   // length=50, SQLTypes.CHAR
    public static final dataField UserFaxList    = new dataField("faxList",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField UserSecurityLevel= new dataField("securityLevel",null,3,true,null);   // length=3, SQLTypes.CHAR


    /**
     * OptionName shares the name "name" with lobName, ddName, keJobName, keTaskName, keExitName,
     * Name and ObjectName. The widths range from 4 to 30, so each is chosen by layout.
     */
    public static final dataField OptionName = new dataField("name",null,20,true,null);   // length=20, SQLTypes.CHAR
    public static final dataField LevelName = new dataField("levelName",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField LevelValue = new dataField("levelValue",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField OptionValue = new dataField("value",null,75,true,null);   // length=75, SQLTypes.CHAR
    public static final dataField OptionDescription = new dataField("desc",null,78,true,null);   // length=78, SQLTypes.CHAR
    public static final dataField OptionsRepeatValue = new dataField("optionsRepeatValue",null,20,true,null);   // length=20, SQLTypes.CHAR


    /**
     * Descriptors for a data-dictionary entry as exchanged with the host. Only ddContinueKey, at
     * 200, is untrimmed.
     */
    public static final dataField ddType      = new dataField("type",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ddContinueType      = new dataField("continueType",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ddContinueKey      = new dataField("continueKey",null,200,false,null);   // length=200, SQLTypes.CHAR
    public static final dataField ddName      = new dataField("name",null,4,true,null);   // length=4, SQLTypes.CHAR
    public static final dataField ddFormat      = new dataField("format",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ddLength      = new dataField("length",null,3,true,null);   // length=3, SQLTypes.CHAR
    public static final dataField ddDecimals      = new dataField("decimals",null,3,true,null);   // length=3, SQLTypes.CHAR
    public static final dataField ddMask      = new dataField("mask",null,75,true,null);   // length=75, SQLTypes.CHAR
    public static final dataField ddClass      = new dataField("class",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField ddRequired      = new dataField("required",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ddPreDLL      = new dataField("preDLL",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField ddPreProc      = new dataField("preProc",null,33,true,null);   // length=33, SQLTypes.CHAR
    public static final dataField ddPostDLL      = new dataField("postDLL",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField ddPostProc      = new dataField("postProc",null,33,true,null);   // length=33, SQLTypes.CHAR
    public static final dataField ddValidDLL      = new dataField("validDLL",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField ddValidProc      = new dataField("validPproc",null,33,true,null);   // length=33, SQLTypes.CHAR
    public static final dataField ddListDLL      = new dataField("listDLL",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField ddListProc      = new dataField("listProc",null,33,true,null);   // length=33, SQLTypes.CHAR
    public static final dataField ddUniqueness      = new dataField("uniqueness",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ddGroupFlag      = new dataField("groupFlag",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ddGroupName      = new dataField("groupName",null,4,true,null);   // length=4, SQLTypes.CHAR
    public static final dataField ddGroupSeq      = new dataField("groupSeq",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ddV14Name      = new dataField("name_14",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField ddV21Name      = new dataField("name_21",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField ddIndexFlag      = new dataField("INXFLAG",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ddIndexName      = new dataField("indexName",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField ddCSDFlags      = new dataField("csdFlags",null,5,true,null);   // length=5, SQLTypes.CHAR
    public static final dataField ddMediumNname      = new dataField("mediumName",null,20,true,null);   // length=20, SQLTypes.CHAR
    public static final dataField ddHelpText      = new dataField("helpText",null,78,true,null);   // length=78, SQLTypes.CHAR

    /**
     * Fields for jobs and tasks. Many share names with other groups ("name", "description",
     * "preDLL", "postDLL"), so the constant, not the name, fixes the width.
     */
    public static final dataField keSearchType      = new dataField("searchType",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField keUpdateType      = new dataField("updateType",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField keContinueJob   = new dataField("continueJob",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField keContinueTask   = new dataField("continueTask",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField keJobName = new dataField("name",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField keJobName2 = new dataField("jobName",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField keJobDescription = new dataField("description",null,64,true,null);   // length=64, SQLTypes.CHAR
    public static final dataField keDefaultTask   = new dataField("defaultTask",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField keTaskName   = new dataField("name",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField keTaskDescription   = new dataField("description",null,128,true,null);   // length=128, SQLTypes.CHAR
    public static final dataField keModuleName   = new dataField("module",null,64,true,null);   // length=64, SQLTypes.CHAR
    public static final dataField keFunctionName   = new dataField("function",null,64,true,null);   // length=64, SQLTypes.CHAR
    /**
     * keParameters, kePreParameters and kePostParameters are 512 wide. The *OLD variants further
     * down use 128 for the same names.
     */
    public static final dataField keParameters   = new dataField("parameters",null,512,true,null);   // length=512, SQLTypes.CHAR
    public static final dataField keHost       = new dataField("host",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField keSecurityName   = new dataField("secutrity",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField keExperienceLevel = new dataField("experience",null,1,true,null);          // length=1,
    public static final dataField kePreDLL   = new dataField("preDLL",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField kePreFunction   = new dataField("preFunction",null,64,true,null);   // length=64, SQLTypes.CHAR
    public static final dataField kePreParameters   = new dataField("preParameters",null,512,true,null);   // length=512, SQLTypes.CHAR
    public static final dataField kePostDLL   = new dataField("postDLL",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField kePostFunction   = new dataField("postFunction",null,64,true,null);   // length=64, SQLTypes.CHAR
    public static final dataField kePostParameters   = new dataField("postParameters",null,512,true,null);   // length=512, SQLTypes.CHAR
    public static final dataField keNextTaskType    = new dataField("nextType",null,1,true,null); // length=1, SQLTypes.CHAR
    public static final dataField keGoodTask   = new dataField("goodTask",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField keOtherTask  = new dataField("otherTask",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField keTaskTemplate =new dataField("template",null,3,true,null);   // length=3, SQLTypes.CHAR
    public static final dataField keGoBackFlag   = new dataField("goBack",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField keSaveWhiteboard  = new dataField("saveWB",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField keGroupName   = new dataField("groupName",null,15,true,null);   // length=15, SQLTypes.CHAR

    /**
     * jobKey is 29 wide, the same width as ObjectKey, ChildKey and ParentKey.
     */
    public static final dataField keJobKey   = new dataField("jobKey",null,29,true,null);   // length=29, SQLTypes.CHAR
    public static final dataField keJobKeyExtra   = new dataField("jobKeyExtra",null,2,true,null);   // length=2, SQLTypes.CHAR
    public static final dataField keContinueBA   = new dataField("continueBA",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField keContinueWT   = new dataField("continueWT",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField keContinueQueue = new dataField("continueQueue",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField keContinueStatus= new dataField("continueStatus",null,10,true,null);// length=10, SQLTypes.CHAR
    public static final dataField keHistoryData   = new dataField("historyData",null,80,true,null);// length=80, SQLTypes.CHAR
    /**
     * Three constants are named "historyTime", at widths 50, 15 and 26. All are plain dataField,
     * so even the 26-wide one is written without awdDate formatting.
     */
    public static final dataField keHistoryTime50 = new dataField("historyTime",null,50,true,null);// length=50, SQLTypes.CHAR
    public static final dataField keHistoryTime15 = new dataField("historyTime",null,15,true,null);// length=15, SQLTypes.CHAR
    public static final dataField keHistoryTimeStamp = new dataField("historyTime",null,26,true,null);// length=26, SQLTypes.CHAR
    public static final dataField keHistoryDate   = new dataField("historyDate",null,10,true,null);// length=10, SQLTypes.CHAR


    public static final dataField keExitName      = new dataField("name",null,15,true,null);   // length=15, SQLTypes.CHAR
    /**
     * keTaskHelp and keData below are 3000 wide, the largest after SQL. Filler3000 matches that
     * width.
     */
    public static final dataField keTaskHelp      = new dataField("helpText",null,3000,true,null);   // length=3000, SQLTypes.CHAR
    public static final dataField keTaskComments  = new dataField("comments",null,15,true,null);   // length=15, SQLTypes.CHAR


    public static final dataField keExitDescription= new dataField("description",null,64,true,null);   // length=64, SQLTypes.CHAR
    public static final dataField keExitDLL       = new dataField("dll",null,8,true,null);   // length=8, SQLTypes.CHAR

    public static final dataField FunctionName    = new dataField("function",null,64,true,null);   // length=64, SQLTypes.CHAR


    public static final dataField keDataIdentifier= new dataField("dataIdentifier",null,50,true,null);   // length=50, SQLTypes.CHAR
    public static final dataField keData          = new dataField("data",null,3000,true,null);   // length=3000, SQLTypes.CHAR
    /**
     * A zeroPad of width 6. On read, "000012" becomes "12" and "000000" becomes "0"; on write, the
     * value is padded back to six characters.
     */
    public static final dataField keReturnCode    = new zeroPad("returnCode",null,6,null);
    public static final dataField keNextTaskName    = new dataField("nextTask",null,15,true,null);   // length=15, SQLTypes.CHAR
    public static final dataField keOldTaskName     = new dataField("oldTask",null,15,true,null);   // length=15, SQLTypes.CHAR
    /**
     * Narrower counterparts of keModuleName and the parameter fields. module is 8 here versus 64,
     * and the parameter fields are 128 versus 512.
     */
    public static final dataField keModuleNameOLD   = new dataField("module",null,8,true,null);   // length=8, SQLTypes.CHAR
    public static final dataField keParametersOLD   = new dataField("parameters",null,128,true,null);   // length=128, SQLTypes.CHAR
    public static final dataField kePreParametersOLD   = new dataField("preParameters",null,128,true,null);   // length=128, SQLTypes.CHAR
    public static final dataField kePostParametersOLD   = new dataField("postParameters",null,128,true,null);   // length=128, SQLTypes.CHAR
    public static final dataField HostName        = new dataField("host",null,8,true,null);   // length=8, SQLTypes.CHAR
    /**
     * Fillers pass a null name and only reserve their width in a record. Each is trimmed.
     */
    public static final dataField Filler1       = new dataField(null,null,1,true,null);  // length=1, SQLTypes.CHAR
    public static final dataField Filler3       = new dataField(null,null,3,true,null);  // length=3, SQLTypes.CHAR
    public static final dataField Filler8       = new dataField(null,null,8,true,null);  // length=8, SQLTypes.CHAR
    public static final dataField Filler17      = new dataField(null,null,17,true,null); // length=17, SQLTypes.CHAR
    public static final dataField Filler19      = new dataField(null,null,19,true,null); // length=19, SQLTypes.CHAR
    public static final dataField Filler29      = new dataField(null,null,29,true,null); // length=29, SQLTypes.CHAR
    public static final dataField Filler84      = new dataField(null,null,84,true,null);// length=84, SQLTypes.CHAR
    public static final dataField Filler85      = new dataField(null,null,85,true,null);// length=85, SQLTypes.CHAR
    public static final dataField Filler256     = new dataField(null,null,256,true,null);// length=256, SQLTypes.CHAR
    public static final dataField Filler3000    = new dataField(null,null,3000,true,null);// length=3000, SQLTypes.CHAR



    /**
     * TimeStamp, ChildCreateTime and ParentCreateTime are awdCRDA with no code. They register
     * under their given names and are date-formatted on write.
     */
    public static final dataField TimeStamp      =  new awdCRDA("timeStamp",null,26,null);   // length=26, SQLTypes.CHAR
    public static final dataField ChildKey       =  new dataField("childKey",null,29,true,null);   // length=29, SQLTypes.CHAR
    public static final dataField ChildCreateTime=  new awdCRDA("childCreateTime",null,26,null);   // length=26, SQLTypes.CHAR
    public static final dataField ChildRecordType=  new dataField("childRecordType",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ChildCreateNode=  new dataField("childCreateNode",null,2,true,null);   // length=2, SQLTypes.CHAR
    public static final dataField ParentKey      =  new dataField("parentKey",null,29,true,null);   // length=29, SQLTypes.CHAR
    public static final dataField ParentCreateTime= new awdCRDA("parentCreateTime",null,26,null);   // length=26, SQLTypes.CHAR
    public static final dataField ParentRecordType= new dataField("parentRecordType",null,1,true,null);   // length=1, SQLTypes.CHAR
    public static final dataField ParentCreateNode= new dataField("parentCreateNode",null,2,true,null);   // length=2, SQLTypes.CHAR
    /**
     * Zero-padded to 3 on write, with leading zeros stripped on read.
     */
    public static final dataField RelationType    = new zeroPad("relationType",null,3,null);         // length=3

/* begin commentData */
       public static final dataField CommentCode      = new dataField("commCode",null,1,true,new String[]{"COMMCD"}); // length=1, SQLTypes.CHAR
       /**
        * Fields of a comment record, most aliased by the column names of the stored comment.
        */
       public static final dataField StickyFlag      = new dataField("stickyFlag",null,1,true,new String[]{"STICKYFLAG"}); // length=1, SQLTypes.CHAR
      /**
       * The only zeroPad with an alias. A stored "015" is read back as "15".
       */
      public static final dataField CommentLength   = new zeroPad("length",null,3,new String[]{"COMMLENGTH"}); // length=3, SQLTypes.CHAR
      public static final dataField CommentText     = new dataField("text",null,234,true,new String[]{"COMMTEXT"});// length=234, SQLTypes.CHAR
      public static final dataField SequenceNumber  = new dataField("sequenceNumber",null,3,true,new String[]{"SEQUENCENUMBER"});// length=3, SQLTypes.CHAR
      public static final dataField HistoryStatusChange  = new dataField("histStatusChange",null,1,true,null);// length=1, SQLTypes.CHAR
      /**
       * Carries the alias LastUNITCD, which LastUnitCode also carries further down.
       */
      public static final dataField LastUnitCreated = new dataField("lastUnitCreated",null,10,true,new String[]{"LastUNITCD"}); // length=10, SQLTypes.CHAR
      public static final dataField ContinueData    = new dataField("continueData",null,58,true,null);// length=58, SQLTypes.CHAR
      public static final dataField CommentRecordType=new dataField("commentRecordType",null,2,true,null);// length=2, SQLTypes.CHAR
      /**
       * Registers under "commentDateTime" and formats through format.awdDate. The alias COMMDATTIM
       * also names it.
       */
      public static final dataField CommentDateTime = new awdCRDA("commentDateTime",null,26,new String[]{"COMMDATTIM"}); // length=26, SQLTypes.CHAR

/* begin historyData */
      public static final dataField HistoryData     = new dataField("data",null,78,false,null);// length=78, SQLTypes.CHAR
      /**
       * HistoryHeaderDesc reuses the name "description". HistoryStart and HistoryEnd are 19 wide,
       * shorter than the 26-character timestamps elsewhere.
       */
      public static final dataField HistoryHeaderDesc = new dataField("description",null,11,true,null);// length=11, SQLTypes.CHAR
      public static final dataField HistoryStart    = new dataField("startTime",null,19,true,null);// length=19, SQLTypes.CHAR
      public static final dataField HistoryEnd      = new dataField("endTime",null,19,true,null);// length=19, SQLTypes.CHAR

      /**
       * Untrimmed plain 26-character fields. The awdCRDA EndDateTime further down is also named
       * "endDateTime", and it is that one that this class puts into nameList under the key.
       */
      public static final dataField endDateTime = new dataField("endDateTime",null,26,false,null);
      public static final dataField beginDateTime = new dataField("beginDateTime",null,26,false,null);


    /**
     * Same name and width as keExperienceLevel, but a separate descriptor.
     */
    public static final dataField ExperienceLevel = new dataField("experience",null,1,true,null);          // length=1,
    public static final dataField QualitySampled  = new dataField("sampled",null,1,true,null);                // length=1,
    public static final dataField EndStation      = new dataField("endStation",null,8,true,null);             // length=8, SQLTypes.CHAR
    public static final dataField ImageSystemID   = new dataField("systemID",null,1,true,null);                // length=1,
    /**
     * DocumentSize, NumberPages and ICBL0013Filler are zeroPad fields. Their leading zeros are
     * removed when read back, so a page count of "003" arrives as "3".
     */
    public static final dataField DocumentSize    = new zeroPad("size",null,7,null);                      // length=7
    public static final dataField NumberPages     = new zeroPad("pages",null,3,null);                     // length=3
    public static final dataField ICBL0013Filler  = new zeroPad("filler",null,3,null);                    // length=3
    public static final dataField ImageReasonCode = new dataField("reasonCode",null,6,true,null);             // length=6, SQLTypes.CHAR
    public static final dataField DocumentID      = new dataField("documentID",null,12,true,null);             // length=12, SQLTypes.CHAR

    public static final dataField ImageFolder     = new dataField("folder",null,8,true,null);             // length=8, SQLTypes.CHAR
    public static final dataField ImageSubDir     = new dataField("subDirectory",null,12,true,null);             // length=12, SQLTypes.CHAR

    /**
     * The widest of the image-location fields at 218. It is trimmed like ImageFolder and
     * ImageSubDir.
     */
    public static final dataField ImageUNC    = new dataField("unc",null,218,true,null);                            // length=218, SQLTypes.CHAR


    /**
     * Optical-storage counterparts of the image folder, subdirectory and system id fields, with
     * the same widths of 8, 12 and 1.
     */
    public static final dataField OpticalFolder   = new dataField("opticalFolder",null,8,true,null);             // length=8, SQLTypes.CHAR
    public static final dataField OpticalSubDir   = new dataField("opticalSubDir",null,12,true,null);             // length=12, SQLTypes.CHAR
    public static final dataField OpticalSystemID = new dataField("opticalSystemID",null,1,true,null);                 // length=1,
    public static final dataField DocumentType    = new dataField("type",null,8,true,null);                    // length=8, SQLTypes.CHAR
    public static final dataField DocumentDate    = new dataField("date",null,6,true,null);                    // length=6, SQLTypes.CHAR
    public static final dataField DocumentTime    = new dataField("time",null,6,true,null);                    // length=6, SQLTypes.CHAR
    public static final dataField DocumentRequests= new dataField("requests",null,3,true,null);                // length=3, SQLTypes.CHAR
    public static final dataField DocumentDescription= new dataField("description",null,40,true,null);         // length=40, SQLTypes.CHAR
    public static final dataField DocumentVolumeID_1 = new dataField("volumeID_1",null,10,true,null);          // length=10, SQLTypes.CHAR
    public static final dataField DocumentVolumeID_2 = new dataField("volumeID_2",null,10,true,null);          // length=10, SQLTypes.CHAR
    public static final dataField DocumentVolumeID_3 = new dataField("volumeID_3",null,10,true,null);          // length=10, SQLTypes.CHAR
    public static final dataField QueueType       = new dataField("queueType",null,1,true,null);               // length=1, SQLTypes.CHAR
    /**
     * qlContinueKey and slContinueKey are trimmed. The balContinueKey, wtlContinueKey,
     * ftlContinueKey and stlContinueKey fields below are not.
     */
    public static final dataField qlContinueKey   = new dataField("continueKey",null,9,true,null);             // length=9, SQLTypes.CHAR
    public static final dataField QualityQueue    = new dataField("qualityQueue",null,1,true,null);                // length=1, SQLTypes.CHAR
    public static final dataField ReviewQueue     = new dataField("reviewQueue",null,1,true,null);                // length=1, SQLTypes.CHAR
    public static final dataField slContinueKey   = new dataField("continueKey",null,10,true,null);           // length=10, SQLTypes.CHAR
    public static final dataField QualitySystem   = new dataField("qualitySystem",null,1,true,null);                 // length=1, SQLTypes.CHAR
    public static final dataField EndStatus       = new dataField("endStatus",null,1,true,null);               // length=1, SQLTypes.CHAR
    public static final dataField balContinueKey  = new dataField("continueKey",null,10,false,null);      // length=10, SQLTypes.CHAR
    public static final dataField wtlContinueKey  = new dataField("continueKey",null,10,false,null);      // length=10, SQLTypes.CHAR
    public static final dataField ftlContinueKey  = new dataField("continueKey",null,10,false,null);      // length=10, SQLTypes.CHAR
    public static final dataField stlContinueKey  = new dataField("continueKey",null,10,false,null);      // length=10, SQLTypes.CHAR
    public static final dataField LockStatus      = new dataField("lockStatus",null,8,true,null);                   // length=8, SQLTypes.CHAR
    public static final dataField LockFlag        = new dataField("lockFlag",null,1,true,null);                       // length=1,
    /**
     * A third "continueKey" with the ContinueKey alias, at 116 wide and untrimmed.
     */
    public static final dataField GetWorkContinueKey=new dataField("continueKey",null,116,false,new String[]{"ContinueKey"}); // length=116, SQLTypes.CHAR
    public static final dataField SecurityPlatform= new dataField("securityPlatform",null,1,true,null); // length=1,
    public static final dataField SecurityType    = new dataField("securityType",null,1,true,null);       // length=1,
    public static final dataField SecurityValue   = new dataField("securityValue",null,8,true,null);            // length=8, SQLTypes.CHAR
    public static final dataField RefreshFlag     = new dataField("refreshFlag",null,1,true,null);       // length=1,
    public static final dataField ContinuePlatform= new dataField("continuePlatform",null,1,true,null);       // length=1,
    public static final dataField ContinueResource= new dataField("continueResource",null,8,true,null);        // length=8, SQLTypes.CHAR
    public static final dataField Resource        = new dataField("resource",null,8,true,null);                // length=8, SQLTypes.CHAR
    public static final dataField ResourceApp     = new dataField("resourceApp",null,8,true,null);             // length=8, SQLTypes.CHAR
    public static final dataField ResourceName    = new dataField("resourceName",null,20,true,null);           // length=20, SQLTypes.CHAR
    public static final dataField ResourceType    = new dataField("resourceType",null,3,true,null);            // length=3, SQLTypes.CHAR
    public static final dataField Platform        = new dataField("platform",null,1,true,null);      // length=1,
    public static final dataField Parameters      = new dataField("parameters",null,256,true,null);                // length=256, SQLTypes.CHAR
    /**
     * secContinueKey, defContinueKey and dkContinueKey are untrimmed continuation keys. Their
     * widths are 9, 4 and 25.
     */
    public static final dataField secContinueKey  = new dataField("continueKey",null,9,false,null);      // length=9, SQLTypes.CHAR
    public static final dataField DefaultKey      = new dataField("defaultKey",null,25,true,null);                // length=25, SQLTypes.CHAR
    public static final dataField defContinueKey  = new dataField("continueKey",null,4,false,null);      // length=4, SQLTypes.CHAR
    public static final dataField dkContinueKey  = new dataField("continueKey",null,25,false,null);      // length=25, SQLTypes.CHAR
    public static final dataField LastDataValue   = new dataField("lastDataValue",null,75,true,null);                   // length=75, SQLTypes.CHAR
    /**
     * A plain field of width 4, so no zero padding is applied on write.
     */
    public static final dataField LastFVDDataLength=new dataField("lastFVDDataLength",null,4,true,null);     // length=4
    public static final dataField DataValue       = new dataField("dataValue",null,75,true,null);                        // length=75, SQLTypes.CHAR
    public static final dataField ClientArea      = new dataField("clientArea",null,75,true,null);                       // length=75, SQLTypes.CHAR
    public static final dataField CodeExpand      = new dataField("codeExpand",null,75,true,null);                       // length=75, SQLTypes.CHAR
    public static final dataField DataName        = new dataField("dataName",null,4,true,null);                          // length=4, SQLTypes.CHAR
    public static final dataField FVDContinueKey  = new dataField("continueKey",null,79,false,null);            // length=79, SQLTypes.CHAR
    public static final dataField ErrorCode       = new dataField("errorCode",null,10,true,null);                     // length=10, SQLTypes.CHAR
    /**
     * Points is a plain 3-character field. ErrorPoints below is an awdZeroPad, so it is
     * zero-filled on write and registered under "errorPoints".
     */
    public static final dataField Points          = new dataField("points",null,3,true,null);                             // length=3
    public static final dataField LastErrorCode   = new dataField("lastErrorCode",null,10,true,null);                 // length=10, SQLTypes.CHAR
    public static final dataField ErrorImpactFlag = new dataField("errorImpactFlag",null,1,true,null);                // length=1,
    public static final dataField ErrorPoints     = new awdZeroPad("errorPoints",null,3,null);                   // length=3
    public static final dataField DeleteReviewUserID= new dataField("delRevUserID",null,8,true,null);                 // length=8, SQLTypes.CHAR
    /**
     * Both register in nameList under their given names and pass through format.awdDate on write.
     */
    public static final dataField EndDateTime     = new awdCRDA("endDateTime",null,26,null);          // length=26, SQLTypes.CHAR
    public static final dataField ReviewDateTime  = new awdCRDA("reviewDateTime",null,26,null);       // length=26, SQLTypes.CHAR
    /**
     * ReviewUserID and ReviewDayCode are upper-cased on write. A null value is passed on
     * unchanged.
     */
    public static final dataField ReviewUserID    = new upperCase("reviewUserID",null,8,true,null);                       // length=8, SQLTypes.CHAR
    public static final dataField ReviewDayCode   = new upperCase("reviewDayCode",null,1,true,null);                      // length=1,
    /**
     * LastUnitCode and LastWorkType carry the aliases LastUNITCD and LastWORKTYPE. The first is
     * shared with LastUnitCreated.
     */
    public static final dataField LastUnitCode    = new dataField("lastUnitCode",null,10,true,new String[]{"LastUNITCD"});          // length=10,
    public static final dataField LastWorkType    = new dataField("lastWorkType",null,10,true,new String[]{"LastWORKTYPE"});          // length=10,
    public static final dataField LastStatusCode  = new dataField("lastStatuscode",null,10,true,null);                 // length=10, SQLTypes.CHAR
    public static final dataField qeContinueKey   = new dataField("continueKey",null,10,false,null);              // length=10,
    /**
     * At 32 wide and untrimmed, this is another layout-specific continueKey.
     */
    public static final dataField ffContinueKey   = new dataField("continueKey",null,32,false,null);             // length=32, SQLTypes.CHAR
    public static final dataField Name            = new dataField("name",null,30,true,null);                         // length=30, SQLTypes.CHAR
    public static final dataField LongProcessCode = new dataField("processCode",null,20,true,null);                  // length=20, SQLTypes.CHAR
    public static final dataField Encoding        = new dataField("encoding",null,10,true,null);                     // length=10, SQLTypes.CHAR
    /**
     * DocID, Text, Image and ImageFormat are untrimmed.
     */
    public static final dataField DocID           = new dataField("docID",null,12,false,null);                  // length=12, SQLTypes.CHAR
    public static final dataField Text            = new dataField("text",null,75,false,null);                 // length=75, SQLTypes.CHAR
    public static final dataField Image           = new dataField("image",null,75,false,null);                // length=75, SQLTypes.CHAR
    public static final dataField ImageFormat     = new dataField("format",null,75,false,null);               // length=75, SQLTypes.CHAR
    /**
     * A zeroPad of width 5. A stored "00012" is read back as "12".
     */
    public static final dataField DocCount        = new zeroPad("docCount",null,5,null);                      // length=5
    public static final dataField WorkingUserID   = new dataField("workingUserID", null, 8, true, null); // length=8
    public static final dataField RoleName        = new dataField("roleName", null, 20, true, null); // length=20
    public static final dataField UserIdSupr      = new dataField("userIdSupr", null, 8, true, null); // length=8
    public static final dataField LastGroup       = new dataField("lastGroup", null, 10, true, null); // length =10
    public static final dataField ProcessCode       = new dataField("processCode", null, 6, true, null); // length =6
    public static final dataField ObjectName       = new dataField("name", null, 10, true, null); // length =10
    public static final dataField ListUserId       = new dataField("listUserId", null, 8, true, null); // length=8
    public static final dataField ProcessedStatus       = new dataField("processedStatus", null, 10, true, null); // length=10
    public static final dataField CreatedStatus       = new dataField("createdStatus", null, 10, true, null); // length=10
    public static final dataField UnitCd       = new dataField("unitCd", null, 10, true, null); // length=10
    public static final dataField ForwardQueue = new dataField("forwardQueue", null, 8, true, null);        // length=8, SQLTypes.CHAR
    /**
     * An awdField with a null code and no subclass. It is registered under "queueFlag", trimmed,
     * and written through the inherited dataField toHost.
     */
    public static final dataField QueueFlag    = new awdField("queueFlag", null, 1, true, null); // length=1
    public static final dataField MaintDateTime= new dataField("maintenanceDateTime", null, 26, true, null);// length=26
    public static final dataField EarlyTime = new dataField("earlyTime", null, 8, true, null);// length=8
    public static final dataField LateTime = new dataField("lateTime", null, 8, true, null);// length=8
    public static final dataField LastLogon = new dataField("lastLogon", null, 26, true, null);// length=26
    public static final dataField LastTotalTime = new dataField("lastTotalTime", null, 7, true, null);// length=7
    public static final dataField LogonCount = new dataField("logonCount", null, 5, true, null);// length=5
    /**
     * The argument list continues on the next line. The width is 10, not the 26 used by
     * MaintDateTime.
     */
    public static final dataField PasswordMaintDateTime = new dataField("passwordMaintDateTime", null,
        10, true, null);// length=10
    public static final dataField InvalidLogonCount = new dataField("invalidLogonCount", null,
        1, true, null);// length=1

    /**
     * Four identical sets of host, parameter, DLL and procedure fields, numbered 1 to 4. Each
     * procedure field is 33 wide and the rest are 8.
     */
    public static final dataField EXTHOST1 = new dataField("extHost1", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTPARM1 = new dataField("extParm1", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTDLL1 = new dataField("extDLL1", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTPROC1 = new dataField("extProc1", null,33,true,null);// SQLTypes.LONGVARCHAR
    public static final dataField EXTHOST2 = new dataField("extHost2", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTPARM2 = new dataField("extParm2", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTDLL2 = new dataField("extDLL2", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTPROC2 = new dataField("extProc2", null,33,true,null);// SQLTypes.LONGVARCHAR
    public static final dataField EXTHOST3 = new dataField("extHost3", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTPARM3 = new dataField("extParm3", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTDLL3 = new dataField("extDLL3", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTPROC3 = new dataField("extProc3", null,33,true,null);// SQLTypes.LONGVARCHAR
    public static final dataField EXTHOST4 = new dataField("extHost4", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTPARM4 = new dataField("extParm4", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTDLL4 = new dataField("extDLL4", null,8,true,null);// SQLTypes.CHAR,length=8
    public static final dataField EXTPROC4 = new dataField("extProc4", null,33,true,null);// SQLTypes.LONGVARCHAR

    public static final dataField UnitMgr = new dataField("unitMgr", null, 20, true, null);// length=20
    public static final dataField FXObjectID = new dataField("FXObjectID", null, 12, true, null); // length=12, SQLTypes.CHAR
    public static final dataField PRObjectID = new dataField("PRObjectID", null, 12, true, null); // length=12, SQLTypes.CHAR

    /**
     * LastObjectType mirrors ObjectType's width of 10. ObjectFormat is untrimmed.
     */
    public static final dataField LastObjectType = new dataField("lastObjectType",null,10,true,null);   // length=10, SQLTypes.CHAR
    public static final dataField DASDRetainDays = new dataField("DASDRetainDays", null, 3, true, null);// length=3, SQLTypes.CHAR
    public static final dataField DASDDeleteDays = new dataField("DASDDeleteDays", null, 3, true, null);// length=3, SQLTypes.CHAR
    public static final dataField LOBObjectID = new dataField("LOBObjectID", null, 12, true, null); // length=12, SQLTypes.CHAR
    public static final dataField ObjectFormat= new dataField("objectFormat",null,1,false,null);   // length=1, SQLTypes.CHAR

    public static final dataField UserStation = new dataField("userStation",null,7,true,null);   // length=7, SQLTypes.CHAR
    public static final dataField LastDataName     = new dataField("lastDataName",null,4,true,null);                // length=4, SQLTypes.CHAR
    public static final dataField LastDefaultKey   = new dataField("lastDefaultKey",null,25,true,null);                // length=25, SQLTypes.CHAR

    /**
     * EntityKey and EntityDataName are both 25 wide, matching DefaultKey.
     */
    public static final dataField EntityKey = new dataField("entityKey",null,25,true,null);                // length=25, SQLTypes.CHAR
    public static final dataField EntityDataName = new dataField("entityDataName",null,25,true,null);    // length=25, SQLTypes.CHAR
    public static final dataField AdapterID = new dataField("adapterID",null,14,true,null);    // length=14, SQLTypes.CHAR
    public static final dataField Sequence = new dataField("sequence",null,3,true,null); // length=3, SQLTypes.CHAR
    public static final dataField FileFormat = new dataField("fileFormat",null,6,true,null);    // length=6, SQLTypes.CHAR
    public static final dataField FileIndexCount = new dataField("fileIndexCount",null,5,true,null); // length=5, SQLTypes.CHAR
    public static final dataField ReasonCode = new dataField("reasonCode",null,6,true,null); // length=6, SQLTypes.CHAR

    /**
     * AFTHost and AFTPort hold host and port as trimmed text of 25 and 6 characters.
     */
    public static final dataField AFTHost = new dataField("AFTHost",null,25,true,null); // length=25, SQLTypes.CHAR
    public static final dataField AFTPort = new dataField("AFTPort",null,6,true,null); // length=6, SQLTypes.CHAR
    public static final dataField FileID = new dataField("fileID",null,14,true,null); // length=14, SQLTypes.CHAR
    public static final dataField FileEnum = new dataField("fileEnum",null,3,true,null); // length=3, SQLTypes.CHAR

    /**
     * URL is 200 wide, matching LookupContinueKey and ddContinueKey.
     */
    public static final dataField URL = new dataField("URL",null,200,true,null); // length=200, SQLTypes.CHAR
    public static final dataField CollectionID = new dataField("collectionID",null,14,true,null); // length=14, SQLTypes.CHAR
    public static final dataField RequestType = new dataField("requestType",null,1,true,null); // length=1, SQLTypes.CHAR



	/**
	 * The key is the registered name, which for host-coded constants is the awdHost mapping and
	 * not the Java-side string. A name no constructor has put into nameList yields null.
	 */
	public static dataField get(String name)
	{
		// nameList is a raw, protected map, so a subclass could store a non-dataField value and
		// make the cast throw. The catch turns that, or any other exception, into null, so a
		// caller cannot tell "missing" from "failed".
		try
		{
			return (dataField) nameList.get(name);
		}
		catch (Exception ignore)
		{
			return null;
		}

	}

        /**
         * The base for descriptors that register themselves in nameList. Every constructor call,
         * including those from subclasses, performs the registration.
         */
        public static class awdField extends dataField
        {
                /**
                 * When awdName is non-blank, the name argument is ignored. For
                 * SourceFormat("format", "OBJF"), the name becomes the OBJF mapping.
                 */
                public awdField(String name, String awdName, int length, boolean trimIt,String[] aliases)
                {
                        // The superclass receives the literal "AWDField" as its name. The real
                        // name is assigned only after super returns, so it is in place before the
                        // map insert below.
                        super("AWDField",awdName,length,trimIt,aliases);
                        // fields with a host code take their name from the host's standard mapping
                        if (StringHelpers.isBlank(awdName))
								this.name = name;
						else
							this.name = awdHost.getStandardMapping(awdName);
						// A later registration under an equal key replaces the earlier entry. Only
						// the last descriptor with a given name is returned by get. The
						// synchronized map makes each put atomic.
						nameList.put(this.name,this);

                }
        }

        /**
         * An amount field that is never trimmed. Its written value is reformatted rather than
         * padded by hand.
         */
        public static class awdAmount extends awdField
        {
        	public awdAmount(String name, String awdName, int length,String[] aliases)
                {
                        super(name,awdName,length,false,aliases);
                }

                /**
                 * Hands the formatAMTV result to the inherited toHost, so that formatted text is
                 * what width handling and writing work on.
                 */
                public void toHost(String data, Writer out)
                        throws IOException, awdError
                {
                	super.toHost(format.formatAMTV(data),out);
                }
        }

        /**
         * Extends dataField rather than awdField, so constants of this type are not put into
         * nameList by this class.
         */
        public static class upperCase extends dataField
        {
                public upperCase(String name, String awdName, int length, boolean trimIt,String[] aliases)
                {
                        super(name,awdName,length,trimIt,aliases);
                }
                public void toHost(String data, Writer out)
                        throws IOException, awdError
                {
                	// String.toUpperCase uses the default locale. A null value skips the
                	// conversion and reaches super.toHost unchanged.
                	if (data != null) data = data.toUpperCase();
                	super.toHost(data,out);
                }
        }

        /**
         * A timestamp descriptor with trimming off. It registers like any awdField, under its
         * mapped or given name.
         */
        public static class awdCRDA extends awdField
        {
                public awdCRDA(String name, String awdName, int length,String[] aliases)
                {
                        super(name,awdName,length,false,aliases);
                }
		public void toHost(String data, Writer out)
			throws IOException, awdError
                {
			// format.awdDate is applied to every value, null included, before the inherited toHost
			// writes it.
			super.toHost(format.awdDate(data),out);
                }
        }

           /**
            * A one-character flag. It registers like other awdField descriptors.
            */
           public static class flagYN extends awdField
           {
                   public flagYN(String name,String awdName,String[] aliases)
                   {
                           super(name, awdName, 1,false,aliases);
                   }
                   public void toHost(String data, Writer out)
                           throws IOException, awdError
                   {
                           // Writes straight to out without calling super.toHost, so exactly one
                           // character is produced. Any input that isTrue does not accept,
                           // including text like "N", becomes 'N'.
                           if (StringHelpers.isTrue(data))
                                   out.write('Y');
                           else
                                   out.write('N');
                   }
           }


       /**
        * A zero-filled numeric text field that is not registered in nameList. It overrides both
        * directions: padding on write and stripping leading zeros on read.
        */
       public static class zeroPad extends dataField
       {
               public zeroPad(String name, String awdName, int length,String[] aliases)
               {
                       // Trimming is always on for these fields. Only name, code, width and
                       // aliases vary.
                       super(name, awdName, length,true,aliases);
               }
               public void toHost(String data, Writer out)
                       throws IOException, awdError
               {
                       // Pads to this.length, the width given in the constructor. "7" at width 3
                       // is filled out to three characters before the inherited write.
                       data = StringHelpers.zeroPad(data,this.length);
                       super.toHost(data,out);
               }
               /**
                * A null argument fails at data.length(). Callers must pass a string, which may be
                * empty.
                */
               public String fromHost(String data)
			{
				// strips leading zeros; an all-zero value becomes "0"
				int len = data.length();
				int i;
				// Counts the leading '0' characters. For "00120", i stops at 2.
				for (i=0;(i<len) && (data.charAt(i)=='0');i++);
				// Checked before the all-zero case so that an empty string returns "" rather than
				// "0". A value with a leading space, like " 12", also lands here and comes back
				// trimmed as "12".
				if (i==0)
					return data.trim();
				// Covers any run of only zeros, such as "000", which becomes "0".
				if (i==len)
					return "0";
				// Returns the rest without trimming. "0012 " yields "12 ", while "00120" yields
				// "120", keeping its trailing zero.
				return data.substring(i);
			}


       }

       /**
        * Same write path as zeroPad, but it extends awdField, so each instance registers in
        * nameList. It keeps the inherited fromHost, so leading zeros survive a read.
        */
       public static class awdZeroPad extends awdField
       {
               public awdZeroPad(String name, String awdName, int length,String[] aliases)
               {
                       super(name, awdName, length,true,aliases);
               }
               public void toHost(String data, Writer out)
                       throws IOException, awdError
               {
                       // Pads to the declared width before the inherited write. ErrorPoints, for
                       // example, always produces three characters.
                       data = StringHelpers.zeroPad(data,this.length);
                       super.toHost(data,out);
               }
       }




}
