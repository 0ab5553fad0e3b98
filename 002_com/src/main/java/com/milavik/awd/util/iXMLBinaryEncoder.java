package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * A subscribable binary message encoder interface for decoding binary to and
 * from a particular encoding.
 */
public interface iXMLBinaryEncoder
{
	/// xml tag attribute, used in ns.xml
	static final String tagEncoderName = "name";

	/**
	 * Allows this object to load it's configuration data using the specified
	 * wbDataset.
	 * @param  initData Contains the encoder configuration information.
	 * @throws awdError initData may be null
	 */
	void init( wbDataset initData ) throws awdError;

	/**
	 * Returns the encoder's configured name.
	 * @return  The configured encoder name.  This is the same as the xml name attribute.
	 */
	String getName();

	/**
	 * Decodes the encoded string into its binary form.  An example
	 * when this might actually do something is when the encoder must
	 * decode the xml string from a binary xml encoded packet payload.
	 * @param encodedString   The string to decode.
	 * @return byte[]  The decoded string in its binary form.
	 */
	byte[] decode( String encodedString );

	/**
	 * Decodes the encoded binary payload into its binary form.  An example
	 * when this might actually do something is when the encoder must
	 * decompress the incoming binary payload.
	 * @param encodedBinary   The binary payload to decode.
	 * @return byte[]  The decoded binary.
	 */
	byte[] decode( byte[] encodedBinary );

	/**
	 * Encodes a binary payload into a string for xml dispatching.
	 */
	String encode( byte [] payload );
}
