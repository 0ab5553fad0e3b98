package com.milavik.awd.ns2.hostManager.XMLServer;

import com.milavik.awd.ns2.hostManager.awdServer.iConnectionExit;

/**
 * The Communications Exit class for performing a ROT13 translation on the password.
 * in the Host envocation.  We do this in order to sneak the password accros the wire
 * without it being visible to packet snoopers.
 */
public class ROT13Exit implements iConnectionExit
{

    public ROT13Exit()
    {
    }

    /**
     * This is for the request to the host.
     */
    public byte[] toHost(byte[] buffer)
    {
        // for the incoming byte array, translate the entire thing into a
        // string begin and a string end.
        String sBuffer = new String(buffer);
        // Only the first occurrence of each tag counts. A buffer without both tags passes through
        // unchanged.
        int index1 = sBuffer.indexOf("<password>");
        int index2 = sBuffer.indexOf("</password>");

        // if we do not have an index for both the start and the end, just return the original buffer
        if ( index1 < 0 || index2 < 0 )
        {
            return buffer;
        }

        // skip down on top of the end of the key.
        index1 += 10;
        // index1 was advanced by 10, the length of "<password>", so only the text between the tags
        // is taken.
        String password = sBuffer.substring(index1, index2);

        // translate all of the bytes in the password using the rot13 routine and store
        // into a new byte array.
        String encodedPassword = new String (rot13(password.getBytes()));
        StringBuffer encodedBuffer = new StringBuffer(sBuffer.length());

        // send a new request back with just the password modified
        encodedBuffer.append(sBuffer.substring(0, index1));
        // The tags and everything around them are copied unchanged; only the password text is
        // replaced.
        encodedBuffer.append(encodedPassword);
        encodedBuffer.append(sBuffer.substring(index2));

        // return the string as it's raw bytes.
        return new String(encodedBuffer).getBytes();
    }


    /**
     * This is for the host results.
     */
    public byte[] fromHost(byte[] buffer)
    {
        // just return the buffer as nothing exists.
        return buffer;
    }

    /**
     * Rotate each letter in the buffer by 13 places, keeping its case.
     */
    private byte[] rot13(byte [] buf)
    {
        for (int i = 0; i < buf.length; i++)
        {
            int curr = (int)buf[i];
            // 0x20 is the ASCII lower-case bit. Clearing it folds a-z onto A-Z, the letter is
            // rotated, and the bit is put back. Example: 'a' 0x61 becomes 'A' 0x41, then 'N' 0x4E,
            // then 'n' 0x6E.
            int cap = curr & 0x20;
            curr &= ~cap;
            // Non-letters come back unchanged because the cleared bit is restored. Applying the
            // rotation twice restores a letter, since 13 + 13 = 26.
            curr = ( (curr>='A') && (curr<='Z') ? ((curr - 'A') + 13) % 26 + 'A' : curr) | cap;
            buf[i] = (byte)(curr);
        }
        return buf;
    }
}
