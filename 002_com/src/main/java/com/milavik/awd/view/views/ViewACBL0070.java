/*
 * Sends an operator record, headed by ProcessCode and covering identity, group, status, queue,
 * contact, security, password and logon-history fields. It reads back ViewComplete, ReturnCode,
 * ReturnMsg and the same operator fields. Variable records are all named "userStatus", and each
 * carries a WorkingUserID. parseError replaces the inherited error check with one gated on the
 * character at offset 27, so a reply with any other character there passes without its return code
 * being examined.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.view.View;
import com.milavik.awd.view.ViewError;

/**
* Logon/Logout
* Add, change, or delete operators
*/

public class ViewACBL0070 extends View
{
	
	public String getViewName() { return "ACBL0070"; }
	public dataField[] getRequestFixedFields() { return requestFixed; }
	public dataField[] getResponseFixedFields() { return responseFixed; }
	public dataField[] getResponseVariableFields() { return responseVariable; }
	/**
	 * The record type is fixed; viewData and offs are not read.
	 */
	public String getRecordType(String viewData, int offs) { return "userStatus"; }
	
	/**
	 * Error handling runs only when the character at offset 27 is '0'. It then reads the return
	 * code at 28 and the message at 35, and returns 27 either way.
	 */
	protected int parseError(String viewData) throws awdError
	{
		String errCode,errMsg;
		
			// charAt(27) sits outside the try, so a viewData shorter than 28 characters raises
			// StringIndexOutOfBoundsException directly rather than internal error 105.
			if (viewData.charAt(27) == '0') {
				try
				{
					// The return code is trimmed before checkError sees it, so leading or trailing
					// spaces in the parsed field do not affect the decision.
					errCode = stdFields.ReturnCode.parse(viewData,28).trim();
					if (checkError(errCode)) {
						// The message is parsed only after checkError has classed the code as an
						// error, and the code and message together become the ViewError.
						errMsg = stdFields.ReturnMsg.parse(viewData,35).trim();
						throw new ViewError(errCode,errMsg);
					}
				} catch (ViewError ve) {
					throw ve;
				} catch (Exception e) {
					log.log(e,"ViewACBL0070::parseError ("+getViewName()+")");
					throw awdError.internalError(105);
				}
		}
		return 27;
	}

	// Request Field List
	private static final dataField[] requestFixed = new dataField[] {
		stdFields.CountryCode,		                    
		stdFields.ProcessCode,		                    
		stdFields.Filler8,		                      
		stdFields.WorkingUserID,		                    
		stdFields.UserSSN,		                      
		stdFields.UserClassify,		                  
		stdFields.UserLastName,		                  
		stdFields.UserFirstName,		                  
		stdFields.UserMiddleInitial,		              
		stdFields.UserGroup,		                    
		stdFields.UserStatus,		                    
		stdFields.LockStatus,		                    
		stdFields.QueueFlag,		                    
		stdFields.ForwardQueue,		                  
		stdFields.UserPhone,		                    
		stdFields.UserWorkSelect,		                
		stdFields.UserFax,		                      
		stdFields.UserFaxDepartment,		              
		stdFields.UserFaxList,		                  
		stdFields.UserSecurityLevel,		              
		stdFields.UnitCd,		                        
		stdFields.Password,		                      
		stdFields.MaintDateTime,		                 
		stdFields.EarlyTime,		                    
		stdFields.LateTime,		                    
		stdFields.LastLogon,		                    
		stdFields.LastTotalTime,		                
		stdFields.LogonCount,		                    
		stdFields.PasswordMaintDateTime,		         
		stdFields.InvalidLogonCount,		             
		stdFields.CountryCode  
	};
	
	// Response Fixed Field List
	private static final dataField[] responseFixed = new dataField[] {
		stdFields.ViewComplete,
		stdFields.ReturnCode,
		stdFields.ReturnMsg,
		stdFields.WorkingUserID,		                    
    stdFields.UserSSN,		                      
    stdFields.UserClassify,		                  
    stdFields.UserLastName,		                  
    stdFields.UserFirstName,		                  
    stdFields.UserMiddleInitial,		              
    stdFields.UserGroup,		                    
    stdFields.UserStatus,		                    
    stdFields.LockStatus,		                    
    stdFields.QueueFlag,		                    
    stdFields.ForwardQueue,		                  
    stdFields.UserPhone,		                    
    stdFields.UserWorkSelect,		                
    stdFields.UserFax,		                      
    stdFields.UserFaxDepartment,		              
    stdFields.UserFaxList,		                  
    stdFields.UserSecurityLevel,		              
    stdFields.UnitCd,		                        
    stdFields.Password,		                      
    stdFields.MaintDateTime,		                 
    stdFields.EarlyTime,		                    
    stdFields.LateTime,		                    
    stdFields.LastLogon,		                    
    stdFields.LastTotalTime,		                
    stdFields.LogonCount,		                    
    stdFields.PasswordMaintDateTime,		         
    stdFields.InvalidLogonCount,		             
    stdFields.CountryCode 
	};

	// Variable record fields
	private static final dataField[] responseVariable = new dataField[] {
		stdFields.WorkingUserID
	};
	
}
