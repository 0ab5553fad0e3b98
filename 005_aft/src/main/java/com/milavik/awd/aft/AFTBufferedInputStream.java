package com.milavik.awd.aft;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The class implements a buffered input stream. By setting up
 * such an input stream, an application can read bytes from a stream
 * without necessarily causing a call to the underlying system for
 * each byte read. The data is read into a buffer array from which 
 * subsequent reads will grab bytes.
 */
public
class AFTBufferedInputStream extends FilterInputStream {

    /**
     * Default buffer size in bytes (256 KiB), replaced at class load by the AWDAFT.BUFSIZE system
     * property when that parses as an int.
     */
    private static int defaultBufferSize = 262144;

	private static int defaultMinSize = 12;

    static {
		// If the property is unset or not numeric, parseInt throws and the catch keeps the
		// built-in default. A zero or negative value is accepted here but makes the one-argument
		// constructor throw.
		int bufferSize = defaultBufferSize;
		try {
			String environment = System.getProperty("AWDAFT.BUFSIZE");
			bufferSize = Integer.parseInt(environment);

		} catch (Exception ex) {
			//default value defined.
		}
	    defaultBufferSize = bufferSize;
    }

	/**
	 * Not read anywhere in the code shown.
	 */
	private boolean bSmallASCIIFile = false;

	/**
     * The internal buffer array where the data is stored.
     */

    protected byte[] buf;
	/**
	 * Number of valid bytes in buf, which hold the file starting at buf_offset. Zero means the
	 * buffer holds nothing, so the next read refills it from filepos.
	 */
	protected int count = 0;
	/**
	* The position in the file (for reads)
	*/
    protected long filepos = 0;
	/**
	* The position in the file of the buffer array.
	*/
    protected long buf_offset = 0;

	/**
     * The index of one past the last valid byte in the buffer.
     * <p>
     */
    protected int pos;

    /**
     * The value of the pos field at the time the last 
     * <code>mark</code> method was called.
     * <p>
     */
    protected int markpos = -1;

	/**
     * The maximum read ahead allowed after a call to the 
     * <code>mark</code> method before subsequent calls to the 
     * <code>reset</code> method fail.   
     */
    protected int marklimit;

	/**
	 * The size of the underlying file.
	 */
	protected long inputSize = 0;

    /**
     * Check to make sure that underlying input stream has not been 
     * nulled out due to close; if not return it;
     */
    private void ensureOpen() throws IOException {
		// A closed stream stays readable while the whole file already sits in buf, so data
		// buffered before close() can still be served.
		if ((in == null) && !fileFitsInBuffer()) {
			throw new IOException("Stream closed");
		}
    }

    /**
     * Creates a buffered input stream and saves its argument, the
     * input stream <code>in</code>, for later use. An internal
     * buffer array is created and  stored in <code>buf</code>.
     *
     * @param      in   the underlying input stream.
     */
    public AFTBufferedInputStream(AFTInputStream in) {
	// Uses the class-wide default size, which the constructor then shrinks to the file size.
	this(in, defaultBufferSize);
    }

    /**
     * Creates a buffered input stream and saves its argument, the
     * input stream <code>in</code>, for later use. An internal
     * buffer array of length  <code>size</code>
     * is created and stored in <code>buf</code>.
     *
     * @param      in     the underlying input stream.
     * @param      size   the buffer size.
     * @exception  IllegalArgumentException if size <= 0.
     */
    public AFTBufferedInputStream(AFTInputStream in, int size) {
		super(in);
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0");
		}
		// The buffer never needs to be larger than the file. For example, a 5000-byte file gets a
		// 5000-byte buffer instead of 262144, and a file smaller than 12 bytes still gets 12.
		inputSize = in.fileSize();
		if (size > inputSize) {
			size = (int) inputSize;
			if (size < defaultMinSize) {
				size = defaultMinSize;
			}
		}
		buf = new byte[size];
		// Files under 10 bytes are padded to a fixed 12-byte record: spaces from inputSize up to
		// index 9, then CR LF at 10 and 11. This relies on buf being at least 12 bytes, which the
		// defaultMinSize floor ensures in that case.
		if (inputSize < 10) {
			//not valid data or file should end in crlf if so then add spaces and
			//crlf before the ending
			java.util.Arrays.fill(buf, (int) inputSize, 10, (byte) 0x20);
			buf[10] = 0x0d;
			buf[11] = 0x0a;
		}
    }

 
    /**
     * See
     * the general contract of the <code>read</code>
     * method of <code>InputStream</code>.
     *
     * @return     the next byte of data.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterInputStream#in
     */
    public synchronized int read() throws IOException {

		// Shares the block-read path so filepos and the buffer window stay consistent. A read at
		// end of data returns -1.
		byte[] bytearray = new byte[1];

		if (read(bytearray, 0, 1) < 1) {
			return -1;
		}
		int val = bytearray[0] & 0xff;
		bytearray = null;
		return val;
    }

    /**
     * Read bytes from this byte-input stream into the specified byte array,
     * starting at the given offset.
     *
     * <p> Requests larger than the internal buffer are read directly from the
     * underlying stream. Smaller requests are served from the buffer, which is
     * refilled from the current file position when it runs out of data.
     *
     * @param      b     destination buffer.
     * @param      off   offset at which to start storing bytes.
     * @param      len   maximum number of bytes to read.
     * @return     the number of bytes read.
     * @exception  IOException  if an I/O error occurs.
     * 
     * @see com.milavik.awd.aft.AFTInputStream#setFilePos(long)
     * @see com.milavik.awd.aft.AFTInputStream#read(byte[],int,int)
     * 
     */
    public synchronized int read(byte b[], int off, int len)
	throws IOException {

        // Reads work from filepos and the buffer window [buf_offset, buf_offset + count), not from
        // pos.
        ensureOpen();

		//if reading more then the size of the buffer, then just read directly from the data
		//and return
		if (len > buf.length) {
			//setup buffer to say no data in there,then read data and return
			count = 0;
			//set the position of the file for reading
			((AFTInputStream) in).setFilePos(filepos);
			//read in the requested data directly
			int countintbuf = in.read(b, off, len);
			//update file position for next read call
			filepos += countintbuf;
			// Large requests bypass the buffer and mark it empty. filepos moves by the returned
			// count, so a -1 from the underlying stream moves it back by one.
			return countintbuf;
		}

		//now have data to read and a buffer to read it into.
		int bytesReturned = 0;
		//if there is data available in the buffer then copy it to passed in array by read method.
		//Remember read method on the stream now has a pointer set in this class of the location in chunks of data
		//which is the position pointer 'filepos'
	    if ((filepos >= buf_offset) && (filepos < buf_offset + count) && count > 0) {
			//calculate the number of bytes available from the starting position to the ending position
			long numBytes = count - (filepos - buf_offset);
			//the maximum amount that can be read at once
			bytesReturned = (int) ((numBytes >= len) ? len : numBytes);
			//so copy the bytes from the buffer starting at the position to copy length bytes
			System.arraycopy(buf, (int) (filepos - buf_offset), b, off, bytesReturned);
			// Whatever the buffer could not supply is fetched below, after a refill starting at
			// the new filepos.
			len -= bytesReturned;
			off += bytesReturned;
			filepos += bytesReturned;
		}
		//now see if still some more data to return from the buffered data or from the stream
		if (len > 0) {
			//have to get more data, so reset the buffer to hold where we are in the stream
			//copy current pointer to start location in buffer
			buf_offset = filepos;
			//have to get more data, so reset the stream position buffer
			((AFTInputStream) in).setFilePos(filepos);
			//read in all the data that can fit into the buffer
			count = in.read(buf, 0, buf.length);
			//check to see if had enough room to read the whole file in.
			if(buf.length > inputSize && filepos == 0) {
				//then now sure that there is only a 12 byte file so count is 12
				//this is checking for special condition that a  record is filled to exactly 10 bytes
				//when there is bad data the reads return nothing
				count = 12;
			}
			if (count < 0) {
				count = 0;
				return (bytesReturned > 0) ? bytesReturned : -1;
			}
			//now calculate how much more data to copy to the passed in array
			int copyBytes = (len < count) ? len : count;
			//now copy the data read from the stream to the passed in buffer
			System.arraycopy(buf, 0, b, off, copyBytes);
			//add the number of bytes to the return number
			bytesReturned += copyBytes;
			//set the file pointer to the next position to read from
			filepos += copyBytes;
		}
		// Can be less than requested when the refill returns fewer bytes than still needed.
		return bytesReturned;
    }

    /**
     * See the general contract of the <code>skip</code>
     * method of <code>InputStream</code>.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public synchronized long skip(long n) throws IOException {

        // Clamps only at end of file. A negative n is not rejected and moves filepos backwards.
        ensureOpen();
		//check that the skipping past the end of the file
		if ((filepos + n) > inputSize) {
			//so change skipping to go to the end of the file.
			n = inputSize - filepos;
		}
		//nothing happens until try to read. then read from the current position to the buffer size
		filepos += n;
		// Returns the clamped distance, which is 0 when already at the end.
		return n;
    }

    /**
     * Returns the number of bytes that can be read from this buffered
     * input stream without blocking by the next caller of a method for
     * this buffered input stream. The next caller might be
     * the same process or another process.
     *
     * <p> The method {@code available} of the buffered stream returns
     * the number of bytes available in the buffer array plus whatever may be
     * returned from the underlying stream if called.
     *
     * @return the number of bytes that can be read from the buffered
     *		input stream without blocking.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterInputStream#in
     */
    public synchronized int available() throws IOException {
		// pos is never advanced by read, so count - pos does not follow the bytes actually
		// consumed.
		ensureOpen();
		int n = count - pos;
		if (in != null) {
			int val = in.available();
			n += val;
			// When the buffer is larger than the file and a partial fill has occurred, the fixed
			// 12-byte record length is reported in place of the computed value.
			if (buf.length > inputSize) {
				if (count < buf.length) {
					n = 12;
				} 
			}
		} 
		return n; 
    }

    /**
     * See the general contract of the <code>mark</code>
     * method of <code>InputStream</code>.
     *
     * @param   readlimit   the maximum limit of bytes that can be read before
     *                      the mark position becomes invalid.

     * @see     java.io.BufferedInputStream#reset()
     */
    public synchronized void mark(int readlimit) {
		//buffer does not have to keep a mark at a certain position in the buffer
		//because it is tied directly to the file position.
		marklimit = readlimit;
		// Only stores the values. reset() ignores the mark and always rewinds to the start of the
		// file.
		markpos = pos;
    }

    /**
     * Moves the read position back to the beginning of the file.
     *
     * @exception  IOException  if the stream has been closed.
     */

    public synchronized void reset() throws IOException {
		//buffer has no markpos so just reset the location in the array to the beginning of the buffer
		//mark pos and pos values are tied directly to the file.
    	filepos = 0;
    	// The rewind takes effect before the closed check, so filepos is already 0 even when this
    	// throws.
    	ensureOpen();

    }

    /**
     * Tests if this <code>InputStream</code> supports mark/reset. The 
     * <code>markSupported</code> method of this class
     * returns <code>false</code>
     *
     * @return <code>false</code>. 
     */
    public boolean markSupported() {
		// Callers must not rely on mark/reset, because reset always goes to file offset 0.
		return false;
    }
    
    
	public boolean fileFitsInBuffer() {
		
		// True only after at least one fill has loaded data and the whole file fits in buf. Before
		// the first read this is false even for small files.
		if ((count > 0) && (inputSize <= buf.length)) {
			return true;
		}
		return false;
	}
    
	/**
	 * Returns the internal array itself, not a copy. Only the first count bytes, or the 12-byte
	 * padded record for tiny files, hold meaningful data.
	 */
	public byte[] getFileData() {
		return buf;
	}

	public void destruct() {
		try {
		   close();
		} catch (Exception ex) {
			//ignore
		}
		// After this the object is unusable: any read would fail on the null buffer.
		buf = null;
		in = null;
	}
   
	//closes the underlying stream if it is still open
	public void close() throws IOException {
		// Repeated close calls do nothing. Clearing in lets fileFitsInBuffer decide whether reads
		// can still continue from buf.
		if (in == null) {
			return;
		}

		in.close();
		in = null;
	}	
    
}
