package com.milavik.awd.util;

import java.io.Serializable;

/**
 * A class for storing an bit anded flag.  Contains methods to perform some
 * useful bit manipulation operations.
 */
public class flag implements Serializable
{
	/**
	 * Contains the actual flag value.
	 */
	public long base = 0;

	/** Creates new flag */
	public flag()
	{
	}

	/**
	 * Creates new flag
	 * @param value  The flag's value.
	 */
	public flag( long value )
	{
		base = value;
	}

	/**
	 * Creates new flag
	 * @param flags  The flag's value.
	 *     HINT: the caller can specify certain forms of flag codes.  If the
	 *     flags parameter contains a series of 'y' or 'Y' characters, ala
	 *     "yyyYYy", then the flags are set according to the presence of the
	 *     'y' or 'Y' as a given position in the character.  If the flag string
	 *     starts with '0x', then it is assumed to be in hex format.  Otherwise,
	 *     it is assumed to be in decimal.
	 */
	public flag( String flags )
	{
		set( flags );
	}

	/**
	 * Activates the specified bits.
	 * @param flags  Any bit which is set to 1 will also be set to 1 in the
	 *               flag base.
	 */
	public void set( long flags )
	{
		base |= flags;
	}

	/**
	 * Sets the base value to the specified flag's value.
	 * @param src  The flag instance.
	 */
	public void set( flag src )
	{
		// Copies the value only; later changes to src do not affect this flag.
		base = src.base;
	}

	/**
	 * Sets the flag's value base on a bit code string
	 * @param flags  a string containing the bit code.  The caller can specify
	 *               certain forms of flag codes.  If the
	 *               flags parameter contains a series of 'y' or 'Y' characters, ala
	 *               "yyyYYy", then the flags are set according to the presence of the
	 *               'y' or 'Y' as a given position in the character.  If the flag string
	 *               starts with '0x', then it is assumed to be in hex format.  Otherwise,
	 *               it is assumed to be in decimal.
	 */
	public void set( String flags )
	{
		if ( StringHelpers.isBlank( flags ) )
			base = 0;
		else
		{
			try
			{
				// A single 'y' or 'Y' anywhere switches to character-mask parsing; every other
				// character then counts as an off bit.
				if ( flags.indexOf( "Y" ) != -1 || flags.indexOf( "y" ) != -1 )
				{
					long newFlagValue = 0;
					long f = 1;
					for ( int i = flags.length() - 1; i >= 0; i-- )
					{
						char c = flags.charAt( i );
						if ( c == 'Y' || c == 'y' )
							newFlagValue += f;

						// Each step moves one bit higher, so the rightmost character maps to bit
						// 0; "yY-y" gives 0b1101 = 13. Past 64 characters the shift runs off the
						// top and later marks add nothing.
						f <<= 1;
					}
					base = newFlagValue;
				}
				else if ( flags.startsWith( "0x" ) || flags.startsWith( "0X" ) )
					base = Long.parseLong( flags.substring( 2 ), 16 );
				else
					base = Long.parseLong( flags );
			}
			catch ( Exception e )
			{
				// Any parse failure, including out-of-range or malformed numbers, resets the value
				// to 0 instead of throwing.
				base = 0;
			}
		}
	}

	/**
	 * Deactivates the specified flags.
	 * @param flags  Any bit that is set to 1 will also be set to 0 in the
	 *               flag base.  All others will be left as they were.
	 */
	public void clear( long flags )
	{
		base &= ~flags;
	}

	/**
	 * Clears the flag's value.
	 */
	public void clear()
	{
		base = 0;
	}

	/**
	 * Checks to see if any of the specified bits have been activated
	 * @param flags  The bit mask to check on.
	 * @return boolean  True if any of the specified bits have been activated
	 *                  otherwise false.
	 */
	public boolean isOn( long flags )
	{
		// An empty mask (0) always returns false here, while isAllOn(0) and isAllOff(0) both
		// return true.
		if ( ( base & flags ) != 0 )
			return true;
		else
			return false;
	}

	/**
	 * Checks to see if any of the specified bits have been deactivated
	 * @param flags  The bit mask to check on.
	 * @return boolean  True if any of the specified bits have been deactivated
	 *                  otherwise false.
	 */
	public boolean isOff( long flags )
	{
		// Relies on unsigned-like ordering: (base & flags) can only be a subset of flags, so it is
		// smaller when a bit is missing. When flags has bit 63 set, the comparison is signed and
		// can give the wrong answer.
		if ( ( base & flags ) < flags )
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
	public boolean isAllOn( long flags )
	{
		if ( ( base & flags ) == flags )
			return true;
		else
			return false;
	}

	/**
	 * Checks to see if all of the specified bits are deactivated
	 * @param flags  The bit mask to check on.
	 * @return boolean  True if all of the specified bits are deactivated
	 *                  otherwise false.
	 */
	public boolean isAllOff( long flags )
	{
		if ( ( base & flags ) == 0 )
			return true;
		else
			return false;
	}

	/**
	 * Returns a string representation of the low 31 bits of the flag
	 * base, highest bit first, where a 'Y' indicates the bit is on and
	 * a '-' indicates it is off.
	 * @return String  A 31 character representation of the bits in the
	 *                 flag base.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer( 64 );
		// Leading off bits start as spaces and are trimmed away, so only the span from the highest
		// set bit downward is shown; 5 prints as "Y-Y" and 0 prints as "".
		char off = ' ';
		// Walks bit 30 down to bit 0, so bit 31 and above never appear in the output.
		for ( long l = 0x40000000L; l >= 1; l >>= 1 )
		{
			// Every l in this loop is under 0xFFFFFFFF, so this always switches the off marker to
			// '-' and no leading spaces survive to the trim.
			if ( l <= 0xFFFFFFFFL )
				off = '-';
			if ( isOn( l ) )
			{
				buf.append( 'Y' );
				off = '-';
			}
			else
				buf.append( off );
		}
		return buf.toString().trim();
	}

	/**
	 * Performs a bit wise AND againt this instances value using the
	 * specified flag's value.
	 * @param src  The flag whose value will be used in the bit wise AND operation.
	 */
	public void and( flag src )
	{
		base &= src.base;
	}

	/**
	 * Performs a bit wise OR againt this instances value using the
	 * specified flag's value.
	 * @param src  The flag whose value will be used in the bit wise OR operation.
	 */
	public void or( flag src )
	{
		base |= src.base;
	}

	/**
	 * Performs a bit wise OR againt this instances value using the
	 * specified flag's values.
	 * @param src1  The flag whose value will be used in the bit wise OR operation.
	 * @param src2  The flag whose value will be used in the bit wise OR operation.
	 */
	public void or( flag src1, flag src2 )
	{
		// Merges both sources into the existing bits; the current value is kept, not replaced.
		base |= ( src1.base | src2.base );
	}

	/**
	 * Returns a string containing hexidecimal representation of the flag value.
	 * Prefixes the hex value with the characters '0x'
	 * @return the flag as a hex string.
	 */
	public String toHex()
	{
		return new StringBuffer( "0x" ).append( Long.toHexString( base ) ).toString();
	}

	/**
	 * Returns a string containing decimal representation of the flag value.
	 * @return the flag as a decimal string.
	 */
	public String toDec()
	{
		return Long.toString( base );
	}
}
