/*
 * Builds imposed print sheets with PDFBox: it measures the source page size, places chosen source
 * pages as layers on a copy of a base sheet, merges finished sheets, and splits a PDF into one
 * file per page. The imposePages and imposePages2Up methods load base.pdf from the working
 * directory, import source pages as forms, and position them with transforms built from creep,
 * crop and gutter settings. They save each sheet and add its path to
 * PyxisImposition.pagePathsArray, which the merge methods can then join. State is shared through
 * static fields: the design page size is read once and guarded by designPageSizeSet, layer names
 * draw on layerCounter, and msg is assigned in the impose methods and reused by the other methods
 * for dialogs.
 */
package ie.rennotec.pyxisimposition;

import ie.Pyxis.DisplayMessages.Message;

import java.awt.Desktop;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

public class PDFGenerator implements SharedVariables {
	/**
	 * Single instance, created on the first call to getInstance and returned on every later call.
	 */
	private static PDFGenerator unique;
	
	/**
	 * Dialog helper; each impose method replaces it with a new instance, and the merge and size
	 * methods show their messages through whichever instance was set last.
	 */
	static Message msg;

	/**
	 * Size of the source page's crop box, in points; setDesignDocPageSizes falls back to 809.291 x
	 * 1048.82 when the size cannot be read.
	 */
	static float  designPageWidth = 0, designPageHeight=0;
	
	/**
	 * Once true, the impose methods reuse the stored size instead of reading the source again, so
	 * it must be set back to false before imposing a source with a different page size.
	 */
	public static boolean designPageSizeSet = false;
	
	static float gutter = 0;
	
	/**
	 * Replaced on every getInstance call, even when the instance already exists.
	 */
	static JFrame callingFrame;
	
	/**
	 * Appended to layer names so the layers on a sheet have different names; imposePages2Up resets
	 * it to 1, while imposePages keeps counting from wherever it stands.
	 */
	static int layerCounter = 0;
	
	private PDFGenerator(JFrame callingFrame) {
		PDFGenerator.callingFrame = callingFrame;
	}
		
    public static PDFGenerator getInstance(JFrame callingFrame) {
    	PDFGenerator.callingFrame = callingFrame;
        if (unique == null) {
            unique = new PDFGenerator(callingFrame);
        }
        return unique;
    }
	
	/**
	 * Writes a one-page blank PDF of the given size in points to path; IO errors are only printed,
	 * and the document is closed in every case.
	 */
	protected static void createPdfDocument(double width, double height,
			String path, String whichDoc) {
		PDDocument document = null;

		try {
			PDRectangle pdr;
			document = new PDDocument();

			pdr = new PDRectangle((float) width, (float) height);

			// These setters pin the corners at (0,0) and (width,height), the same corners the
			// constructor already gives.
			pdr.setUpperRightX((float) width);
			pdr.setUpperRightY((float) height);
			pdr.setLowerLeftY(0);
			pdr.setLowerLeftX(0);

			// Set the page
			PDPage page = new PDPage(pdr);
			// Crop and trim boxes equal the media box, so the whole page is visible and counts as
			// the finished size.
			page.setCropBox(pdr);
			page.setTrimBox(pdr);

			document.addPage(page);

			// Set document information
			PDDocumentInformation docInfo = new PDDocumentInformation();
			docInfo.setProducer(FILE_CREATOR); 
			document.setDocumentInformation(docInfo);

			document.save(path);

		} catch (IOException e) {		
			e.printStackTrace();
		} finally {
			if (document != null) {
				try {
					document.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Points are 1/72 inch, so for example 210 mm gives 72 * 210 / 25.4, about 595.28 pt.
	 */
	public static float  getPointsFromMM(float mm) {
		return 72F * mm/25.4F;		
	}
	/**
	 * Inverse of getPointsFromMM, for example 72 pt gives 25.4 mm; unlike the other helpers it
	 * needs an instance.
	 */
	public float getMMfromPOINTS(float pt){		
		return pt * 25.4F/72F;		
	}


	/**
	 * Four-up sheet: entries 0 and 1 go upright in the bottom row, entries 2 and 3 go rotated 180
	 * degrees in the row above, each shifted by its own creep.
	 */
	public static void imposePages(int []pagesOnPlate, String pathToSource, String pathAndFileToSAve, float cropValue){
		msg = new Message();
		// Local gutter of 0 pt; it shadows the static field and is used only in the vertical shift
		// of the rotated pages.
		float gutter = getPointsFromMM(0);
		PDDocument pageDoc = null;
		
		int pg;
        PDPage page;
        float width = 0, height = 0;
        PDDocument baseDoc = null;
        
        
        try{
    	        // Each sheet starts from a fresh load of base.pdf, and its first page receives all
    	        // the layers, so the file on disk must have at least one page.
    	        baseDoc = PDDocument.load(new File(FULL_PATH_TO_WORKING_DIRECTORY + "base.pdf")); //THE BASE IMPOSITION SHEET TO BE USED
    	        page = baseDoc.getDocumentCatalog().getPages().get(0);
    	        LayerUtility lu = new LayerUtility(baseDoc);
    	        AffineTransform transform               = null; 
    	        double                degrees180InRadians = Math.PI;
    	        pageDoc = PDDocument.load(new File(pathToSource));    	        
    	        
    	        float []creep = PyxisCropPage.getCreepArray();
    	        // The creep array is indexed by page number minus one, so pagesOnPlate needs at
    	        // least four entries, each from 1 to creep.length; otherwise the general catch
    	        // shows the error dialog and no sheet is recorded.
    	        float p1Creep = creep[pagesOnPlate[0]-1], p2Creep = creep[pagesOnPlate[1]-1], p3Creep = creep[pagesOnPlate[2]-1], p4Creep = creep[pagesOnPlate[3]-1];
    	        float spineCreep = PyxisCropPage.getFullSpineCreep();
    	        // Each page's shift is half the spine creep minus that page's creep; for example,
    	        // a spine creep of 2 and a page creep of 0.4 give 1 - 0.4 = 0.6.
    	        float creepPerSide = spineCreep/2;
    	        
    	        
    	        float xOffset = 0;
    	        // Only the first sheet reads the size; later sheets reuse it even when
    	        // pathToSource changes.
    	        if(!designPageSizeSet){
    	        	setDesignDocPageSizes(pathToSource); 
    	        	designPageSizeSet = true;
    	        }
    	            	        
    	        width = designPageWidth;
    	        height = designPageHeight;
    	        
    	        float gutterAdjust = PyxisCropPage.getGutterAdjust();
    	        boolean positiveGutterShift = PyxisCropPage.isPositveGutterShift();
    	        
    	        for(int i=0;i<pagesOnPlate.length;i++){
    	            pg = pagesOnPlate[i];
    	            pg--;
    	            
    	            transform = new AffineTransform();
    	            AffineTransform transformB = new AffineTransform();
    	            
    	            // Rotating about (w/2, h/2 + g) after translating by (tx, -h) maps form point
    	            // (x, y) to (w - x - tx, 2h + 2g - y), so the page lands upside down between y
    	            // = h + 2g and y = 2h + 2g, directly above the upright row.
    	            if(i==3){    	            	    	            	
    	            	    float leftSideCrop = PyxisMediaBoxes.getLeftSideCropSetting(pathToSource); 
    	                	xOffset=creepPerSide-p4Creep + leftSideCrop;
    	                	PDFormXObject form = lu.importPageAsForm(pageDoc, pg);
    	                	if(positiveGutterShift)
    	                		transform.rotate(degrees180InRadians, width/2, height/2 + gutterAdjust);
    	                	else
    	                		transform.rotate(degrees180InRadians, width/2, height/2 - gutterAdjust);
    	                	
    	                    // With every shift zero the page spans x from 0 to w; for example,
    	                    // crop 5, creep 1 and xOffset 0.5 give tx = 10 - 2 - 0.5 = 7.5, moving
    	                    // the page 7.5 to the left.
    	                    transform.translate((cropValue*2)-(p4Creep*2)-xOffset,-height-gutter);
    	                    lu.appendFormAsLayer(page, form, transform, "impo_layer " + layerCounter);
    	                    layerCounter++;
    	            }else if(i==2){
    	            	float leftSideCrop = PyxisMediaBoxes.getLeftSideCropSetting(pathToSource);
	                	xOffset=creepPerSide-p3Creep;
	                	PDFormXObject form = lu.importPageAsForm(pageDoc, pg);
	                	if(positiveGutterShift)
	                			transformB.rotate(degrees180InRadians, width/2, height/2 + gutterAdjust);
	                	else
	                			transformB.rotate(degrees180InRadians, width/2, height/2 - gutterAdjust);
	                			
	                	// The extra -width in tx moves this rotated page to the right column,
	                	// spanning x from w - tx' to 2w - tx', where tx' is the remaining terms.
	                	transformB.translate(-width+(cropValue*2)-(p3Creep*2)-xOffset-(leftSideCrop*2),-height-gutter);
	                	lu.appendFormAsLayer(page, form, transformB, "impo_layer " + layerCounter);
	                	layerCounter++;
	                }else if(i==1){	                	
	                	xOffset=creepPerSide-p2Creep;
	                	PDFormXObject form = lu.importPageAsForm(pageDoc, pg);
	                    // Bottom-left position: the upright page moves right only by its creep
	                    // offset.
	                    transform.setToTranslation(0+xOffset,0);
	                    lu.appendFormAsLayer(page, form, transform, "impo_layer " + layerCounter);
	                    layerCounter++;
	                }else if(i==0){
	                	float leftSideCrop = PyxisMediaBoxes.getLeftSideCropSetting(pathToSource);
	                	xOffset=creepPerSide-p1Creep ;  			
	                	
	                	PDFormXObject form = lu.importPageAsForm(pageDoc, pg);
	                    // Bottom-right position: for example, width 595, leftSideCrop 3 and
	                    // xOffset 0.6 put the page's left edge at x = 598.6.
	                    transform.setToTranslation(width+xOffset+leftSideCrop,0);
	                    lu.appendFormAsLayer(page, form, transform, "impo_layer" + layerCounter);
	                    layerCounter++;
	                }    	            	 
    	        }
    	        // A new information dictionary replaces the one from base.pdf, with only the
    	        // producer set.
    	        PDDocumentInformation docInfo = new PDDocumentInformation();
    	        docInfo.setProducer(FILE_CREATOR);
    	        baseDoc.setDocumentInformation(docInfo);         
    	        baseDoc.save(pathAndFileToSAve);         
 	        		    	        
    	        // The path is recorded only after the save succeeds, so failed sheets are left out
    	        // of the later merge.
    	        PyxisImposition.pagePathsArray.add(pathAndFileToSAve);
 
        }catch(Exception e){
        	msg.showErrorMessage("Error during main imposition loop. The most likely cause is insufficient memory (RAM). More information: " + e.getMessage(), "Imposition Loop Error");
            e.printStackTrace();        	
        }finally{
        	if(pageDoc != null){ 
        		try { pageDoc.close(); } catch (IOException e) { e.printStackTrace(); }
        	}        	
        	if(baseDoc != null){ 
        		try { baseDoc.close(); } catch (IOException e) { e.printStackTrace(); }
        	}
        }
	}
	
	/**
	 * Opens the file with the system's default application; when the file is missing, when the
	 * desktop is unsupported, or when an error occurs, nothing opens and any exception is only
	 * printed.
	 */
	private static void displayFile(String source){
		try {
	        File pdfFile = new File(source);
	        if (pdfFile.exists()) {	        	
	            if (Desktop.isDesktopSupported()) {	            	
	                Desktop.getDesktop().open(pdfFile);
	            }	        	
	        }
	     } catch (Exception ex) {
	         ex.printStackTrace();
	     }
	}
	
	/** Reads the crop box size of the first page of the source document; falls back to default sizes on error */
	private static void setDesignDocPageSizes(String pathToSource){		
		// Tells the finally block to store the fallback size after a caught exception.
		boolean pageSizeError = false;
		
		PDDocument doc = null;
		try {
			doc = PDDocument.load(new File(pathToSource));
			
			if(doc == null)
				msg.showWarningMessage("There is an error in a file being imposed. This page does not exist.", "PDF Error");
			
			 
			PDPageTree pTree = doc.getPages();
			// For a document with no pages the fallback size is stored and the method returns;
			// finally still closes the document.
			if(pTree.getCount() == 0 ){
				msg.showWarningMessage("There are no pages in this pdf doucment. Default page sizes are being used.", "Page Error (1227)");
				designPageWidth = 809.291f;
				designPageHeight = 1048.82f;
				return;	
			}  
	       
			PDPage page = doc.getPages().get(0);
			// The crop box is used rather than the media box, so a 595 x 842 crop box inside a
			// larger media box gives a design size of 595 x 842.
			PDRectangle rect = page.getCropBox();
			float width = rect.getWidth();
			float height = rect.getHeight();
			designPageWidth = width;
			designPageHeight = height;			
			
		}
		catch (Exception e) {
			msg.showWarningMessage("An error occured while calculating the required page size. " + e.getMessage(), "PDF Error");
			pageSizeError = true;
			e.printStackTrace();
		}finally{
			if(pageSizeError){
				designPageWidth = 809.291f;
				designPageHeight = 1048.82f;
			}		
			if(doc != null){
				try {	doc.close(); } catch (IOException e) { e.printStackTrace(); }		
			}			
		}
	}
	
	/**
	 * Keeps every page of the first file and appends only the first page of each later file, in
	 * list order.
	 */
	public static void createFinalImposedDoc1(String pathToSaveFinalDoc, ArrayList<String> pathsToPages){
        PDDocument finalDoc	= null;
        PDDocument		    pageDoc=null;
        // each page document stays open until the final document is saved, then all are closed
        ArrayList<PDDocument> pageDocs = new ArrayList<PDDocument>();
		
        try{
	       		// An empty list throws IndexOutOfBoundsException, which this catch does not
	       		// handle; finally still runs before it reaches the caller.
	       		finalDoc = PDDocument.load(new File(pathsToPages.get(0)));
		        for(int i=1;i<pathsToPages.size();i++){
			        pageDoc = PDDocument.load(new File(pathsToPages.get(i)));
			        pageDocs.add(pageDoc);
			        
			        PDPage page = pageDoc.getDocumentCatalog().getPages().get(0);
			        
			        finalDoc.addPage(page);	        
		        }
		        		        
		        PDDocumentInformation docInfo = new PDDocumentInformation(); 
		        docInfo.setProducer(FILE_CREATOR);
		        finalDoc.setDocumentInformation(docInfo);  	        	                
	 	        finalDoc.save(pathToSaveFinalDoc);	
		    	
        }catch (IOException e) {
        	msg.showErrorMessage("pdf error 1: " + e.getMessage(), "");
			e.printStackTrace();
		} finally{
			try {
				for(PDDocument doc : pageDocs)
					doc.close();        	
		        if(finalDoc != null)
		        	finalDoc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}        	
		}
	}
	
	/**
	 * Appends every page of each listed file, in list order, into one output file.
	 */
	public static void createFinalImposedDoc(String pathToSaveFinalDoc, ArrayList<String> pathsToPages){
		PDFMergerUtility mergePdf = new PDFMergerUtility();
		try {
			for(int i=0;i<pathsToPages.size();i++)
				mergePdf.addSource(pathsToPages.get(i));
					
			mergePdf.setDestinationFileName( pathToSaveFinalDoc);
			// Up to 100,000,000 bytes are held in main memory, and any beyond that go to temporary
			// files.
			mergePdf.mergeDocuments(MemoryUsageSetting.setupMixed(100000000));
	        
		} catch (IOException e) {			
			msg.showErrorMessage("pdf error 2: " + e.getMessage(), "");
			e.printStackTrace();
			// After a failed merge the method returns, so no file is opened.
			return;
		}
    	
		// This runs only after a merge that succeeded. Nothing opens if the file is missing or the
		// desktop is unsupported.
		displayFile(pathToSaveFinalDoc);
	}
	
	/**
	 * Returns the page count, or 0 if the source cannot be loaded or a page cannot be saved. Output
	 * files are numbered from 1, as pdf_1.pdf, pdf_2.pdf and so on.
	 */
	public static int dividePdfIntoSinglePages(String sourcePath){
		int noOfPages = 0;
	
		Splitter splitter = new Splitter();
		PDDocument doc = null;
		List<PDDocument> documentList = null;
		
		try {
			doc = PDDocument.load(new File(sourcePath));
			noOfPages = doc.getNumberOfPages();
			 
			 /** Splitter class to split the pages of a PDDocument */
		     
		     documentList = new ArrayList<PDDocument>();
		     // The default Splitter makes one document per page, so an 8-page source yields
		     // pdf_1.pdf to pdf_8.pdf.
		     documentList = splitter.split(doc);

		     // For each page, save in the directory in order of page number
		     for(int i=0;i<documentList.size();i++){
		    	
			     PDDocument doc1 = documentList.get(i);
		
				 doc1.save(FULL_PATH_TO_SPLIT_DIRECTORY + "pdf_" + (i+1) + ".pdf" );
			
				 if(doc1 !=null){
				    doc1.close();
				 }
		     }

		} catch (IOException e) {
			e.printStackTrace();
			// Files saved before the failure stay in the split directory.
			noOfPages = 0;
		}finally{
			if(doc !=null){
				try {
					// documentList is set to a list before splitting, so it is not null once doc
					// has loaded.
					for(PDDocument doc1 : documentList)
						doc1.close();
					doc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}    
		
		return noOfPages;
	}

	/**
	 * Same merge as createFinalImposedDoc, but a failure is only printed, with no dialog, and the
	 * result is not opened.
	 */
	public static void reArrangeDocument(String pathToSaveFinalDoc, ArrayList<String> pathsToPages){
		PDFMergerUtility mergePdf = new PDFMergerUtility();
		try {
			for(int i=0;i<pathsToPages.size();i++)
				mergePdf.addSource(pathsToPages.get(i));
					
			mergePdf.setDestinationFileName( pathToSaveFinalDoc);
			mergePdf.mergeDocuments(MemoryUsageSetting.setupMixed(100000000));
			

		} catch (IOException e) {			
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Two-up sheet: only entries 0 and 1 are used, both upright, with entry 1 on the left and
	 * entry 0 one page width to the right.
	 */
	public static void imposePages2Up(int []pagesOnPlate, String pathToSource, String pathAndFileToSAve, float cropValue){
		layerCounter = 1;
		msg = new Message();
		
		PDDocument pageDoc = null;
		
		int pg;
        PDPage page;
        AffineTransform transform = null;
        float width = 0;
        PDDocument baseDoc = null;
        
        try{
    	        baseDoc = PDDocument.load(new File(FULL_PATH_TO_WORKING_DIRECTORY + "base.pdf")); //THE BASE IMPOSITION SHEET TO BE USED
    	        page = baseDoc.getDocumentCatalog().getPages().get(0);
    	        LayerUtility lu = new LayerUtility(baseDoc);
    	    
    	        pageDoc = PDDocument.load(new File(pathToSource));    	        
    	        
    	        float []creep = PyxisCropPage.getCreepArray();
    	        // pagesOnPlate needs at least two entries, each from 1 to creep.length.
    	        float p1Creep = creep[pagesOnPlate[0]-1], p2Creep = creep[pagesOnPlate[1]-1];
    	        float spineCreep = PyxisCropPage.getFullSpineCreep();
    	        float creepPerSide = spineCreep/2;
    	        
    	        float xOffset = 0;
    	        if(!designPageSizeSet){
    	        	setDesignDocPageSizes(pathToSource); 
    	        	designPageSizeSet = true;
    	        }
    	        
    	        // Only the width is needed, because neither page is rotated.
    	        width = designPageWidth;
    	        
    	        for(int i=0;i<pagesOnPlate.length;i++){
    	            pg = pagesOnPlate[i]; // page numbers are 1-based, page indexes 0-based
    	            pg--;
    	          
    	            if(i==1){    	            	    	            
    	            	transform = new AffineTransform();
    	                xOffset=creepPerSide-p2Creep;
    	                
    	                PDFormXObject form = lu.importPageAsForm(pageDoc, pg);
    	                
    	                transform.setToTranslation(0+xOffset,0);
    	                
    	                lu.appendFormAsLayer(page, form, transform, "impo_layer " + layerCounter);
    	                layerCounter++;
    	            }else if(i==0){
    	            	transform = new AffineTransform();
    	                
    	            	float leftSideCrop = PyxisMediaBoxes.getLeftSideCropSetting(pathToSource);
    	                xOffset=(creepPerSide-p1Creep);  			
    	                PDFormXObject form = lu.importPageAsForm(pageDoc, pg);
    	                
    	                // For example, width 595, leftSideCrop 3 and xOffset 0.6 put the right
    	                // page's left edge at x = 598.6.
    	                transform.setToTranslation(width+leftSideCrop+xOffset,0);
    	                
    	                lu.appendFormAsLayer(page, form, transform, "impo_layer" + layerCounter);
    	                layerCounter++;
    	            }
    	        }
    	        PDDocumentInformation docInfo = new PDDocumentInformation(); 
    	        docInfo.setProducer(FILE_CREATOR);
    	        baseDoc.setDocumentInformation(docInfo);  	        	                
    	        baseDoc.save(pathAndFileToSAve);  	        
    	        
    	        PyxisImposition.pagePathsArray.add(pathAndFileToSAve);
    	
        }catch(Exception e){
        	msg.showErrorMessage("Error during main imposition loop. The most likely cause is insufficient memory (RAM). More information: " + e.getMessage(), "Imposition Loop Error");
            e.printStackTrace();        	
        }finally{
        	if(pageDoc != null){
        		try {
        			pageDoc.close();
        		} catch (IOException e) {
					
					e.printStackTrace();
				}
        	}
        	if(baseDoc != null){
        		try {
        			baseDoc.close();
        		} catch (IOException e) {
					
					e.printStackTrace();
				}
        	}
        }
	}
	
	/**
	 * Double-precision version of getMMfromPOINTS; for example 144 pt gives 50.8 mm. The float
	 * literals are widened, so the factor is the float nearest 25.4.
	 */
	public static double getMMFromPoints(double points){
		double conversionFactor = 25.4f;
		double pointsPerInch = 72.0f;
		
        return ((points * (conversionFactor)) / (pointsPerInch));
    }
	
}
