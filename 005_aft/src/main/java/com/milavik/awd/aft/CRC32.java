package com.milavik.awd.aft;

import java.math.BigInteger;

/**
 * CRC32
 *
 * Uses a CRC32 polynomial (0xEDB88320) to calculate a CRC32 checksum
 */

public class CRC32
	{
	/**
	 * Test implementation
	 *
	 * @param args First element of args is the string to generate the CRC
	 */
	public static void main( String[] args )
		{
		if( args.length == 0 )
			{
			System.out.println( "Usage CRC32 [string to calculate CRC32]" );
			System.exit(1);
			}

		System.out.println( "CRC for [" + args[0] + "] is " + ( new CRC32() ).crc32( args[0] ) );
		}

	int[] CRCTable;

	private int crc;

	/**
	 * Constructor builds the CRC table
	 */
	CRC32()
		{
		buildCRCTable();
		}

	/**
	 * Builds to CRC table
	 */
	private void buildCRCTable()
		{
		// Builds the reflected CRC-32 table: each byte value is shifted eight times, XORing the
		// polynomial whenever the low bit is 1.
		CRCTable = new int[256];
		int c;
		int n,k;

		for( n = 0; n <= 255; n++ )
			{
			c = n;

			k=8;	// 8 times k--
			while( k > 0 )
				{
				if( (c & 1) == 1 )	  // if ODD
					c = 0xEDB88320 ^ (c >>> 1); // c = polynomial XOR'ed with c shifted RIGHT by 1
				else						  // if EVEN
					c = c >>> 1;					// c shifted right by 1
				k--;
				}
			CRCTable[n] = c;
			}
		}

	/**
	 * Calculates the CRC32
	 *
	 * @param	String CRC calculation will be performed on this String
	 * @return		int, the CRC
	 */
	public int crc32( String buf )
		{
		// Starts from all ones; the result is not complemented, so it is the bitwise NOT of the
		// value java.util.zip.CRC32 gives.
		return crc32( buf, 0xFFFFFFFF );
		}

	/**
	 * Calculates the CRC32
	 *
	 * @param	byte array CRC calculation will be performed on this byte array
	 * @return		int, the CRC
	 */
	public int crc32( byte[] buf )
		{
		return crc32( buf, 0xFFFFFFFF );
		}

	/**
	 * Calculates the CRC32
	 *
	 * @param	String CRC calculation will be performed on this string
	 * @param		int  initilized Crc
	 * @return		int, the CRC
	 */
	public int crc32( String buf, int crc )
		{
		// getBytes uses the platform default charset, so non-ASCII text can give different CRCs on
		// different platforms.
		return crc32( buf.getBytes(), crc );
		}
	/**
	 * Calculates the CRC32
	 *
	 * @param	byte array CRC calculation will be performed on this byte array
	 * @param		int  initilized Crc
	 * @return		int, the CRC
	 */
	public int crc32( byte[] buf, int crc )
		{
		return crc32( buf,0, buf.length, crc  );
		}

	/**
	 * Calculates the CRC32
	 *
	 * @param	byte array , CRC calculation will be performed on this byte array
	 * @param	 int     offset at which CRC calculations will begin in byte array
	 * @param		int  length of section of byte array to calculate the CRC
	 * @param		int  initilized Crc
	 * @return		int, the CRC
	 */
	public int crc32( byte[] buf, int offset, int length, int crc  )
		{
		int i=offset;
		// Kept in the field so toBytes can return the last result.
		this.crc = crc;
		while (length-- != 0)
			this.crc = CRCTable[(this.crc ^ buf[i++]) & 0xff] ^ (this.crc >>> 8);
		return this.crc;
		}

	/**
	 * Converts the CRC to a byte array
	 *
	 * @return		byte array of the CRC
	 */
	public byte[] toBytes()
		{
		// Goes through the decimal text of the signed int, giving minimal big-endian two's
		// complement bytes; e.g. -1 gives one byte 0xFF.
		return new BigInteger( new Integer(crc).toString() ).toByteArray();
		}

	}
