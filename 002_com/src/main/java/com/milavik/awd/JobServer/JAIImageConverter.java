package com.milavik.awd.JobServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * Holds conversion settings. Each call builds a new JAIImageConverterImpl from this object, so
 * setting changes apply to later calls.
 */
public class JAIImageConverter implements iImageConverter, iLoadable {
	private String name = "ImageConverter";
	private String imageDir = "";
	private int compression = 75;
	private int verticalResolution = -1;
	private int horizontalResolution = -1;
	private int asciiPercent = 20;	
	private boolean compressTIFF = false;
	private boolean useColor = false;

	/**
	 * Used to cut the file name off the temporary-file path when deriving the default imageDir.
	 */
	private String fileSeparator = System.getProperty("file.separator");

	public static final awdMessageFormat CONVFAILED  
		= new awdMessageFormat("CONVFAILED", "Error occurred during image conversion module.");
	public static final awdMessageFormat INVALIDFORMAT 
		= new awdMessageFormat("INVALIDFORMAT", "The format of the source specified is not supported for conversion.");
	public static final awdMessageFormat INVALIDFORMATREQ 
		= new awdMessageFormat("INVALIDFORMATREQ", "{0} is not a valid conversion format.");
	public static final awdMessageFormat FILENOTFOUND 
		= new awdMessageFormat("FILENOTFOUND", "The file {0} was not found.");
	public static final awdMessageFormat IOEXCEPTION 
		= new awdMessageFormat("IOEXCEPTION", "I/O Error reading file {0}.");

	public Map getImageInfo(String imageFileName) throws awdError {
		JAIImageConverterImpl converter = new JAIImageConverterImpl(this);
		return converter.getImageInfo(imageFileName);
	}

	public byte[] getImage(String imageFileName, String format, double scale, int rotate, 
			int page) throws IOException, awdError {
		JAIImageConverterImpl converter = new JAIImageConverterImpl(this);
		return converter.getImage(imageFileName, format, scale, rotate, page);
	}

	public byte[] getImage(String imageFileName) throws FileNotFoundException, IOException {
		JAIImageConverterImpl converter = new JAIImageConverterImpl(this);
		return converter.getImage(imageFileName);
	}

	/**
	 * Use this to initialize the image conversion module.
	 * 
	 * <imageModule libraryClass="com.milavik.awd.JobServer.JAIImageConverter">
	 *	<compressionRatio>75</compressionRatio>
	 * 	<verticalResolution>192</verticalResolution>
	 * 	<horizontalResolution>144</horizontalResolution>
	 * 	<imageDir>\Temp</imageDir>
	 * 	<asciiPercent>20</asciiPercent>
	 * 	<compressTIFF>true</compressTIFF>
	 * 	<useColor>false</useColor>
	 * </imageModule>	
	 *
	 * @param initData	
	 * @throws awdError
	 */
	public void init(wbDataset initData) throws awdError {
		// A missing name keeps "ImageConverter".
		this.setName(initData.getChildText("name"));
		// A blank imageDir is replaced by the default temporary-file directory.
		this.setImageDir(initData.getChildText("imageDir"), true); //set the default if not set.
		log.debug("\timageDir set to " + this.getImageDir());
		this.setUseColor(StringHelpers.isTrue(initData.getChildText("useColor")));
		log.debug("\tUse color = " + getUseColor());
		// Missing or out-of-range values end up as 75.
		this.setCompression(StringHelpers.intValue(initData.getChildText("compressionRatio"), 75));
		log.debug("\tCompression ratio has been set to " +this.getCompression());
		// -1 when not configured. setResolution stores values without any range check.
		int vertRes = StringHelpers.intValue(initData.getChildText("verticalResolution"), -1);
		int horRes = StringHelpers.intValue(initData.getChildText("horizontalResolution"), -1);
		this.setResolution(vertRes, horRes);
		log.debug("\tVertical resolution: " + getVerticalResolution());
		log.debug("\tHorizontal resolution: " + getHorizontalResolution());
		// Missing or out-of-range values end up as 20.
		this.setAsciiPercent(StringHelpers.intValue(initData.getChildText("asciiPercent"), 20));
		log.debug("\tASCII percent has been set to " + getAsciiPercent());
		this.setCompressTIFF(StringHelpers.isTrue(initData.getChildText("compressTIFF"), true));
		log.debug("\tCompress TIFF = " + this.getCompressTIFF());
	}
	
	public String getName() {
		return this.name;
	}

	/**
	 * Set the name of the Image Module.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		if (name != null)
			this.name = name;
	}
	/**
	 * @return an int of the vertical resolution
	 */
	public int getVerticalResolution() {
		return this.verticalResolution;
	}
	
	/**
	 * @return an int of the horizontal resolution
	 */
	public int getHorizontalResolution() {
		return this.horizontalResolution;
	}
	
	/**
	 * Set the resolution of the output images.
	 * 
	 * @param verticalResolution
	 * @param horizontalResolution
	 */
	public void setResolution(int verticalResolution, int horizontalResolution) {
		this.verticalResolution = verticalResolution;
		this.horizontalResolution = horizontalResolution;
	}
	
	/**
	 * @return an int for the compression ratio.
	 */
	public int getCompression() {
		return this.compression;
	}
	
	/**
	 * Sets the compression ratio that is used when writing JPEG images.
	 * The range is 0-100. The higher the value, the less compressed 
	 * (and better quality) the image.
	 * 
	 * @param compression
	 */
	public void setCompression(int compression) {
		// Out-of-range values reset to 75 rather than clamping: 120 gives 75, not 100, and -5
		// gives 75.
		if (compression <= 100 && compression >= 0)
			this.compression = compression;
		else
			this.compression = 75;
	}
	
	/**
	 * @return a String for the file seperator character.
	 */
	public String getFileSeparator() {
		return this.fileSeparator;
	}
	
	/**
	 * Sets the directory separator used when reading/creating files.
	 * 
	 * @param separator
	 */
	public void setFileSeparator(String separator) {
		// Affects how setImageDir(dir, true) strips the file name. Set this before init for it to
		// apply there.
		this.fileSeparator = separator;
	}

	/**
	 * Indicates if the converted images should be color.
	 * 
	 * @param useColor
	 */
	public void setUseColor(boolean useColor) {
		this.useColor = useColor;
	}
	
	/**
	 * @return true if the converted images should be color. 
	 */
	public boolean getUseColor() {
		return this.useColor;
	}
	
	/**
	 * Returns the percentage of the image that should be scaled 
	 * when creating ASCII art - the value should be between 0-100. 
	 * 
	 * @return an <code>int</code> for the percentage of the image that 
	 * should be scaled in ASCII art.
	 */
	public int getAsciiPercent() {
		return this.asciiPercent;
	}
	
	/**
	 * Sets the percentage of the image that should be scaled 
	 * when creating ASCII art - the value should be between 0-100. 
	 * @param percent
	 */
	public void setAsciiPercent(int percent) {
		// Out-of-range values reset to 20 rather than clamping, so 150 gives 20.
		if (percent >= 0 && percent <= 100)
			this.asciiPercent = percent;
		else
			this.asciiPercent = 20;
	}
	
	/**
	 * @return an <code>boolean</code> for true if the outputted 
	 * TIFF file should be compressed. 
	 */
	public boolean getCompressTIFF() {
		return this.compressTIFF;
	}
	
	/**
	 * Indicates if the outputted TIFF file should be compressed.
	 * @param compress
	 */
	public void setCompressTIFF(boolean compress) {
		this.compressTIFF = compress;
	}

	/**
	 * @return a String for the directory used for utility files like
	 * temporary image file storage. Example: C:\Temp\
	 */
	public String getImageDir() {
		return this.imageDir;
	}
	
	/**
	 * Sets the directory to use when creating image files.
	 * 
	 * @param dir
	 */
	public void setImageDir(String dir) {
		// Passes false, so a blank dir is stored as is, with no temporary-directory lookup.
		this.setImageDir(dir, false);
	}
	
	/**
	 * Sets the directory to use when creating image files. If the
	 * value is blank and useDefault is set, then the default
	 * temporary-file directory will be used.
	 * 
	 * @param dir
	 */
	protected void setImageDir(String dir, boolean useDefault) {
		// Falls back only when the value is blank and useDefault is set.
		if (StringHelpers.isBlank(dir) && useDefault) {
			if (Core.trace.isOn(TraceFlag.DEBUG))
				log.debug("\tA imageDir was not specified, attempting to use default temporary-file directory.");
			//try to get the default temporary-file directory
			String temp = null;
			try {
				// Creates and deletes a temporary file only to learn the temporary-file directory.
				// If this fails, imageDir becomes null.
				temp = FileHelpers.createTempFile("NSI", ".nsi");
				FileHelpers.deleteFile(temp);
			}
			catch(IOException ioe) {
				log.debug("\tError getting default temporary-file directory.");
				log.debug(ioe);
			}
			// For "C:\Temp\NSI123.nsi" with separator "\", imageDir becomes "C:\Temp", without a
			// trailing separator.
			this.imageDir = temp;
			//get rid of the file name, leaving just the dir.
			if (this.imageDir != null)
				this.imageDir = this.imageDir.substring(0, this.imageDir.lastIndexOf(this.getFileSeparator()));
			
			temp = null;
		}
		else
			this.imageDir = dir;
	}
}
