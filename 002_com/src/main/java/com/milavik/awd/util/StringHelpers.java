/*
 * Static string utilities used across the package. They cover null- and blank-tolerant tests and
 * comparisons, and lenient parsing of ints, doubles and yes/no flags that return a default instead
 * of throwing. They also handle trimming and padding, byte/char conversion, key=value parsing into
 * a Map, and a hex/ASCII dump. The padding helpers build on leftPad and rightPad with the constant
 * pad strings. The comparison helpers try an integer reading before falling back to text, and the
 * dump row width is read once from a system property.
 */
package com.milavik.awd.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.StringTokenizer;

public class StringHelpers {

	/**
	 * Pad sources for zeroPad and the space pads; leftPad and rightPad repeat them as often as
	 * needed, so their lengths do not cap the padded width.
	 */
	private static final String strZeros  = "00000000000000000";
	private static final String strSpaces = "                        ";
	
	/**
	 * Groups thousands and drops fractions, e.g. 1234567 becomes "1,234,567"; used by pad(int,
	 * int).
	 */
	private static final DecimalFormat commaFormat = new DecimalFormat("#,##0");
	
	/**
	 * Only null or zero length counts; a string of spaces is not empty here, unlike isBlank.
	 */
	public static boolean isEmpty(String data) {
		if ((data == null) || (data.length() == 0)) return true;
		return false;
	}

	/**
	 * Also true when only whitespace remains after trim, e.g. "  " or "\t".
	 */
	public static boolean isBlank(String data) {
		if ((data == null) || (data.length() == 0)) return true;
		if (data.trim().length() == 0) return true;
		return false;
	}

	/**
	 * Two nulls match and one null never does; otherwise both are trimmed and compared
	 * case-sensitively, so " a" equals "a " but not "A".
	 */
	public static boolean cmpStr(String lhs, String rhs) {
		if (lhs == null) {
			if (rhs == null) return true;
			return false;
		}
		if (rhs == null) return false;
		return lhs.trim().equals(rhs.trim());
	}

	/**
	 * Non-blank data is returned untrimmed; null, empty or whitespace-only data yields
	 * defaultData.
	 */
	public static String getDefValue(String data, String defaultData) {
		if (StringHelpers.isBlank(data)) return defaultData;
		return data;
	}
	
	// ++++++++++++++++++++
	// Verify that character C is in "text".
	public static boolean verify(char c, String text) {
		if (text == null) return false;
		if (text.indexOf(c) != -1) return true;
		return false;
	}
	
	// ++++++++++++++++++++
	// Convert an array of bytes to a String
	public static String bytesToString(byte data[]) {
		String strData = "";
		// Each byte becomes one char by a plain cast, so data must be non-null and the result has
		// exactly data.length chars.
		char tmpData[] = new char[data.length];

		for (int i = 0; i < data.length; i++)			
			tmpData[i] = (char) data[i];
		
		strData = new String(tmpData);
		return strData;
	}

	// ++++++++++++++++++++
	// Convert a String to an array of bytes
	public static byte[] StringToBytes(String data) {
		try {
			// Each char keeps only its low 8 bits in the cast below; any exception, such as from
			// null data, makes the method return null.
			int len = data.length();
			byte rValue[] = new byte[len];
			char values[] = new char[len];
			data.getChars(0, len, values, 0);
			
			for (int i = 0; i < len; i++)			
				rValue[i] = (byte) values[i];
			
			return rValue;
		} 
		catch (Exception oops) {}
		
		return null;
	}
	
	public static int intValue(String strValue) {
		return intValue(strValue, 0);
	}
	
	/**
	 * A "0x" or "0X" prefix selects base 16, e.g. "0x1F" gives 31; otherwise base 10. Nothing is
	 * trimmed, so " 5" fails to parse and, like blank or malformed text, returns nDefault.
	 */
	public static int intValue(String strValue, int nDefault) {
		try
		{
			if (!isBlank(strValue))
			{
				if ((strValue.startsWith("0x")) || (strValue.startsWith("0X")))
				{
					return Integer.parseInt(strValue.substring(2), 16);
				}
				else
				{
					return Integer.parseInt(strValue);
				}					
			}
		}
		catch(Exception oops)
		{}

		return nDefault;
	}
	
	/**
	 * Unlike intValue this trims before parsing, so " 2.5 " gives 2.5; blank or unparsable text
	 * returns dblDefault.
	 */
	public static double dblValue(String strValue, double dblDefault)
	{
		try
		{
			if (StringHelpers.isBlank(strValue) == false)
			{
				return Double.parseDouble(strValue.trim());
			}
		}
		catch(Exception oops)
		{}

		return dblDefault;
	}
	
	public static double dblValue(String strValue)
	{
		return dblValue(strValue, 0);
	}

	public static boolean isTrue(String data) {
		return isTrue(data, false);
	}

	/**
	 * Blank input returns defValue; otherwise only "true", "yes", "t", "y" and "on" in any case,
	 * or exactly "1", are true. There is no trimming, so " yes" is false.
	 */
	public static boolean isTrue(String data, boolean defValue) {
		if (isBlank(data)) return defValue;
		if (data.equalsIgnoreCase("true")) return true;
		if (data.equalsIgnoreCase("yes")) return true;
		if (data.equalsIgnoreCase("t")) return true;
		if (data.equalsIgnoreCase("y")) return true;
		if (data.equalsIgnoreCase("on")) return true;
		if (data.equals("1")) return true;
		return false;
	}

	public static String toYN(String data)
	{
		if (isTrue(data)) return "Y"; else return "N"; 
	}
	
	public static String trimRight(String data) {
		return trimRight(data, ' ');
	}

	/**
	 * Counts trimChar from the end until another character appears and cuts those off, e.g.
	 * ("ab--", '-') gives "ab"; data must be non-null.
	 */
	public static String trimRight(String data, char trimChar) {
		int len = data.length();
		int i;
		int cnt = 0;

		for (i = len - 1; i >= 0; i--) {
			if (data.charAt(i) == trimChar) cnt++;
			else break;
		}
		
		return data.substring(0,len-cnt);
	}

	/**
	 * Removes only leading ' ' characters, not tabs; data must be non-null.
	 */
	public static String trimLeft(String data) {
		int i;
		int cnt = 0;

		for (i = 0; i < data.length(); i++) {
			if (data.charAt(i) == ' ') cnt++;
			else break;
		}
		
		return data.substring(cnt);
	}

	/**
	 * Uses "." as the stop character, so a fraction keeps its point, e.g. ("000.5", true) gives
	 * "0.5".
	 */
	public static String stripLeadingZeros(String value, boolean leaveOne) {
		return StringHelpers.stripLeadingZeros(value, ".", leaveOne);
	}
	
	// ++++++++++++++++++++
	// Strip off leading zeros.  If leaveOne is true and value is a zero,
	// then return a value of "0".
	public static String stripLeadingZeros(String value, String from, boolean leaveOne) {
		int len = value.length();
		int i = 0;
		char ch;
		
		// Only the first char of from is used. Zeros are skipped and that stop char breaks out;
		// any other char returns the rest at once, or value itself if it is the first char. E.g.
		// "0042" gives "42".
		while (i < len) {
			ch = value.charAt(i);
			// Leading zeros
			if (ch == '0') {
				i++;
			}
			else if (ch == from.charAt(0)) {
				break;
			}
			else if (i == 0) {
				return value;
			}
			else {
				return value.substring(i);
			}
		}
		
		// Correction to leave atleast one digit.
		if ((i > 0) && leaveOne) i = i-1;
		// Reached after only zeros or at the stop char; leaveOne backs up one zero. So "000" gives
		// "0" or "", and "00.5" gives "0.5" or ".5".
		return value.substring(i);
	}
			
	/**
	 * Null counts as empty, and text already at least length long comes back uncut. Otherwise
	 * whole copies of padding are appended and the result is cut to length, e.g. ("ab", 5, "xy")
	 * gives "abxyx".
	 */
	public static String rightPad(String value, int length, String padding) {
		if (value == null) value = new String("");
		else if (value.length() >= length) return value;
		
		// Start by initializing the buffer with the default.
		StringBuffer buf = new StringBuffer(value);
						
		// fill out the padding in the buffer
		while (buf.length() < length) buf.append(padding);

		// substring it out.
		String rValue = buf.substring(0, length);
		
		return rValue;
	}

	/**
	 * Builds the pad first, trimmed to exactly length minus the value's length, then appends
	 * value, e.g. ("7", 3, "0000") gives "007".
	 */
	public static String leftPad(String value, int length, String padding) {
		if (value == null) value = new String("");
		int l = value.length();
		if (l >= length) return value;
		
		// Start by initializing the buffer with the default.
		StringBuffer buf = new StringBuffer();
						
		// fill out the padding in the buffer
		while (buf.length() < (length - l)) buf.append(padding);

		// pad out with needed length
		buf.setLength(length-l);
		
		// append the value
		buf.append(value);
		
		// substring it out.
		return buf.toString();
	}

	public static String pad(String value, int length) {
		return rightPad(value, length, strSpaces);
	}

	public static String leftPad(String value, int length) {
		return leftPad(value, length, strSpaces);
	}

	// Pad out a integer value with leading spaces.
	public static String pad(int data, int length) {
		// Example: 12345 with length 8 becomes "  12,345"; a wider formatted value is not
		// shortened.
		String value = commaFormat.format(data);
		return leftPad(value, length);
	}

	public static String zeroPad(String value, int length) {
		return leftPad(value, length, strZeros);
	}
	
	public static String strStackTrace(Throwable ce) {
		StringWriter sw = new StringWriter();
		PrintWriter pw;
		try {
			pw = new PrintWriter(sw);
			ce.printStackTrace(pw);
		} catch (Exception oops) {}
		return sw.toString();
	}

	// ++++++++++++++++++++
	// Return the number of time a character is encountered in a string.
	public static int count(String from, int character) {
		int num = 0;
		// Each search resumes one past the last hit, so "a,b,c" with ',' counts 2.
		int offs = from.indexOf(character);
		while (offs != -1) {
			num++;
			offs = from.indexOf(character, offs + 1); 
		}
		return num;
	}

	// ++++++++++++++++++++
	// Load a Map with the key=value pairs separated by newlines or semicolons.
	public static int loadMap(String buf, Map data) {
		int cnt = 0;
		try {
			StringTokenizer st;
			int idx = 0;
			String token;
			// Each token split on newline or ';' is cut at its first '=', with key and value
			// untrimmed. E.g. "a=1;b=x=y;c" puts a->"1" and b->"x=y", skips "c" and returns 2. A
			// repeated key overwrites but still counts.
			st = new StringTokenizer(buf, "\n;");
			while(st.hasMoreTokens()) {
				token = st.nextToken();
				idx = token.indexOf('=');
				if (idx == -1) continue;
				data.put(token.substring(0, idx), token.substring(idx+1));
				cnt += 1;
			}
			return cnt;
		} catch (Exception exp) {
			// A failure such as a null buf goes to log, and the count reached so far is returned.
			log.log(exp, "StringHelpers::loadMap");
		}
		return cnt;
	}

	// ++++++++++++++++++++
	// Utility functions to compare objects and return boolean value after working on their string values.
	public static boolean equals(String arg1, String arg2) {
		// Compares as ints when both trimmed values parse, so " 07" equals "7"; otherwise the
		// trimmed text is compared ignoring case.
		if ((arg1 == null) && (arg2 == null)) {return true;}
		if ((arg1 == null) || (arg2 == null)) {return false;}
		arg1 = arg1.trim();
		arg2 = arg2.trim();
		try {
			int num1 = Integer.parseInt(arg1);
			int num2 = Integer.parseInt(arg2);
			return (num1 == num2);
		} catch (NumberFormatException nfe) {
			return arg1.equalsIgnoreCase(arg2);
		}
	}

	public static boolean lessThan(String arg1, String arg2) {
		// A null on either side gives false. Both parsing compares numerically, so "9" is less
		// than "10"; otherwise case-sensitive compareTo order is used.
		if ((arg1 == null) || (arg2 == null)) {return false;}
		arg1 = arg1.trim();
		arg2 = arg2.trim();
		try {
			int num1 = Integer.parseInt(arg1);
			int num2 = Integer.parseInt(arg2);
			return (num1 < num2);
		} catch (NumberFormatException nfe) {
			return (arg1.compareTo(arg2) < 0);
		}
	}

	public static boolean greaterThan(String arg1, String arg2) {
		if ((arg1 == null) || (arg2 == null)) {return false;}
		arg1 = arg1.trim();
		arg2 = arg2.trim();
		try {
			int num1 = Integer.parseInt(arg1);
			int num2 = Integer.parseInt(arg2);
			return (num1 > num2);
		} catch (NumberFormatException nfe) {
			return (arg1.compareTo(arg2) > 0);
		}
	}

	// ++++++++++++++++++++
	// Utility functions to dump a byte array but display the contents as hex and ascii characters
	private static final String hexDumpProperty = "com.milavik.awd.util.StringHelpers.ASCIILen";
	/**
	 * Read once at class load; a missing, blank or non-numeric property gives 50 bytes per dump
	 * row.
	 */
	private static final int asciiLen = intValue(System.getProperty(hexDumpProperty), 50);
		
	public static String dump(byte[] arr) { return dump(arr, asciiLen); }
	/**
	 * The parameter shadows the field, so this form uses the caller's width. Each row is the
	 * printable form of asciiLen bytes, then sep, then their hex pairs.
	 */
	public static String dump(byte[] arr, int asciiLen) { 
		StringBuffer asciiBuf = new StringBuffer(arr.length*5);
		StringBuffer hexBuf = new StringBuffer(asciiLen*3);
		int idx=0, cnt=0, byteInt;
		String sep = "  |  ";
		for (idx=0; idx<arr.length; idx++) { 
			byteInt = arr[idx];
			// Signed bytes are shifted into 0-255 first, e.g. -1 becomes 255 and prints "ff".
			if (byteInt < 0) byteInt += 256;
			hexBuf.append(StringHelpers.zeroPad(Integer.toHexString(byteInt), 2)).append(" ");
			// Only codes from space through 'z' print as themselves; everything else, including
			// '{' to '~', shows as '.'.
			if (byteInt >= ' ' && byteInt <= 'z') asciiBuf.append((char)byteInt);
			else asciiBuf.append(".");
			// At a full row the hex part is appended after the characters and reset; asciiBuf
			// keeps growing and holds the whole output.
			if (++cnt==asciiLen)
			{
				// Emit both "Bufs"
				asciiBuf.append(sep).append(hexBuf).append("\n");
				hexBuf.setLength(0);
				cnt=0;
			} 
		} 
		// Do not forget the left-overs.
		if (cnt>0)
		{
			// Pad out with spaces if necessary.
			while (cnt++ < asciiLen)  asciiBuf.append(" ");
			// The short last row was space-padded to asciiLen so its sep lines up; e.g. width 4
			// with bytes 0x41 0x0A gives "A.  " then "  |  41 0a ".
			asciiBuf.append(sep).append(hexBuf).append("\n");
		}
		return asciiBuf.toString();
	}	
}
