/*
 * Renders PDF pages to JPEG files and scales images to fit a Swing scroll pane. Static fields hold
 * the source PDF path, the page list and the working directory, and every method shares them. The
 * private constructors store the path and render straight away, so the first getInstance call
 * produces the thumbnail as a side effect, and later calls return the same instance without
 * rendering again. The rasterizePDf variants and getPagesInPDF use PDFBox, while processFiles and
 * createImage use the com.sun.pdfview renderer. getScaleValue works out a display scale and
 * remoteZoom applies one.
 */
package ie.rennotec.pyxisimposition;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.imageio.ImageIO;
import javax.swing.JScrollPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Thumbnailer {
	static String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Assigned only by the three-argument getInstance and used as a prefix by rasterizePDf(),
	 * which appends the file name directly, so the value must end with a separator.
	 */
	static String FULL_PATH_TO_WORKING_DIRECTORY ;
	/**
	 * Holds one-based page numbers; rasterizePDf() reads the first four entries.
	 */
	private static int[] pagesToRasterize;
	private static String pathToFile;
	private static String pathToThumbnail;
	static Thumbnailer unique;
	private Thumbnailer(String pathToFile){
		setPathToFile(pathToFile);
		rasterizePDf();
	}
	private Thumbnailer(String pathToFile, String thumbnailPath){
		setPathToFile(pathToFile);
		pathToThumbnail = thumbnailPath;
		rasterizePDf(pathToThumbnail);
	}
	private Thumbnailer(String pathToFile, int[] pages){
		setPathToFile(pathToFile);
		setPagesToRasterize(pages);
		rasterizePDf();
	}
	/**
	 * Only the first call renders, writing page 1 of the given file to thumbnailPath; later calls
	 * ignore both arguments.
	 */
	public static Thumbnailer getInstance(String pathToFile, String thumbnailPath){
		if (unique == null) {
			unique = new Thumbnailer(pathToFile, thumbnailPath);
		}
		return unique;
	}
	public static Thumbnailer getInstance(String pathToFile, String thumbnailPath, String workingDir){
		if (unique == null) {
			unique = new Thumbnailer(pathToFile, thumbnailPath);
		}
		// Stored on every call, after any construction; the two-path constructor does not read it.
		FULL_PATH_TO_WORKING_DIRECTORY = workingDir;
		return unique;
	}
	public static int getPagesInPDF(String path){
		PDDocument document = null;
		int count;
		try{
			document = PDDocument.load(new File(path));
			count = document.getNumberOfPages();
		} catch (IOException e){
			e.printStackTrace();
			// A file that cannot be loaded reports 0 pages.
			count = 0;
		}
		finally{
			if (document != null){
				try {
					document.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}
	/**
	 * Reads the source from the static pathToFile and writes to the parameter, which shadows the
	 * field of the same name.
	 */
	public static void rasterizePDf(String pathToThumbnail){
		PDDocument document = null;
		BufferedImage image = null;
		try {
			File file = new File(pathToFile);
			document = PDDocument.load(file);
			PDFRenderer renderer = new PDFRenderer(document);
			// Rendering page index 0 at 72 DPI maps one PDF point to one pixel, so a 595 x 842
			// point page becomes a 595 x 842 pixel JPEG.
			image = renderer.renderImageWithDPI(0, 72);
			ImageIO.write(image, "jpg", new File(pathToThumbnail));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (image!=null){image.flush();}
			if (document !=null){
				try {
					document.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Same rendering as above, but both paths are passed in, so it does not depend on the static
	 * state.
	 */
	public static void rasterizePDf(String pdfPath, String pathToThumbnail){
		PDDocument document = null;
		BufferedImage image = null;
		try {
			File file = new File(pdfPath);
			document = PDDocument.load(file);
			PDFRenderer renderer = new PDFRenderer(document);
			image = renderer.renderImageWithDPI(0, 72);
			ImageIO.write(image, "jpg", new File(pathToThumbnail));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (image!=null){image.flush();}
			if (document !=null){
				try {
					document.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static void rasterizePDf(){
		PDDocument document = null;
		BufferedImage image = null;
		int pn = 0;
		try {
			File file = new File(pathToFile);
			document = PDDocument.load(file);
			PDFRenderer renderer = new PDFRenderer(document);
			// Requires at least four entries in pagesToRasterize, since fewer throw
			// ArrayIndexOutOfBoundsException, which is not caught here. Each one-based number is
			// reduced by one for PDFBox's zero-based index, so {1, 2, 7, 8} writes page_1, page_2,
			// page_7 and page_8 at 50 DPI.
			for (int i = 0; i< 4 ; i++){
			   pn = getPagesToRasterize()[i];
			   image = renderer.renderImageWithDPI(pn-1, 50);
				ImageIO.write(image, "jpg", new File(FULL_PATH_TO_WORKING_DIRECTORY+"page_"+pn+".jpg"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (image!=null){image.flush();}
			if (document !=null){
				try {
					document.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Renders every page of the pdf to a jpg in the same directory - order is the default i.e. 1 thru whatever.
	 * @throws IOException
	 */
	public static void processFiles() throws IOException {
        File pdfFile = new File(getPathToFile());
        // The images are written next to the PDF, in its parent directory.
        String directory = pdfFile.getParent();
        RandomAccessFile raf = new RandomAccessFile(pdfFile, "r");
        FileChannel channel = raf.getChannel();
        ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        // the mapping stays valid once the file is closed
        raf.close();
        PDFFile pdf = new PDFFile(buf);
        // pdfview numbers pages from 1, so the count plus one is the exclusive loop bound: a
        // 3-page file gives i = 1, 2, 3 and writes PICTURE_1.jpg to PICTURE_3.jpg.
        int pages = pdf.getNumPages()+1;
        //extract images
        for (int i=1; i<pages; i++) {
            PDFPage page = pdf.getPage(i);
            //create image
            createImage(page, directory +FILE_SEPARATOR+"PICTURE_"+i+".jpg");
        }
    }
    public static void createImage(PDFPage page, String destination) throws IOException {
        // The bounding box size is truncated to whole pixels, so 595.28 x 841.89 becomes 595 x
        // 841.
        Rectangle rect = new Rectangle(0, 0, (int) page.getBBox().getWidth(), (int) page
                .getBBox().getHeight());
        //generate the image
        BufferedImage bufferedImage = new BufferedImage(rect.width, rect.height,
                BufferedImage.TYPE_INT_RGB);
        Image image = page.getImage(rect.width, rect.height, //width & height
                rect, // clip rect
                null, // null for the ImageObserver
                true, // fill background with white
                true // block until drawing is done
                );
        Graphics2D bufImageGraphics = bufferedImage.createGraphics();
        // The rendered page is copied onto an RGB buffer, which has no alpha channel, before the
        // JPEG is written.
        bufImageGraphics.drawImage(image, 0, 0, null);
        //save the image
        ImageIO.write(bufferedImage, "JPG", new File(destination));
    }
	public static void setPathToFile(String path){
		pathToFile = path;
	}
	public static String getPathToFile(){
		return pathToFile;
	}
	/**
	 * The array is stored by reference, so later changes by the caller affect the next rendering.
	 */
	public static void setPagesToRasterize(int[] pages){
		pagesToRasterize = pages;
	}
	public static int[] getPagesToRasterize (){
		return pagesToRasterize;
	}
	/**
	 * Pass in the path to the pdf and the JScrollPane to fit the pdf to. Gets the scale value required to fit the pdf into the JScrollPane.
	 */
	public static float getScaleValue(String pathToPDF, JScrollPane mustFit){
		PDDocument doc = null;
		try {
			doc = PDDocument.load(new File(pathToPDF));
		} catch (IOException e) {
			e.printStackTrace();
			// a document that cannot be loaded is not scaled
			return 1;
		}
		PDPage page = doc.getPage(0);
		PDRectangle originalRect = page.getCropBox();
		float w = originalRect.getWidth(), h = originalRect.getHeight();
		// Keeps 20 pixels of the visible area free in each dimension.
		float destW = (float) mustFit.getVisibleRect().getWidth()-20;
		float destH = (float) (mustFit.getVisibleRect().getHeight()-20);
		float scaleW= destW/w, scaleH= destH/h, scale;
		// Closed before the scale is chosen, since only the box dimensions are needed once they
		// are read.
		if (doc != null){try {doc.close();} catch (IOException e) {e.printStackTrace();	}}
		// The smaller ratio makes both dimensions fit: a 595 x 842 crop box in an 800 x 600 view
		// gives 780/595 = 1.31 and 580/842 = 0.69, so 0.69 is returned.
		scale = (scaleW<scaleH)?scaleW:scaleH;
		return scale;
	}
	/**
	 * Reads the image at the given path and scales it by 90% of the given scale value.
	 * Returns the image as a BufferedImage.
	 * @throws IOException
	 */
	public static BufferedImage remoteZoom(String originalImagePath, float scaleValue) throws IOException{
		// A scale of 0.5 becomes 0.45, so a 1000 x 800 image comes back as 450 x 360.
		scaleValue = scaleValue*0.9f;
		// ImageIO.read returns null for a format it cannot read, and the call to getWidth then
		// fails.
		BufferedImage originalImage = ImageIO.read(new File(originalImagePath));
		float scaledWidth = originalImage.getWidth();
		float scaledHeight = originalImage.getHeight();
		scaledWidth *= scaleValue;
		scaledHeight *= scaleValue;
		boolean preserveAlpha = true;
		// preserveAlpha is always true, so the result is always ARGB.
		int imageType = preserveAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;    	
	    // Sizes are truncated to int, so a dimension under one pixel becomes 0, which the
	    // BufferedImage constructor rejects with IllegalArgumentException.
	    BufferedImage scaledBI = new BufferedImage((int) scaledWidth,(int) scaledHeight, imageType);
	    Graphics2D g = scaledBI.createGraphics();
	    if (preserveAlpha) {
	      // Src copies source pixels, alpha included, rather than blending them over the empty
	      // buffer.
	      g.setComposite(AlphaComposite.Src);
	    }
	    g.drawImage(originalImage, 0, 0, (int) scaledWidth, (int) scaledHeight, null);
	    g.dispose();
	    return scaledBI;
	    
	}
}
