package com.milavik.awd.util;

import java.io.StringWriter;
import java.io.Writer;

/**
 * A class for storing an bit anded flag.  Contains methods to perform some
 * useful bit manipulation operations.
 */
public class flags
{
	/**
	 * Contains the actual flag value.
	 */
	private int flag = 0;

	/**
	 * Sets the specified bits.
	 * @param flags  Any bit which is set to 1 will also be set to 1 in the
	 *               flag base.
	 */
	public void set( int flags )
	{
		flag |= flags;
	}

	/**
	 * Clear the specified flags.
	 * @param flags  Any bit that is set to 1 will also be set to 0 in the
	 *               flag base.  All others will be left as they were.
	 */
	public void clear( int flags )
	{
		flag &= ~flags;
	}

	/**
	 * Checks to see if any of the specified bits have been activated
	 * @param flags  The bit mask to check on.
	 * @return boolean  True if any of the specified bits have been activated
	 *                  otherwise false.
	 */
	public boolean query( int flags )
	{
		if ( ( flags & flag ) != 0 )
			return true;
		else
			return false;
	}

	/**
	 * Checks to see if all of the specified bits  have been activated
	 * @param flags  The bit mask to check on.
	 * @return boolean  True if all of the specified bits have been activated
	 *                  otherwise false.
	 */
	public boolean queryAllSet( int flags )
	{
		if ( ( flags & flag ) == flags )
			return true;
		else
			return false;
	}

	/**
	 * Returns the integer value of the bit flags.
	 * @return int  the flags integer value.
	 */
	public int queryInt()
	{
		return flag;
	}

	/**
	 * Returns a string representation of the bits that have been
	 * activated in the flag base.  It will show 32 characters where
	 * a 'Y' indicates the bit is on, a 'N' indicates it is off.
	 * @return String  A string representation of the bits in the
	 *                 flag base.
	 */
 public String toString()
 {
	StringWriter out = new StringWriter();

	output( out );

	return out.toString();
 }

 /**
  * Outputs the bit flags to the specified writer.  The flags are
  * written as a 32 character representation of the bits in the
  * flag base, lowest bit first.
  * @param out The writer to output the bit flags to.
  */
 public void output( Writer out )
 {
	 try
	 {
		int val = flag;

		// Always writes exactly 32 characters, lowest bit first, so 6 gives "NYYN" followed by 28
		// 'N'.
		for ( int i = 0; i < 32; i++ )
		{
			// For a negative value, % gives -1 on odd bits and / rounds toward zero, so the sign
			// bit comes out as 'N' and the bits after the first set bit do not follow two's
			// complement.
			if ( val % 2 == 0 )
				out.write( 'N' );
			else
				out.write( 'Y' );

			val /= 2;
		}

		out.flush();
	} catch ( Exception e ) {
		// A writer failure is only logged, so the output may be partial.
		log.log( e, "flags::output( java.io.Writer out )" );
	}
 }
}
