package com.milavik.awd.JobServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;

import java.io.ByteArrayInputStream;

/**
 * Helpers for identifying MODCA files, counting their pages and extracting their IOCA images as TIFF.
 */
public class ProcessModca {
    /**
     * Widens a signed Java byte to 0..255, so 0xD3 (stored as -45) compares equal to 211.
     */
    public static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }

    /**
     * Returns null when the file cannot be loaded; the failure is only logged, so callers that
     * index the result without a null check will throw.
     */
    protected static byte[] readFile(String fileName) {
        byte b[] = (byte[]) null;

        try {
            b = FileHelpers.loadBinaryFile(fileName);
        } catch (Exception e) {
            log.log(e, "ProcessMODCA::readFile");
        }

        return b;
    }

    /**
     * Returns 2 or 3 for the two TIFF byte-order headers, 1 when a D3 A8 A8 introducer starts
     * within the first five bytes, and 0 otherwise, including for buffers shorter than four bytes.
     */
    public static int findFormat(byte[] modcaBuff) {
        /*
        After you read any data, try to identify the file type.
        Checking the first five bytes of a file is
        a common way to do the job.  If those bytes contain
        0xD3A8A8 then you should have a MODCA
        file.  The MODCA spec requires that the beginning
        structure field must be in the first 5 bytes of the file.
        */

        if (modcaBuff.length < 4) return 0;

        if (unsignedByteToInt(modcaBuff[0]) == 0x4D &&
                unsignedByteToInt(modcaBuff[1]) == 0x4D &&
                unsignedByteToInt(modcaBuff[2]) == 0x00 &&
                unsignedByteToInt(modcaBuff[3]) == 0x2A)
            return 2;

        if (unsignedByteToInt(modcaBuff[0]) == 0x49 &&
                unsignedByteToInt(modcaBuff[1]) == 0x49 &&
                unsignedByteToInt(modcaBuff[2]) == 0x2A &&
                unsignedByteToInt(modcaBuff[3]) == 0x00)
            return 3;

        // The introducer scan needs at least five bytes; a four-byte buffer that matched neither
        // TIFF header is reported as 0.
        if (modcaBuff.length < 5) return 0;

        // Start offsets 0 to 4 are tried, and the bound i + 2 keeps the three-byte match inside
        // the buffer.
        for (int i = 0; i < 5 && i + 2 < modcaBuff.length; i++) {
            if (unsignedByteToInt(modcaBuff[i]) == 0xD3 &&
                    unsignedByteToInt(modcaBuff[i + 1]) == 0xA8 &&
                    unsignedByteToInt(modcaBuff[i + 2]) == 0xA8)
                return 1;
        }

        return 0;
    }

    /**
     * Counts printable ASCII (0x20 to 0x7E) and line feeds as text, and any other byte as binary,
     * over at most the first 1000 bytes. For example, 50 binary bytes out of 1000 gives 5.0, which
     * is binary only when threshold is below 5.
     */
    public static boolean isBinary(String fileName, int threshold)
            throws awdError {
        double ascii = 0.0;
        double binary = 0.0;
        double totalBinary = 0.0;
        byte[] buf;
        int size = 0;

        // define the number of bytes to examine
        final int readSize = 1000;

        try {
            buf = FileHelpers.loadBinaryFile(fileName);

            // read only the first 1000 bytes
            size = (buf.length > readSize ? readSize : buf.length);

            for (int i = 0; i < size; i++) {
                if ((unsignedByteToInt(buf[i]) >= 0x20 &&
                        unsignedByteToInt(buf[i]) <= 0x7e) ||
                        unsignedByteToInt(buf[i]) == 0x0a) {
                    ascii++;
                } else {
                    binary++;
                }
            }

            // An empty file gives 0/0, which is NaN; NaN > threshold is false, so an empty file is
            // reported as not binary.
            totalBinary = (binary / (ascii + binary)) * 100;
        } catch (Exception e) {
            awdError err = new awdError(e, "ProcessModca::isBinary");
            log.log(err);
            throw err;
        }

        if (totalBinary > threshold)
            return true;
        else
            return false;
    }


    /**
     * Counts pages by pairing D3 A8 AF begin markers with later D3 A9 AF end markers, so a begin
     * marker with no end is not counted. readFile returns null on a load failure, and the length
     * lookup then throws.
     */
    public static int calculateModcaNumberOfPages(String fileName) {
        boolean inPage = false;
        int number = 0;

        byte[] baModcaImage = readFile(fileName);
        int length = baModcaImage.length;
        for (int k = 0; k < length - 2; k++) {
            if (!inPage) {
                if (unsignedByteToInt(baModcaImage[k]) == 211
                        && unsignedByteToInt(baModcaImage[k + 1]) == 168
                        && unsignedByteToInt(baModcaImage[k + 2]) == 175) {
                    inPage = true;
                    // Skips the marker bytes; together with the loop's k++ the scan resumes four
                    // bytes later.
                    k = k + 3;
                }
            }
            // Rechecks the bound because the skip above can move k past length - 3.
            if (inPage && k < length - 2) {
                if (unsignedByteToInt(baModcaImage[k]) == 211
                        && unsignedByteToInt(baModcaImage[k + 1]) == 169
                        && unsignedByteToInt(baModcaImage[k + 2]) == 175) {
                    inPage = false;
                    number++;
                    k = k + 3;
                }
            }
        }
        return number;
    }

    /**
     * Walks the structured fields one at a time and hands each IOCA image field to processIOCA. It
     * returns the first non-null result, or null when no image produces one.
     */
    public static byte[] convertFromModcaToTiff(String file, int iPageNumber, String tiffFile) throws awdError {
        processIOCA ioca = new processIOCA();

        byte[] baModcaImage = readFile(file);
        byte[] tiffImage = (byte[]) null;
        int done = 0;
        int nRead = 0;
        int modcaType = 0;
        int imageInProgress = 0;
        int i = 1;

        byte[] modcaLenBuff = new byte[4];
        // A structured field length is two bytes, so 65535 bytes holds the largest possible field.
        byte[] modcaSFBuff = new byte[65535];

        ByteArrayInputStream byteArray = null;
        try {

            byteArray = new ByteArrayInputStream(baModcaImage);

            // initialize the buffers, and read the first four
            // bytes of data, the start of the Structured Field Introducer,
            // which should contain the length of the structured field.
            nRead = byteArray.read(modcaLenBuff, 0, 4);
            // ByteArrayInputStream.read returns -1, not 0, at end of stream, so an empty buffer
            // takes the nRead < 4 branch and is treated as an unexpected end.
            if (nRead == 0) {
                done = 1;
            } else if (nRead < 4) {
                if (Core.trace.isOn(8)) {
                    log.debug("ProcessModca::convertFromModcaToTiff() - "
                            + "Input File Ended Unexpectedly (1).");
                }
                done = -1;
            }
            while (done == 0) {
                // adjust for first byte not being length
                int iOffset = 0;
                // A D3 in the fourth byte means the field began one byte early with a leading
                // prefix byte, so the length sits at offsets 1 and 2.
                if (processIOCA.unsignedByteToInt(modcaLenBuff[3]) == 0xD3) {
                    iOffset = 1;
                }

                int modcaLen = ((processIOCA.unsignedByteToInt(modcaLenBuff[iOffset]) << 8)
                        | (processIOCA.unsignedByteToInt(modcaLenBuff[iOffset + 1])));

                // if there was a D3 then the type is not in the introducer bytes read so far
                if (iOffset == 0) {
                    modcaType = processIOCA.unsignedByteToInt(modcaLenBuff[3]);
                }

                // then subtract the introducer bytes already read
                modcaLen = modcaLen - (4 - iOffset);

                // the remainder must at least hold the rest of the introducer
                if (modcaLen < 4 + iOffset) {
                    if (Core.trace.isOn(8)) {
                        log.debug("ProcessModca::convertFromModcaToTiff() - "
                                + "Invalid Structured Field Length.");
                    }
                    done = -1;
                    break;
                }

                // now read the remainder of the structured field

                nRead = byteArray.read(modcaSFBuff, 0, modcaLen);
                if (nRead != modcaLen) {
                    if (Core.trace.isOn(8)) {
                        log.debug("ProcessModca::convertFromModcaToTiff() - "
                                + "Input File Ended Unexpectedly (2).");
                    }
                    // The field is still processed after a short read; the loop ends at the top of
                    // the next pass.
                    done = -1;
                }

                // get the data from the structured field
                int ctr = iOffset;

                // when a D3 was found in the introducer bytes, the type is
                // the first byte of the remainder of the structured field
                if (iOffset != 0) {
                    modcaType = processIOCA.unsignedByteToInt(modcaSFBuff[0]);
                }
                int modcaCategory = processIOCA.unsignedByteToInt(modcaSFBuff[ctr++]);
                // Skips the three bytes after the category byte, so image data starts at offset
                // iOffset + 4.
                ctr += 3;

                if ((modcaType == 0xee && modcaCategory == 0xfb) ||

                        (modcaType == 0xee && modcaCategory == 0x92)) {
                    // if this is an image
                    // copy the image data to a temp data area
                    int ctrNew = modcaSFBuff.length - ctr;
                    // The copy runs to the end of the 65535-byte buffer; only the first modcaLen -
                    // ctr bytes belong to this field.
                    byte[] newModcaSFBuff = new byte[ctrNew];
                    System.arraycopy(modcaSFBuff, ctr, newModcaSFBuff,
                            0, ctrNew);

                    // process the image
                    i++;
                    tiffImage = ioca.processImage(newModcaSFBuff, modcaLen - ctr,
                            iPageNumber, tiffFile);
                    if (tiffImage != null) {
                        return tiffImage;
                    }
                } else {
                    if (imageInProgress != 0) {
                        if (Core.trace.isOn(8)) {
                            log.debug("ProcessModca::convertFromModcaToTiff() - "
                                    + "IOCA error : unterminated error.");
                        }
                    }
                }

                // then get the next 4 bytes to see if there are any more structured fields
                nRead = byteArray.read(modcaLenBuff, 0, 4);
                if (nRead == 0) {
                    done = 1;
                } else if (nRead < 4) {
                    if (Core.trace.isOn(8)) {
                        log.debug("ProcessModca::convertFromModcaToTiff() - "
                                + "Input File Ended Unexpectedly (3).");
                    }
                    done = -1;
                }
            }

        } catch (awdError err) {
            throw err;
        } finally {
            ioca = null;
            if (byteArray != null) {
                try {
                    byteArray.close();
                    byteArray = null;
                } catch (Throwable e) {
                    log.log(e, "ProcessModca::convertFromModcaToTiff");
                }
            }
        }

        return (tiffImage);
    }
}
