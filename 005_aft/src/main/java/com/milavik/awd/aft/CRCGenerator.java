package com.milavik.awd.aft;

/**
*		CRC Class generates a CRC on the fly using the standard 32 bit algorithm
*			the ">>" is a right shift operator and the ">>>" is a unsigned right shift operator.
*/

public class CRCGenerator
	{		
	final int CRCARRAYSIZE = 256;	
	final int POLY = 0xEDB88320;	
	int[] m_CRCTable = new int[CRCARRAYSIZE];
	int m_CRCValue;
	
	/**
	 * Default Constructor (note: m_CRCValue is set to OxFFFFFFFF)
	 */
	public CRCGenerator() 
		{		
		CRCGenerate();
		// Starts from all ones; getCRCValue complements, so successive CRCBlock calls build one
		// standard CRC-32 across blocks.
		setCRCValue(0xFFFFFFFF);		
		}

	/** 
	*		Return the current CRC value
	*
	* @return int CRC value
	*/
	public int getCRCValue()
		{
		return ~m_CRCValue;		
		}
	
	/**
	* Helper method to get rid of the object
	*/
	public void destruct()
		{
		// After destruct, CRCBlock fails because the table is gone.
		m_CRCTable = null;
		}
	
	/**
	*		Update the current CRC value
	*
	* @param int CRC value
	* @return nothing
	*/
	public void setCRCValue( int crc )
		{		
		m_CRCValue = crc;
		}
		

	/**	
	* Calculate the CRC a block at a time
	*
	* @param byte[] b the block to calculate the CRC for
	* @param	int blocklen length od data contained in b 
	* @return nothing
	*/				
	public void CRCBlock( byte[] blk, int blklen )  
		{
		int aCRCValue = m_CRCValue;											
		for( int i = 0; i < blklen; i++)
			{
			byte c = blk[i];
					
			// & binds tighter than ^, so this is ((v >>> 8) & 0xFFFFFF) ^ table; the mask changes
			// nothing because >>> already fills with zeros.
			aCRCValue = (aCRCValue >>> 8) & 0xFFFFFF ^ m_CRCTable[(aCRCValue ^ c) & 0xFF ] ;
			}
		setCRCValue( aCRCValue );
		}

	/**
	* Build the CRC table with the polynomial POLY
	* 
	* @return nothing
	*/
	private void CRCGenerate() 
		{
		int n,k;
		int  c;

		for( n=0; n<CRCARRAYSIZE; n++ ) 
			{
			c=n;
			k = 8;	// 8 times k--					
			
			while( k > 0 )
				{					
				if( (c & 1) == 1 )  		// if ODD
					{
					c= POLY ^ (c >>> 1);	// c = polynomial XOR'ed with c shifted RIGHT by 1
					}
				else									   	// if EVEN
					{
					c = c >>> 1;        // c shifted right by 1
					}
				k--;
				} 
			m_CRCTable[n] = c;
			}
		}

	}
