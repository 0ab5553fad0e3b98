/*
 * Keeps a registry of binary encoder definitions from configuration and builds encoders from them
 * on demand. init stores each "encoder" child under its Name in a static map and records the
 * default name, "base64" when none is set. getEncoder resolves a name, falling back to that
 * default when blank. It then loads the class named by the definition's "class" child, creates a
 * fresh instance per call and initialises it with the definition. All state is static, so every
 * instance shares it.
 */
package com.milavik.awd.util;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class XMLBinaryEncoderManager implements iLoadable {
	private static String name;
	private static String defaultEncoder = null;

	/**
	 * Static and never cleared, so definitions from repeated init calls accumulate, and a later
	 * one under the same name replaces the earlier.
	 */
	protected static Map encoderList = new HashMap();
	private static wbDataset encoder;
	
	public static final awdMessageFormat NOENCODER = new awdMessageFormat("NOENCODER", "No XMLBinary encoder specified, switching to {0}."); 
	public static final awdMessageFormat NODEFAULTENCODER = new awdMessageFormat("NODEFAULTENCODER", "No Default XMLBinary encoder was specified.");
	public static final awdMessageFormat BADENCODER = new awdMessageFormat("BADENCODER", "The XMLBinary encoder {0} is not defined.");

	public void init (wbDataset initData) throws awdError{
		name = stdFields.Name.get(initData);
		//default encoder
		defaultEncoder = initData.getChildText("defaultEncoder");
		if (StringHelpers.isBlank(defaultEncoder)) defaultEncoder = "base64";
		
		try{
			ArrayList Nodes =  ArrayListPool.newArrayList();
			initData.childrenByName("encoder",Nodes,false);
			ListIterator lItr = Nodes.listIterator();
			while (lItr.hasNext()){
				encoder = (wbDataset)lItr.next();
				String encName = stdFields.Name.get(encoder);
				encoderList.put(encName, encoder);
			}
			ArrayListPool.free(Nodes);
		}
		catch(Exception e){
			e.printStackTrace();
			throw new awdError(e, "ImageEncoderManager::init");
		}		
	}
	
	public static iXMLBinaryEncoder getEncoder(String encoderName) throws awdError{
		iXMLBinaryEncoder XMLBinaryEncoder;
		if (StringHelpers.isBlank(encoderName)){
			// Only reachable before any init, since init always leaves a non-blank default.
			if (StringHelpers.isBlank(defaultEncoder)) {
				if (Core.trace.isOn(TraceFlag.DEBUG)) log.log(NODEFAULTENCODER);
				throw new awdError(NODEFAULTENCODER);
			}
			encoderName = defaultEncoder;
			if (Core.trace.isOn(TraceFlag.DEBUG)) log.log(NOENCODER, defaultEncoder);
		}
		try{
			// Held in a local so each call initialises the definition it looked up.
			wbDataset encoder = (wbDataset) encoderList.get(encoderName);
			if (encoder == null){
				if (Core.trace.isOn(TraceFlag.DEBUG))log.log(BADENCODER, encoderName);
				throw new awdError(BADENCODER, encoderName);
			}
			String encClass = encoder.getChildText("class");
			Class encoderClass = Class.forName(encClass);
			// Needs a public no-argument constructor; any failure here, and the BADENCODER error
			// above, is caught below and rethrown wrapped.
			XMLBinaryEncoder = (iXMLBinaryEncoder) encoderClass.newInstance();
			XMLBinaryEncoder.init(encoder);
			return XMLBinaryEncoder;
		}	
		catch(Exception e){
			e.printStackTrace();
			throw new awdError(e, "XMLBinaryEncoderManager::getEncoder");
		}
	}

	public static boolean validEncoder(String encoderName){
		if (encoderList.containsKey(encoderName)) return true;
		return false;
	}
	
	public static String getDefaultEncoder(){
		return defaultEncoder;
	}
	
	public String getName(){
		return name;
	}
}
