package com.milavik.awd.util;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
*
* <p>Utility class containing functions for parsing different forms of data
* </p>
*
*
*/
public class parse
{

	/** Converts the date into a display form.<br>
    * @param date String in format "yyyy-MM-dd-HH.mm.ss".
    * @param format String in format specified in java.text.SimpleDateFormat.
    */
	public static String displayDate(String date, String format)
	{
		// Parsing is lenient by default; a string not matching the pattern gives a null date and
		// format then throws.
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
		ParsePosition    posP   = new ParsePosition(0);

		Date d = parser.parse( date , posP);
		SimpleDateFormat df = new SimpleDateFormat(format);
		FieldPosition posF = new FieldPosition(0);

		StringBuffer buf = new StringBuffer(100);
		buf = df.format(d, buf, posF);

		return buf.toString();
	}

	public static String displayDate(String date){
		// Default display format, for example "January 5, 2024  03:07:09".
		return displayDate(date, "MMMMM d, yyyy  hh:mm:ss");
	}

	/**
	 * Converts the AMTV into a readable amount.
	 *
	 * @param value
	 *
	 * @param decimals minimum number of decimal digits to keep
	 *
	 * @return the readable amount, or "0" for a blank or unparseable value
	 */
	public static String displayAMTV(String value, int decimals)
	{
		try
		{
			//Handle a null or blank value
			if (StringHelpers.isBlank(value))
			{
				// Blank or null input, and any exception below, gives "0".
				return "0";
			}

			String wVal = "";   //Hold the whole value
			String dVal = "";   //Hold the decimal value

			//Check for the decimal, split it at the decimal if it's there, otherwise treat the last four digits as decimals
			int decIdx = value.indexOf('.');

			//Handle the whole number parts and decimal parts
			if(decIdx != -1)
			{
				//Get the whole and decimal portions
				wVal = value.substring(0, decIdx);
				dVal = value.substring(decIdx + 1);
			}
			else //No Decimal Point
			{
				//Get the starting value length, and if all decimals then return 0
				int nLen = value.length() - 4;

				// Without a point the last four digits are decimals, so fewer than four digits
				// give "0"; "12345000" gives whole "1234" and decimals "5000".
				if (nLen < 0)
				{
					return "0";
				}

				wVal = value.substring(0, nLen);
				dVal = value.substring(nLen);
			}

			//Get the whole number to show
			int idxWhole = 0;
			// Leading zeros are stripped but one digit is always kept, so "0000" becomes "0".
			while(idxWhole < (wVal.length() - 1) && wVal.charAt(idxWhole) == '0')
			{
				idxWhole++;
			}

			//Get the decimal number to show
			int idxDec = dVal.length();
			// Trailing zeros go only while more than decimals digits remain; "5000" with decimals
			// 2 becomes "50".
			while(idxDec > decimals && dVal.charAt(idxDec-1) == '0')
			{
				idxDec--;
			}

			// With no decimals kept, the result has no point, e.g. "1234.000" with decimals 0
			// gives "1234".
			if (idxDec > 0)
			{
				return wVal.substring(idxWhole) + "." + dVal.substring(0, idxDec);
			}
			else
			{
				return wVal.substring(idxWhole);
			}
		}
		catch (Exception ex)
		{
			log.log(ex, "parse:displayAMTV");
		}
		return "0";
	}
}
