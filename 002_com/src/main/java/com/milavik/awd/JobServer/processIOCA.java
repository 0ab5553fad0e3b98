/*
 * Converts image data carried in a stream of structured fields into a standalone file image
 * returned as bytes. processImage appends each incoming chunk to iocaBuff, parses complete fields
 * from the front, and records image parameters from descriptor fields in objtStruct. Images are
 * counted in k, and only the one whose ordinal equals PageNumber gets a 198-byte header and its
 * data fields written to a RandomAccessFile at outStub. When that image ends, a byte count is
 * patched into the file, and the file is read back into byteFile, closed and deleted. Buffer,
 * counters and open file persist across calls, so one instance must receive the stream's chunks in
 * order.
 */
package com.milavik.awd.JobServer;

import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.awdError;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class processIOCA {
	
	/**
	 * Widens a signed byte to 0..255, so (byte)0xFE, which is -2, becomes 254; every field id,
	 * length and parameter read from iocaBuff goes through this.
	 */
	public static int unsignedByteToInt(byte b) {
		return  b & 0xFF;
	}
    
    public processIOCA() {};
	
	/**
	 * Accumulates bytes across calls, so a field split over two chunks stays here until the rest
	 * arrives. An accumulated length past 131072 bytes makes the append copy throw, which surfaces
	 * as awdError.
	 */
	private byte[] iocaBuff = new byte [ 128 * 1024 ];
	/**
	 * Start of the next unparsed field in iocaBuff; iocaLen is the count of valid bytes in it.
	 */
	private int iocaOffset = 0;
	private int iocaLen = 0;
	/**
	 * Stack of structs, rebuilt at each 0x91 field or whenever it is empty, and cleared at each
	 * image end.
	 */
	private Vector current = new Vector();
	/**
	 * Parameters of the image now being parsed; null until the first field is handled, after which
	 * the 0x91 branch replaces it with a struct holding defaults.
	 */
	private inObjStruct objtStruct;
	/**
	 * Set to 1 by 0x8c, 0x8e and 0x94 fields and back to 0 at image end; a 0x93 field ends an
	 * image only while this is 1.
	 */
	private int imageInProgress;

	private int iocaObjectCtr;
	/**
	 * 1-based ordinal of the image being counted; processImage writes to disk only while it equals
	 * PageNumber.
	 */
	private int k=1;
	private int nWritten;
	/**
	 * Last finished output, returned unchanged (null before any image is finished) whenever a call
	 * runs out of complete fields.
	 */
	private byte[] byteFile;
	/**
	 * Output file of the target image, null while none is being written.
	 */
	private RandomAccessFile out = null;

	/**
	 * Returns the finished bytes of image PageNumber once its end is parsed, otherwise the earlier
	 * byteFile; any exception, including IOException, is rethrown as awdError.
	 */
	public byte[] processImage(byte[] newModcaSFBuff, int modcaLen, int PageNumber, String outStub) throws awdError {
		try {	
	        int done = 0;
	        int extended, id, fieldLen;  /* extended flag, identifier, field length */
	        int ctr =0;
	        int i; 
			// Header template: positions 30-33, 42-45, 55, 67, 114-117, 175 and 182-193 are
			// overwritten from objtStruct before it is written, and the file's bytes 126-129
			// receive the data byte count at the end.
			byte[] tiffHeader = new byte[198];
			tiffHeader[0] = 77;
			tiffHeader[1] = 77;
			tiffHeader[3] = 42; //DecHex 2A
			tiffHeader[7] = 8; //DecHex 08
			tiffHeader[9] = 14; //DecHex 0E
			tiffHeader[11] = -2; //DecHex FE
			tiffHeader[13] = 4; //DecHex 4
			tiffHeader[17] = 1; //DecHex 1
			tiffHeader[22] = 1; //DecHex 1
			tiffHeader[25] = 4; //DecHex 4
			tiffHeader[29] = 1; //DecHex 1
			tiffHeader[34] = 1; //DecHex 1
			tiffHeader[35] = 1; //DecHex 1
			tiffHeader[37] = 4; //DecHex 4
			tiffHeader[41] = 1; //DecHex 1
			tiffHeader[46] = 1; //DecHex 1
			tiffHeader[47] = 2; //DecHex 2
			tiffHeader[49] = 3; //DecHex 3
			tiffHeader[53] = 1; //DecHex 1
			tiffHeader[55] = 1; //DecHex 1
			tiffHeader[58] = 1; //DecHex 1
			tiffHeader[59] = 3; //DecHex 3
			tiffHeader[61] = 3; //DecHex 3
			tiffHeader[65] = 1; //DecHex 1
			tiffHeader[67] = 4; //DecHex 4
			tiffHeader[70] = 1; //DecHex 1
			tiffHeader[71] = 6; //DecHex 6
			tiffHeader[73] = 3; //DecHex 3
			tiffHeader[77] = 1; //DecHex 1
			tiffHeader[82] = 1; //DecHex 1
			tiffHeader[83] = 17; //DecHex 11
			tiffHeader[85] = 4; //DecHex 4
			tiffHeader[89] = 1; //DecHex 1
			tiffHeader[93] = -58; //DecHex C6
			tiffHeader[94] = 1; //DecHex 1
			tiffHeader[95] = 21; //DecHex 15
			tiffHeader[97] = 3; //DecHex 3
			tiffHeader[101] = 1; //DecHex 1
			tiffHeader[103] = 1; //DecHex 1
			tiffHeader[106] = 1; //DecHex 1
			tiffHeader[107] = 22; //DecHex 16
			tiffHeader[109] = 4; //DecHex 4
			tiffHeader[113] = 1; //DecHex 1
			tiffHeader[118] = 1; //DecHex 1
			tiffHeader[119] = 23; //DecHex 17
			tiffHeader[121] = 4; //DecHex 4
			tiffHeader[125] = 1; //DecHex 1
			tiffHeader[130] = 1; //DecHex 1
			tiffHeader[131] = 26; //DecHex 1A
			tiffHeader[133] = 5; //DecHex 5
			tiffHeader[137] = 1; //DecHex 1
			tiffHeader[141] = -74; //DecHex B6
			tiffHeader[142] = 1; //DecHex 1
			tiffHeader[143] = 27; //DecHex 1B
			tiffHeader[145] = 5; //DecHex 5
			tiffHeader[149] = 1; //DecHex 1
			tiffHeader[153] = -66; //DecHex BE
			tiffHeader[154] = 1; //DecHex 1
			tiffHeader[155] = 28; //DecHex 1C
			tiffHeader[157] = 3; //DecHex 3
			tiffHeader[161] = 1; //DecHex 1
			tiffHeader[163] = 1; //DecHex 1
			tiffHeader[166] = 1; //DecHex 1
			tiffHeader[167] = 40; //DecHex 28
			tiffHeader[169] = 3; //DecHex 3
			tiffHeader[173] = 1; //DecHex 1
			tiffHeader[175] = 2; //DecHex 2
			tiffHeader[184] = 2; //DecHex 2
			tiffHeader[185] = 88; //DecHex 58
			tiffHeader[189] = 1; //DecHex 1
			tiffHeader[192] = 2; //DecHex 2
			tiffHeader[193] = 88; //DecHex 58
			tiffHeader[197] = 1; //DecHex 1
			byte[] newbyte;
	        // Moves the unparsed tail to the front so iocaOffset restarts at 0; if everything was
	        // consumed, the buffer is just emptied.
	        if ((iocaLen - iocaOffset > 0) && (iocaOffset > 0)){
		    	System.arraycopy(iocaBuff, iocaOffset, iocaBuff, 0, iocaLen - iocaOffset);
	            iocaLen = iocaLen - iocaOffset;
			} else {
	            if (iocaOffset > 0)
	            	iocaLen = 0;
			}
			iocaOffset = 0;
	        if (modcaLen > 0)
				System.arraycopy(newModcaSFBuff, 0, iocaBuff, iocaLen, modcaLen);
			iocaLen += modcaLen;
	        // Fewer than two bytes cannot hold even a short field header.
	        if (iocaLen < 2)
	            return byteFile;
	        // Ids whose first byte is 0xF0 or above are two bytes with a two-byte length, giving a
	        // 4-byte header; otherwise id and length are one byte each. E.g. 94 09 gives id 0x94
	        // and length 9, while FE 92 01 00 gives id 0xFE92 and length 256.
	        if (unsignedByteToInt(iocaBuff[0]) >= 0xf0) {
	            id = (unsignedByteToInt(iocaBuff[0]) << 8) | unsignedByteToInt(iocaBuff[1]);
	            extended = 1;
	        } else {
	            id = unsignedByteToInt(iocaBuff[0]);
	            extended = 0;
	        }
	        while (done == 0) {
	            // Returning before iocaOffset moves past the header leaves the partial field in
	            // the buffer, to be completed by the next call.
	            if (iocaLen < iocaOffset + 2 + 2 * extended)
	                return byteFile;
	            if(extended == 1) {
	            	fieldLen = (unsignedByteToInt(iocaBuff[iocaOffset + 2]) << 8) | unsignedByteToInt(iocaBuff[iocaOffset + 3]);
		        } else {
		        	fieldLen = unsignedByteToInt(iocaBuff[iocaOffset + 1]);
		        }
	            if (iocaLen < iocaOffset + 2 + 2 * extended + fieldLen)
	                return byteFile;
	            iocaOffset += 2 + 2 * extended;
	            // A 0x91 field, or the first field after an image end, starts a new object: the
	            // old struct is pushed and a fresh one gets defaults (compression 130, resolution
	            // 600, one bit per pixel, band 1) that later descriptor fields may override.
	            if (id == 0x91 || current.isEmpty()) {
	            	while (!current.isEmpty())
	            		current.removeAllElements();
	                current.add(0, objtStruct);
	                objtStruct = new inObjStruct();
					objtStruct.isMask = 0;
					objtStruct.isReferencing = 0;
					objtStruct.compression = 130;
					objtStruct.res = 600;
					objtStruct.relRes = 1;
					objtStruct.resUnit = 0;
					objtStruct.width = 0;
					objtStruct.length = 0;
					objtStruct.isRidic = 1;
					objtStruct.bitsPerPixel = 1;
	                objtStruct.bandCtr = 1;
	                objtStruct.bytesOutput = 0;
	            } else if (id == 0x8c) {
	                imageInProgress = 1;
	                // Pushes an empty struct; the following descriptor fields still write into
	                // objtStruct.
	                inObjStruct newImg = new inObjStruct();
					current.add(0, newImg);
	            } else if (id == 0x8e) {
	            	imageInProgress = 1;
	            	current.add(0, objtStruct);
	                objtStruct.isMask = 1;
	            } else if (id == 0x94) {
	                if (imageInProgress == 0)
	                	imageInProgress = 1;
	                // Byte 0 is the unit, bytes 1-2 the resolution divided by 10 (6000 becomes
	                // 600), bytes 5-6 the width and 7-8 the length, all big-endian.
	                objtStruct.resUnit = unsignedByteToInt(iocaBuff[iocaOffset]);
	                objtStruct.res = (unsignedByteToInt(iocaBuff[iocaOffset + 1]) << 8) |
	                			unsignedByteToInt(iocaBuff[iocaOffset + 2]);
					objtStruct.res = objtStruct.res / 10;
	                objtStruct.width = (unsignedByteToInt(iocaBuff[iocaOffset + 5]) << 8) |
	                			unsignedByteToInt(iocaBuff[iocaOffset + 6]);
	                objtStruct.length = (unsignedByteToInt(iocaBuff[iocaOffset + 7]) << 8) |
							            unsignedByteToInt(iocaBuff[iocaOffset + 8]);
					// Mask widths with isRidic set are padded to whole bytes, so 1700 becomes
					// 1704.
					if (objtStruct.isMask == 1 && objtStruct.isRidic == 1) {
						if (objtStruct.width % 8 != 0)
							objtStruct.width += (8-(objtStruct.width % 8));
					}
	            } else if (id == 0x95) {
	                // Byte 0 is the compression id and byte 1 equal to 1 sets isRidic; compression
	                // 0x20 also marks the image as referencing, which stops an end field from
	                // finishing it.
	                objtStruct.compression = unsignedByteToInt(iocaBuff[iocaOffset]);
					if (unsignedByteToInt(iocaBuff[iocaOffset + 1]) == 1)
						objtStruct.isRidic = 1;
					else
						objtStruct.isRidic = 0;
	                if (objtStruct.compression == 0x20)
	                	objtStruct.isReferencing = 1;
	            } else if (id == 0x96) {
					objtStruct.bitsPerPixel = unsignedByteToInt(iocaBuff[iocaOffset]);
	            } else if (id == 0xb6) {
	            	// Four-byte big-endian width and length override those from a 0x94 field; byte
	            	// 8 is stored as relRes.
	            	objtStruct.width = (unsignedByteToInt(iocaBuff[iocaOffset]) << 24) |
	                		(unsignedByteToInt(iocaBuff[iocaOffset + 1]) << 16) |
	                		(unsignedByteToInt(iocaBuff[iocaOffset + 2]) << 8) |
	                		 unsignedByteToInt(iocaBuff[iocaOffset + 3]);
					objtStruct.length = (unsignedByteToInt(iocaBuff[iocaOffset + 4]) << 24) |
	                		(unsignedByteToInt(iocaBuff[iocaOffset + 5]) << 16) |
	                		(unsignedByteToInt(iocaBuff[iocaOffset + 6]) << 8) |
	                		 unsignedByteToInt(iocaBuff[iocaOffset + 7]);
                    objtStruct.relRes = unsignedByteToInt(iocaBuff[iocaOffset + 8]);
	            } else if (id == 0xfec8) {
	            	objtStruct.isReferencing = 1;
	            } else if (id == 0x9b) {
	            	//ignored
	            } else if ((id == 0xfe92) || (id == 0xfe9c)) {
					// Data fields: a 0xFE9C field carries a band number in its first byte and 3
					// prefix bytes that are not copied, while 0xFE92 data is copied whole.
					try {
	            		if (id == 0xfe9c) {
	            			// A band number change counts as an image boundary when a file is open
	            			// or the target lies ahead: the target image is finished and returned,
	            			// any other image just advances k, and the byte count restarts.
	            			if ((objtStruct.bandCtr != unsignedByteToInt(iocaBuff[iocaOffset]))
								&& (out != null || PageNumber > k)) {
								objtStruct.bandCtr = unsignedByteToInt(iocaBuff[iocaOffset]);
	            				if (objtStruct.compression != 0x83) {
									try {
										if (PageNumber == k) {
											// Writes bytesOutput big-endian at file offset 126
											// (each write keeps only the low 8 bits of its
											// argument), then reads the whole file back into
											// byteFile and deletes it; out is nulled so the next
											// image would open a fresh file.
											out.seek(126);
											out.write(objtStruct.bytesOutput >> 24);
											out.write(objtStruct.bytesOutput >> 16);
											out.write(objtStruct.bytesOutput >> 8);
											out.write(objtStruct.bytesOutput);
											out.seek(0);
											int totalSize = (int) out.length();
											byteFile = new byte[totalSize];
											out.read(byteFile, 0, totalSize);
											out.close();
											out = null;
											FileHelpers.deleteFile(outStub);
											return byteFile;
										}
										k++;
									} catch (IOException e) {
										awdError err = new awdError(e, "ProcessIOCA::processImage");
										throw err;
									}
									objtStruct.bytesOutput = 0;
								}
							}
	            		}
						// The header is written only while the target image's file is still empty,
						// so later data fields just append.
						if (PageNumber == k) {
							if (out == null)
								out = new RandomAccessFile(outStub, "rw");
							if (out.length() == 0) {
								if(objtStruct.bandCtr == 1)
									iocaObjectCtr = iocaObjectCtr + 1;
								if (objtStruct.compression != 0x83) {
									if (objtStruct.resUnit == 0)
										tiffHeader[175] = 2;
									else
										tiffHeader[175] = 3;
									// map the IOCA compression id onto the header's compression value
									if (objtStruct.compression == 1)
										tiffHeader[67] = 0;
									else if (objtStruct.compression == 3)
										tiffHeader[67] = 1;
									else if (objtStruct.compression == 8)
										tiffHeader[67] = 0;
									else if (objtStruct.compression == 13)
										tiffHeader[67] = 5;
									else if (objtStruct.compression == 0x80)
										tiffHeader[67] = 3;
									else if (objtStruct.compression == 0x82)
										tiffHeader[67] = 4;
									// Resolution goes into two four-byte slots, width into one and
									// length into two, all big-endian.
									tiffHeader[182] = (byte) (objtStruct.res >> 24);
									tiffHeader[183] = (byte) (objtStruct.res >> 16);
									tiffHeader[184] = (byte) (objtStruct.res >> 8);
									tiffHeader[185] =  (byte) objtStruct.res;
									tiffHeader[190] = (byte) (objtStruct.res >> 24);
									tiffHeader[191] = (byte) (objtStruct.res >> 16);
									tiffHeader[192] = (byte) (objtStruct.res >> 8);
									tiffHeader[193] =  (byte) objtStruct.res;
									// 1- and 4-bit images get 1 at position 55, any other depth 8.
									if ((objtStruct.bitsPerPixel == 1) || (objtStruct.bitsPerPixel == 4))
										tiffHeader[55] = 1;
									else
										tiffHeader[55] = 8;
									tiffHeader[30] = (byte) (objtStruct.width >> 24);
									tiffHeader[31] = (byte) (objtStruct.width >> 16);
									tiffHeader[32] = (byte) (objtStruct.width >> 8);
									tiffHeader[33] =  (byte) objtStruct.width;
									tiffHeader[42] = (byte) (objtStruct.length >> 24);
									tiffHeader[43] = (byte) (objtStruct.length >> 16);
									tiffHeader[44] = (byte) (objtStruct.length >> 8);
									tiffHeader[45] =  (byte) objtStruct.length;
									tiffHeader[114] = (byte) (objtStruct.length>> 24);
									tiffHeader[115] = (byte) (objtStruct.length >> 16);
									tiffHeader[116] = (byte) (objtStruct.length >> 8);
									tiffHeader[117] =  (byte) objtStruct.length;
									out.write(tiffHeader, 0, tiffHeader.length);
									nWritten = tiffHeader.length;
								}
							}
						}
						if (id == 0xfe92) {
							ctr = 0;
						} else {
							ctr = 3;
						}
						// Skips ctr prefix bytes, so a 0xFE9C field of length 100 contributes 97
						// bytes; a 0xFE9C field shorter than 3 bytes makes the array size negative
						// and throws.
						i = iocaOffset + ctr;
						newbyte = new byte[fieldLen - ctr];
						System.arraycopy(iocaBuff, i, newbyte, 0, fieldLen - ctr);
						if (PageNumber == k) {
						    out.seek(out.length());
							out.write(newbyte, 0, fieldLen - ctr);
						}
						// bytesOutput grows even for images that are not written, so it counts
						// each image's data regardless of PageNumber.
						nWritten = fieldLen - ctr;
						objtStruct.bytesOutput = objtStruct.bytesOutput + nWritten;
	            	} catch (IOException e) {
						awdError err = new awdError(e, "ProcessIOCA::processImage");
						throw err;
	        		}
				} else if ((id == 0x8f) || (id == 0x8d) || ((id == 0x93) && imageInProgress == 1)) {
					imageInProgress = 0;
					try {
						if (objtStruct.compression != 0x83) {
							if ((objtStruct.isReferencing == 0) && (out != null || PageNumber > k)) {
								if (PageNumber == k) {
									out.seek(126);
									out.write(objtStruct.bytesOutput >> 24);
									out.write(objtStruct.bytesOutput >> 16);
									out.write(objtStruct.bytesOutput >> 8);
									out.write(objtStruct.bytesOutput);
									out.seek(0);
									int totalSize = (int) out.length();
									byteFile = new byte[totalSize];
									out.read(byteFile, 0, totalSize);
									out.close();
									out = null;
									FileHelpers.deleteFile(outStub);
									return byteFile;
								} else
									k = k + 1;
							}
						}
					} catch (IOException e) {
						awdError err = new awdError(e, "ProcessIOCA::processImage");
						throw err;
					}
					// Emptying current makes the next field start a fresh struct through the 0x91
					// branch.
					current.removeAllElements();
	            }
	            iocaOffset += fieldLen;
	            // Stops when fewer than two bytes remain; those bytes stay in iocaBuff for the
	            // next call.
	            if (iocaOffset >= iocaLen - 1)
	                done = 1;
	            else if (unsignedByteToInt(iocaBuff[iocaOffset]) >= 0xf0) {
	                id = (unsignedByteToInt(iocaBuff[iocaOffset]) << 8) | unsignedByteToInt(iocaBuff[iocaOffset + 1]);
	                extended = 1;
	            } else {
	                id = unsignedByteToInt(iocaBuff[iocaOffset]);
	                extended = 0;
	        	}
	    	}
		} catch (Exception e) {
			awdError err = new awdError(e, "ProcessIOCA::processImage");
			throw err;
		}
			return byteFile;
	}
}
