/*
 * Hides the password in outgoing XML by rotating the letters between the first <password> and
 * </password> tags by 13, and passes incoming data through unchanged.
 */
package com.milavik.awd.ns2.hostManager.XMLServer;

import com.milavik.awd.ns2.hostManager.awdServer.iConnectionExit;

public class ROT13Exit implements iConnectionExit {


    public byte[] toHost (byte[] objData) {

        String data = new String(objData);

        int startOfPw = data.indexOf("<password>");
        int endOfPw = data.indexOf("</password>");

        // Both tags must be present, and the first closing tag must not start before the end of
        // the opening tag, or substring throws.
        if (startOfPw >= 0 && endOfPw >= 0) {
        	
        	// get everything between pw tags (10 is the length of "<password>")
            String pwString = data.substring(startOfPw + 10, endOfPw);
            String pwEncrypted = new String(rot13(pwString.getBytes()));

            // put it all back together
            StringBuffer retData = new StringBuffer(data.length());
            retData.append( data.substring(0, startOfPw + 10) );
            retData.append(pwEncrypted);
            retData.append(data.substring(endOfPw));

            return ( new String(retData) ).getBytes();
        }


        return objData;
    }

    public byte[] fromHost (byte[] objData) {
        return objData;
    }


    // rotates ASCII letters by 13 in place, keeping their case bit
    private byte[] rot13 (byte[] b) {
        int temp;
        for (int i = 0; i < b.length; i++) {
            // Example: 'n' (0x6E) saves case bit 0x20 and is cleared to 'N' (78); (78-65+13)%26 =
            // 0 gives 'A', and putting the bit back yields 'a'. A non-letter such as '<' falls
            // outside the range and gets its bit back unchanged.
            temp = ((int) b[i]) & 0x20;
            b[i] = (byte) ((((int) b[i]) & ~0x20));
            if ((int) ('A') <= b[i] && b[i] <= (int) ('Z')) {
                b[i] = (byte) ((((b[i] - (byte) ('A') + 13) % 26) + (byte) ('A')));

            }
            b[i] = (byte) (b[i] | temp);

        }
        return b;
    }

}
