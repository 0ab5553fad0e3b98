/*
 * Reads document image files and either reports their type and page count or renders one page into
 * encoded image bytes, taking settings such as color use, compression and resolution from the
 * wrapped JAIImageConverter. getImageInfo and getImage both classify the file through
 * ProcessModca.findFormat. TIFF data is decoded with the JAI TIFF codec, while MODCA data is first
 * converted to TIFF bytes by ProcessModca. getImage then scales, rotates and redraws the page into
 * an RGB or gray buffer before encoding it as JPEG, TIFF or PNG.
 */
package com.milavik.awd.JobServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codecimpl.TIFFImageEncoder;

import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

public class JAIImageConverterImpl { 
	/**
	 * Only getImageInfo assigns this decoder; getImage declares a local of the same name, so the
	 * two methods share no decoder state.
	 */
	private ImageDecoder dec = null;
	private JAIImageConverter imageConverter = null;

	/**
	 * Accepts the configuration dataset but does nothing with it; every setting is read from
	 * imageConverter.
	 */
	public void	        init(wbDataset cfg){}

	public JAIImageConverterImpl(JAIImageConverter imageConverter) {
	   this.imageConverter = imageConverter;
	}

	/**
	 * Returns a map with "isText" and "pages" entries, and a "format" entry for TIFF, MODCA and
	 * text files; a non-text file of unknown type gets no "format" key.
	 */
	public Map getImageInfo(String imageFileName)  throws awdError  {  
	   Map retVal = new HashMap(5);  
		final int TYPE_TIF=3;
		final int TYPE_MODCA=1;	   
		int format=0;
		byte[] baHeader=null;
		SeekableStream s = null;

		try {
			 baHeader = FileHelpers.loadBinaryFile(imageFileName,6);
		  } catch (FileNotFoundException e) {
			 awdError err=new awdError(JAIImageConverter.FILENOTFOUND,imageFileName);
			 log.log(err,getName()+"::getImageInfo");
			 throw err;
		  } catch (IOException e) {
			 awdError err=new awdError(JAIImageConverter.IOEXCEPTION,imageFileName);
			 log.log(err,getName()+"::getImageInfo");
			 throw err; 
		  }
		
 		// Only the first six header bytes are read to classify the file; 3 ("II") and 2 ("MM") mean
 		// TIFF and 1 means MODCA, matching the constants above.
 		format=ProcessModca.findFormat(baHeader);

		// The whole file is decoded only to count its pages, and the stream is closed right after.
		// If decoding throws, the stream is not closed here.
		if (format==TYPE_TIF || format==2) {
            retVal.put("format", String.valueOf("TIFF")); 
            retVal.put("isText", new Boolean(false));  
 		    try {
			      byte[] bs = FileHelpers.loadBinaryFile(imageFileName);
				  s = new ByteArraySeekableStream(bs);
				  dec =ImageCodec.createImageDecoder("tiff",s, null);
                  retVal.put("pages", new Integer(dec.getNumPages()));
				  s.close();
				  s=null;
				  bs=null;
                } catch (IOException e) {
                 awdError err=new awdError(JAIImageConverter.IOEXCEPTION,imageFileName);
                 log.log(err,getName()+"::getImageInfo");
                 throw err;
                }catch (Throwable t){
                 log.log(t,getName()+"::getImageInfo");
                 throw awdError.internalError(311);	
				}
		  }else if (format==TYPE_MODCA) {
	         retVal.put("format", "MODCA");
		     retVal.put("isText", new Boolean(false));
		     retVal.put("pages", new Integer(ProcessModca.calculateModcaNumberOfPages(imageFileName)));
		  }else {
			// A file of no known type is treated as one page, and the ASCII percentage from the
			// converter decides whether it counts as binary or text.
			if (ProcessModca.isBinary(imageFileName,imageConverter.getAsciiPercent())){
				retVal.put("isText", new Boolean(false)); 
  		        retVal.put("pages", new Integer(1));		
			}else {
			    retVal.put("format", "text");
			    retVal.put("isText", new Boolean(true)); 
			    retVal.put("pages", new Integer(1));
			}
	      }

	   return retVal; 
	}

	/**
	 * Page is 1-based, scale is a factor applied to both axes, and rotate is in degrees; the
	 * returned bytes hold only that one page in the requested format.
	 */
	public byte[] getImage(String imageFileName, String format, double scale, int rotate, int page) throws IOException, awdError {
	   // The output format is checked before the file is touched, so an unsupported value fails
	   // without any file I/O.
	   if ( (!format.equalsIgnoreCase("JPEG")) && (!format.equalsIgnoreCase("PNG"))  && (!format.equalsIgnoreCase("TIFF")) ) { 
		  awdError err=new awdError(JAIImageConverter.INVALIDFORMATREQ,format);
		  log.log(err,getName()+"::getImage");
		throw err;
 	 }
	

	String location="JAIImageConverter::getImage";
    FileSeekableStream		stream		=	null; 
	SeekableStream	        s			=	null;
	    
	if (Core.trace.isOn(TraceFlag.DEBUG))
	   log.debug(getName()+"::getImage: "+imageFileName);

	String dir = getImageDir();

	long  lTimePreLoad = System.currentTimeMillis();
	long  lTimePostLoad;
    long  lTimePreScale;
    long  lTimePostScale;
    long  lTimePreRotate;
    long  lTimePostRotate;
    long  lTimePreCreateBuff;
    long  lTimePreCreateGfx;
    long  lTimePreDrawImage;
    long  lTimePostDrawImage;
	long  lTimePreRender;
	long  lTimePreEncode;
	long  lTimePostEncode;

	int   iOriginalWidth;
	int   iOriginalHeight;
	int   iNewWidth;
	int   iNewHeight;

    // Get input file into seekablestream
    ImageDecoder		dec 	    =	null;
	int                 imageFormat =   0;
	byte[]              baHeader    =   null;
	ByteArrayOutputStream	bos     =	null;

 	 try {
			 // The whole file is loaded here just to classify it by its header; the TIFF branch
			 // then reopens it as a file stream.
			 baHeader = (byte[]) FileHelpers.loadBinaryFile(imageFileName);
		  } catch (Exception e) {
			 awdError err=new awdError(JAIImageConverter.CONVFAILED,imageFileName);
			 log.log(err,getName());
			 throw err;
		  }

		imageFormat=ProcessModca.findFormat(baHeader);
		try {
		if (imageFormat==1){
			
			// The temporary name is the image dir, the separator, the current time in ms and the
			// input's base name; for example dir "/tmp", separator "/", time 1000 and input
			// "/in/a.mod" give "/tmp/1000a.mod".
			String strTempFileName=String.valueOf(dir+imageConverter.getFileSeparator()+String.valueOf(System.currentTimeMillis())+imageFileName.substring(imageFileName.lastIndexOf(imageConverter.getFileSeparator())+1));
			byte[] baModcaImage=null;
			baModcaImage=ProcessModca.convertFromModcaToTiff(imageFileName, page, strTempFileName);
			
					if (baModcaImage == null ) throw new awdError(JAIImageConverter.CONVFAILED);

					s = new ByteArraySeekableStream(baModcaImage);
					dec = ImageCodec.createImageDecoder("tiff", s, null);
					// The converted TIFF bytes are decoded from their first page, so the caller's
					// page number is reset to 1 before decodeAsRenderedImage(page - 1).
					page=1;
			
		} else if (imageFormat==3 || imageFormat==2) {
				stream = new FileSeekableStream(imageFileName);
				dec = ImageCodec.createImageDecoder("tiff", stream, null);
		} else {
		    awdError err=new awdError(JAIImageConverter.INVALIDFORMAT);
			log.log(err,getName()+"::getImage");
			throw err;
		} 
	    
		RenderedImage image	= null;
        
		try{
			// Page 0 or a page past the end reaches the decoder as an invalid index, and its
			// exception is wrapped in an awdError.
			image=dec.decodeAsRenderedImage(page - 1);
		}catch(IOException ioe){
		    throw new awdError(ioe,getName());
		}catch(Exception e){
		    throw  new awdError(e,getName());
		}

        lTimePostLoad=System.currentTimeMillis();
	 
		iNewWidth	= 0;
		iNewHeight	= 0;
		iOriginalWidth	=   image.getWidth();
		iOriginalHeight =   image.getHeight();
		//need a new image for scale
		lTimePreScale=System.currentTimeMillis();	
		// Equal x and y factors keep the aspect ratio, and the zero translation keeps the origin;
		// for example, scale 0.5 on a 1700x2200 page gives about 850x1100.
		if (scale != 1.0) {
			final ParameterBlock paramBlock	=	new ParameterBlock();
			paramBlock.addSource(image);
			paramBlock.add((float)scale);
			paramBlock.add((float)scale);
			paramBlock.add((float) 0.0);
			paramBlock.add((float) 0.0);
			image	=	(RenderedImage)JAI.create("scale",	paramBlock);
		}

		lTimePostScale = System.currentTimeMillis();
	 
		//need a new image for rotate
		lTimePreRotate=System.currentTimeMillis();	
			if (rotate != 0) {
				final ParameterBlock paramBlock	=	new ParameterBlock();
				paramBlock.addSource(image);
				paramBlock.add(0.0F);
				paramBlock.add(0.0F);
				// Degrees become radians around the point (0,0); for example, 90 gives 90/180*π ≈
				// 1.5708.
				paramBlock.add((float) ((float)rotate/180.0*Math.PI));	 
				image	=	(RenderedImage)JAI.create("rotate",	paramBlock);
			}
	 
		lTimePostRotate=System.currentTimeMillis();

		// The size is read after scaling and rotation, so the output buffer fits the transformed
		// image rather than the original one.
		iNewWidth	=   image.getWidth();
		iNewHeight	=   image.getHeight();

		lTimePreRender=System.currentTimeMillis();
			
			PlanarImage	pi	=	PlanarImage.wrapRenderedImage(image);
			 
			lTimePreCreateBuff=System.currentTimeMillis(); 
			 
			ColorConvertOp	grayConvert	=	null; 
			Graphics2D	g2Image			=	null;
	 
			image = null; lTimePreCreateGfx = 0; lTimePreDrawImage=0;
			BufferedImage	biImage; 

			// The output buffer is always 3-byte BGR at the new size, whichever color mode is
			// chosen below.
			biImage = new BufferedImage(iNewWidth, iNewHeight, BufferedImage.TYPE_3BYTE_BGR);
			try{
        		// When color is turned off, the page is converted through the gray color space
        		// into the BGR buffer; otherwise it is drawn unchanged at the origin.
        		if (!imageConverter.getUseColor()){
            			final ColorSpace	cs			=	ColorSpace.getInstance(ColorSpace.CS_GRAY);
						 
            			grayConvert	=	new ColorConvertOp(cs, null);
            			 
						lTimePreCreateGfx = System.currentTimeMillis(); 
            			// In the gray branch, both timestamps are taken one after the other, so
            			// the logged graphics creation time is near zero.
            			lTimePreDrawImage = System.currentTimeMillis(); 
            			grayConvert.filter(pi.getAsBufferedImage(), biImage);
        		}else{
					lTimePreCreateGfx = System.currentTimeMillis(); 
            	   
					g2Image			= biImage.createGraphics(); 
            	   
					lTimePreDrawImage = System.currentTimeMillis(); 

					g2Image.drawImage(pi.getAsBufferedImage(), null, 0, 0);
        		} 	
				
			}catch(Throwable t){
				log.log(t,location);
				throw awdError.internalError(311);
			}
            
		    pi				= null; 
		lTimePostDrawImage = System.currentTimeMillis(); 
		lTimePreEncode=System.currentTimeMillis();
		//
		//Now we encode the image using the requested output format
		bos	= new ByteArrayOutputStream();
       
	   if (format.equalsIgnoreCase("JPEG")){     
	      final JPEGImageEncoder			encoder	=	JPEGCodec.createJPEGEncoder(bos);
          final JPEGEncodeParam       			jep	= 	encoder.getDefaultJPEGEncodeParam(biImage);
                      jep.setDensityUnit(JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);

					// compression is a percentage, quality expects 0..1
					float floatCompressionQuality;
					// For example, a compression of 75 gives quality 0.75; zero gives quality 0.
					if  (imageConverter.getCompression()!=0) floatCompressionQuality = (float) ((float)imageConverter.getCompression()/(float)100);
					else floatCompressionQuality = (float) 0;

					jep.setQuality(floatCompressionQuality,false);
					// Densities are written in dots per inch and only when the resolution is not
					// negative, so a negative value keeps the encoder's default.
					if(imageConverter.getHorizontalResolution()>=0) jep.setXDensity(imageConverter.getHorizontalResolution());
					if(imageConverter.getVerticalResolution()>=0)   jep.setYDensity(imageConverter.getVerticalResolution());
          encoder.setJPEGEncodeParam(jep);
          encoder.encode(biImage);
 
			} else if (format.equalsIgnoreCase("TIFF")) {
			  TIFFEncodeParam			tep	=	new	TIFFEncodeParam();
			  // PackBits is used when TIFF compression is on; otherwise the pixels are written
			  // uncompressed.
			  if(imageConverter.getCompressTIFF()){
				  tep.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);
				 }
				 else tep.setCompression(TIFFEncodeParam.COMPRESSION_NONE);

			  TIFFImageEncoder		encoder	=	new TIFFImageEncoder(bos, tep);
	 
			  encoder.encode(biImage);
			} else if (format.equalsIgnoreCase("PNG")) { 
			   // The JAI "encode" operation writes the buffer into bos as PNG, the only format
			   // left after the check at the top.
			   JAI.create("encode", biImage, bos, format);
			} 

        lTimePostEncode=System.currentTimeMillis();
 			 biImage	= null;
		    	g2Image		= null;

		   // Timings are only written when debug tracing is on; each one is the gap between two of
		   // the timestamps taken during processing.
		   if (Core.trace.isOn(TraceFlag.DEBUG))
		   {
		   log.debug("Image Conversion Performance Measurements");
		   log.debug("Scale: "+scale+" Rotation: "+rotate+" Page: "+page);
		   log.debug("Orig Width: "+iOriginalWidth+" Height: "+iOriginalHeight);
		   log.debug("New Width: "+iNewWidth+" Height: "+iNewHeight);
			 log.debug("Compression Ratio: "+imageConverter.getCompression());

		   log.debug("Time (ms) to load TIFF Image: "+(lTimePostLoad-lTimePreLoad));
		   log.debug("Time (ms) to scale image:     "+(lTimePostScale-lTimePreScale));
		   log.debug("Time (ms) to rotate image:    "+(lTimePostRotate-lTimePreRotate));
				
					log.debug("Time (ms) to wrap render :    "+(lTimePreCreateBuff-lTimePreRender));
					log.debug("Time (ms) to create buffer:   "+(lTimePreCreateGfx-lTimePreCreateBuff));
					log.debug("Time (ms) to create graphics: "+(lTimePreDrawImage-lTimePreCreateGfx));
					log.debug("Time (ms) to draw image:      "+(lTimePostDrawImage-lTimePreDrawImage));
		   log.debug("Time (ms) to encode as "+format+":  "+(lTimePostEncode-lTimePreEncode));
    		log.debug("Total time spent in getImage: "+(lTimePostEncode-lTimePreLoad));
		   }
		
	} 
	catch (Exception e) { 
		// Exceptions caught here are wrapped in an awdError tagged with this method's name.
		throw new awdError(e,"JAIImageConverter::getImage"); 
	}finally{
	  // Both the byte-array stream used for MODCA and the file stream used for TIFF are closed
	  // here on success and on failure; an error while closing is logged and not thrown.
	  try{
		   if (s != null) { s.close();s=null; }
		   if (stream != null) { stream.close();stream=null; }
	  }catch (Throwable e){
 		    log.log(e, "JAIImageConverter::getImage");
	   }
	}
	return bos.toByteArray();
	}

	/**
	 * Returns the file's raw bytes with no decoding or format check.
	 */
	public byte[] getImage(String imageFileName) throws FileNotFoundException, IOException {
	   return FileHelpers.loadBinaryFile(imageFileName);
	}

	/**
	 * Both accessors below pass the call through to the wrapped converter, whose name also
	 * prefixes the log locations used above.
	 */
	public String getName() {
	   return imageConverter.getName();
	}

	public String getImageDir() {
	   return imageConverter.getImageDir();
	}

}
