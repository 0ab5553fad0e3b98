package com.milavik.awd.aft;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class extends the InputStream class to implement an AFT input stream.  Each read
 *		 retrieves the requested block of the file from the AFT server, starting at the
 *		 current file position.
 */
public class AFTInputStream extends InputStream 
	{
	String			_address;					// IP address
	int   			_port;						// IP port
	byte[] 			_buff = null;			// holding buff	
	long				_filepos = 0L;			// current location in file	
	long				_markpos = 0L;			// mark location		
	long				_length = 0L;			// length of file	
	int				_buffpos = 0;				// position in buff
	int				_endpos = 0;			// end position in buff	
	String			_file = null;			// current file
	AFTClient		_aftcl = null;		// AFT client	
	long				_buffsize = 0L;		// read size	

			
  /*
  * Default constructor, connects to port 2000 with empty address, file and user
  */
	private AFTInputStream() throws IOException
		{
		this("", 2000, "","");
		}

	/**
	* AFTInputStream constructor
	* 
	* @param String address - IP address of AFT server to connect to
	* @param int port - IP port of AFT server to connect to
	* @param String name - fully qualified name of file to get the AFT input stream for
	* @param String userID - user id to log in with
	* @exception IOException - the Exception IOException thrown while building the AFT input stream
	*/
	public AFTInputStream( String address, int port, String name, String userID)
		throws IOException
		{
		try
			{
			_file = name;			
			_address = address;
			_port = port;
			_filepos = _markpos = 0;	
			
			_aftcl = new AFTClient( address, port );
			_aftcl.login( userID, "xxxxxxxx" );
			
			// Tracing turns on whenever the property is set, whatever its value.
			if( System.getProperty( "AWDAFT.TRACING", null ) != null )
				_aftcl.setTracing( true );
			
			// The length is read once, here; available, setFilePos and skip measure against this
			// value and never refresh it.
			_length = _aftcl.fileLength( name ); 			
			}
			catch( Exception e )
				{
				// Any failure, including from AFTClient, reaches the caller as an IOException that
				// carries only the text of the cause.
				throw new IOException( e.toString() );
				}
			
			return;							
		}
		
		

	/**
	* Helper function that de-allocates the object
	*/
	public void destruct()
		{		
		_file = null;			
		_address = null;	
			
		// Errors while closing are ignored so that destruct always releases the client and clears
		// the reference.
		if( _aftcl != null )
			{
			try
				{
				_aftcl.closeConnection();
				}
				catch( Exception e )	{}
			
			_aftcl.destruct();
			}	
		_aftcl = null;
		}
		
	/**
	* Returns the number of unread bytes in the current file
	*
	* @return int the number of bytes that are unread in the AFT InputStream
	*/
	public int available() throws IOException 
		{
		return (int) ( _length - _filepos );
		}
	
	/**
	* Close the Input Stream
	*
	* @return nothing
	*/
	public void close() throws IOException 
		{
		try
			{
			_aftcl.closeConnection();
			}
			catch( Exception e )
				{			
				}		
		return;
		}
	
	/**
	* Get the length of the file
	*
	* @return long the length of the file
	*/
	public long fileSize() 
		{
		return _length;		
		}
	
	/**
	* Read a single character
	*
	* @return	int the integer read
	*/
	public int read() throws IOException 
		{		
		byte[] b = new byte[1];
		if( read( b, 0, 1 ) <= 0 )
			return -1;
		byte bb = b[0];
		b = null;
		return bb & 0xFF;		
		}
	
	/**
	* Read a buffer of data
	*
	* @param	byte[] buffer the buffer of data to read, bytes will be read to fill buffer
	* @return int the number of bytes read
	*/
	public int read(byte[] buffer) throws IOException 
		{
		return read( buffer, 0, buffer.length );
		}
	
	/**
	* Read a specific number of bytes into the buffer at the specified location
	*
	* @param	byte[] buffer the buffer of data to read, bytes will be read to fill buffer
	* @param  int start - the offset into the buffer to start placing the data in the buffer
	* @param  int length - the number of bytes to read from the file
	* @return int the number of bytes read
	*/
	public int read( byte[] buffer, int offset, int length)
		throws IOException 
		{		
		try
			{
			// There is no local buffering: every call asks the server for the block at the current
			// position, then advances the position by the count the server returned.
			int bytes = _aftcl.retrieveBlock( _file, buffer, offset, (int) _filepos, length );
			
			_filepos += bytes;		
			
			return bytes;
			}
			catch( Exception e )
				{
				throw new IOException( e.toString() );
				}
					
		}
		
		/**
		* Returns the location of the current pointer in the file
		*
		* @return long the current position in the file
		*/
		public long getFilePos()
			{
			return _filepos;		
			}
		
		/**
		* Sets the current file pointer 
		*
		* @param	long pos - the new position in the file to set the pointer to
		* @return nothing
		*/
		public void setFilePos( long pos )
			{
			// Clamps into 0.._length; e.g. with length 100, pos 150 becomes 100 and pos -5 becomes
			// 0.
			if( pos < 0 )
				pos = 0;
			else if( pos > _length )
				pos = _length;
			
			_filepos = pos;
			
			return;		
			}
		
		/**
		 * Moves the file pointer back to the marked position
		 */
		public void reset() throws IOException
			{
			// Mark and reset only record a file position, so readlimit never matters and reset can
			// go back any distance.
			_filepos = _markpos;
					
			return;
			}

		/**
		* Skips the given number of bytes of data in the input stream
		*		a zero will be returned (end of file condition)
		*
		* @param	long n the number of bytes to skip
		* @return long the number of bytes skipped
		*/
		public long skip(long n) throws IOException 
			{
			// Skipping stops at end of file; e.g. length 100, position 90, n 20 skips 10.
			if( n+_filepos > _length )
				n = _length - _filepos;

			_filepos += n;		
			
			return n;
			}
	
		/** true if mark/reset is supported */
		public boolean markSupported() 
			{
			return true;
			}

		/**
		* Marks the current position in the file
		*
		* @param int readlimit the read limit
		*/
		public void mark( int readlimit ) 
			{
			_markpos = _filepos;
			return;
			}

		/*
		 * Formats the bytes of the buffer as hex, clearing the text every 16 bytes
		 */
		private void dumpBuff( byte[] buff, int start, int length )
			{
			char hextab[] = 
				{ '0', '1', '2', '3', '4', '5', '6', '7','8','9','A','B','C','D','E','F' };

			StringBuffer sb = new StringBuffer(); 
			
			int ixh = 0, ixl = 0; 
					
			for( int ic = start, i = 1; ic < length; ic++, i++ )
				{
				ixh = (buff[ic] >> 4) & 0x0F;
				ixl = buff[ic] & 0x0F;
				
				sb.append( hextab[ixh] );
				sb.append( hextab[ixl] );
				sb.append( ' ' );									
				
				if( i %16 == 0 )									
					sb.delete( 0, sb.capacity() );					
				}
			
			sb = null;
			}

	}
