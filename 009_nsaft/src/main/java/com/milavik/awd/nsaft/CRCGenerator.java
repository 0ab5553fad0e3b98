package com.milavik.awd.nsaft;

///
///Calculates the CRC-32 value for blocks of data.
///Call CRCBlock for each block of data, then getCRCValue for the result;
///setCRCValue sets the running CRC value.
///
public class CRCGenerator
{
	final int CRCARRAYSIZE = 256;
	/**
	 * The reflected CRC-32 polynomial used in the common zlib and Ethernet form.
	 */
	final int POLY = 0xEDB88320;

	/// CRC Value
	int m_CRCValue;

	/// Array containing the CRC Table values
	int [] m_CRCTable = new int[CRCARRAYSIZE];
	/// <summary>
	/// Constructor.
	///	</summary>
	public CRCGenerator()
    {
		//generate the table
		CRCGenerate();
		//set the intial CRC
		setCRCValue(0xffffffff);
	}
	/// <summary>
	/// Returns CRC Value.
	///	</summary>
	public int getCRCValue()
	{
		// The final value is the bitwise complement of the running register, matching the
		// 0xffffffff start value.
		return(  ~m_CRCValue  );
	}
    public void destruct()
    {
        m_CRCTable = null;
    }
	/// <summary>
	/// Sets CRC Value.
	///	</summary>
	public void setCRCValue(int CRCValue)
	{
		// Sets the raw register that CRCBlock continues from, not the complemented result.
		m_CRCValue = CRCValue;
	}
	
	/// <summary>
	/// Calculate CRC Value for the passed data.
	/// </summary>
	/// <param name = "block">
	/// The Block of data to calculate the CRC for.
	/// </param>
	/// <param name = "length">
	/// The number of valid bytes in the data.
	/// </param>
	public void CRCBlock(byte [] block, int length)
    {
		int holdValue;
		byte currentValue;
		//get the current crc value
		holdValue = m_CRCValue;

		//read the block one byte at a time
		for(int index = 0; index < length; index++)
        {
			//get current value
			currentValue = block[index];
			//calculate holdValue
			holdValue = (int) (m_CRCTable[(holdValue ^ currentValue) & 0xff] ^ ((holdValue >>> 8) & 0x00ffffff  ) );
		}
		//set new crc value
		setCRCValue(holdValue);		
	}

	/// <summary>
	/// Generate array containing the CRC polynomial table values.
	/// </summary>
	private void CRCGenerate()
    {
		for (int index = 0; index < CRCARRAYSIZE; index++)
		{
			int remainder = index;
			int bitCounter = 8;
					
			while (bitCounter > 0)
			{
				if ((remainder & 1) == 1)
				{
					remainder = (remainder >>> 1) ^ POLY;
				}
				else
				{
					remainder = (int) (remainder >>> 1);
				}
				bitCounter--;
			}
            // Retain table value that was calculated.
			m_CRCTable[index] = remainder;
		}
	}
}
