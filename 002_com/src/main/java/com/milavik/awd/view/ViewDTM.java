package com.milavik.awd.view;

import com.milavik.awd.dataDictionary.dataField;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.awdError;

/**
 *  @file ViewDTM.java
 *  @brief View implementation for DTM commands
 */
public class ViewDTM extends View {
    /**
     *  responseFixed - parsed values for response - single immediate value (Y/N)
     */
    private static dataField[] responseFixed = {
        stdFields.ViewComplete
    };
  
    /**
     *  getResponseFixedFields - return field definitions for fixed response values
     *  @return dataField[]
     */
    public dataField[] getResponseFixedFields() {
        return responseFixed;
    }
  
    /**
     *  checkHeaderError - replacement behavior for header error events
     */
    protected boolean checkHeaderError(int errCode) {
        // Only codes the base class already treats as header errors are considered; code 2 is then
        // let through, so a DTM response carrying it is not failed at the header.
        if(super.checkHeaderError(errCode)) {
            if(errCode == 2) return false;
            else return true;
        } else return false;
    }
  
    /**
     *  parseError - parses View errors; throws a ViewError unless the flag at offset 27 is blank, Y or N
     *  @param viewData - View error data from server
     *  @return int - offset of the response data
     */
    protected int parseError(String viewData) throws awdError {
        char ch = ' ';
   
        // Data of 27 characters or fewer leaves the flag as a blank, which is accepted and still
        // returns offset 27.
        if(viewData.length() > 27) {
            ch = viewData.charAt(27);
        }    
    
        // A blank, Y or N at offset 27 is the normal completion flag; any other character means
        // the server put error text there instead.
        if((ch == ' ') || (ch == 'Y') || (ch == 'N')) {
            return 27;
        } else
        {
            // The message is the text from offset 27 on, trimmed, so the stray flag character is
            // its first letter.
            throw new ViewError("DTMERR", viewData.substring(27).trim());
        }
    }
}
