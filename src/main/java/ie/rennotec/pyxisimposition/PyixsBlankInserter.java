/*
 * Creates PDF files made only of blank pages. One overload reads the page boxes from the first
 * page of an existing PDF, and the other takes the trim and crop rectangles from its caller. Both
 * stamp the producer as APP_NAME plus version and save the file. Input and output errors are
 * printed rather than thrown, so a caller cannot tell whether a file was written.
 */
package ie.rennotec.pyxisimposition;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class PyixsBlankInserter implements SharedVariables {
	
	/**
	 * Static, so it holds the frame from the most recent createPdfDocument call across all
	 * instances; the code here only stores it.
	 */
	static JFrame callingFrame;
	private int currentRecordLoopCount;
	private String infoMessage;
	
	
	public PyixsBlankInserter() {
	}

	public String getInfoMessage() {
		return infoMessage;
	}

	public void setInfoMessage(String infoMessage) {
		this.infoMessage = infoMessage;
	}

	/**
	 * @return the currentRecordLoopCount
	 */
	public int getCurrentRecordLoopCount() {
		return currentRecordLoopCount;
	}

	protected void setIncrementValue(int total){
	}

	/**
	 * @param currentRecordLoopCount the currentRecordLoopCount to set
	 */
	public void setCurrentRecordLoopCount(int currentRecordLoopCount) {
		this.currentRecordLoopCount = currentRecordLoopCount;
	}
	
	/**
	 * The original is opened only to read its first page's boxes and is closed before any pages
	 * are built; if it cannot be loaded, nothing is written.
	 */
	protected static void createPdfDocument(String pathToSaveBlankPageDoc, String pathToOriginal, int pagesNeeded, JFrame frame) {
		
		callingFrame = frame;
		PDDocument original = null;
		try {
			original = PDDocument.load( new File(pathToOriginal) );
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (original == null) {
			return;
		}
		
		
		// get the Crop Box, Trim Box and Media Box from original
		PDPage originalPage = original.getPage(0);
		// A missing media box falls back to the crop box, and the art, crop and trim boxes fall
		// back to the media box, so each new page gets all four boxes set.
		PDRectangle mediaRect = originalPage.getMediaBox() != null ? originalPage.getMediaBox() : originalPage.getCropBox();
		PDRectangle artRect = originalPage.getArtBox() != null ? originalPage.getArtBox() : mediaRect;
		PDRectangle cropRect = originalPage.getCropBox() != null ? originalPage.getCropBox() : mediaRect;
		PDRectangle trimRect = originalPage.getTrimBox() != null ? originalPage.getTrimBox() : mediaRect;
		
		PDPage page = null; // set initial empty page for later
		PDFont font = PDType1Font.HELVETICA_BOLD;
		PDPageContentStream contentStream = null;
		
		if(original != null) {
			try {
				original.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			PDDocument document = null;
			try {
				document = new PDDocument();
				for (int i = 0; i < pagesNeeded; i++) {
					page = new PDPage(mediaRect);
					page.setArtBox(artRect);
					page.setCropBox(cropRect);
					page.setTrimBox(trimRect);
					page.setMediaBox(mediaRect);
					document.addPage(page);
					// Each page gets its own content stream holding an empty text run, and that
					// stream is closed before the next page is created.
					contentStream = new PDPageContentStream(document, page);
					contentStream.beginText();
					contentStream.setFont(font, 12);
					contentStream.newLine();
					contentStream.showText("");
					contentStream.endText();
					contentStream.close();

				}
				page = null;
				
				// now finish up
				PDDocumentInformation docInfo = new PDDocumentInformation();
				docInfo.setProducer(APP_NAME + " " + version);
				document.setDocumentInformation( docInfo );
				// The name passed in is appended to the working directory path, so callers should
				// pass a file name rather than a full path.
				document.save(FULL_PATH_TO_WORKING_DIRECTORY + pathToSaveBlankPageDoc);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// closing the document also frees a content stream left open by an error
				try {
					document.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
	}
     
	/**
	 * Pages take their size from cropRect and their trim box from trimRect, and there is no source
	 * document to load.
	 */
	protected static void createPdfDocument(String pathToSaveBlankPageDoc, int pagesNeeded, JFrame frame, float bleed, PDRectangle trimRect, PDRectangle cropRect) {
		
		callingFrame = frame;
		
		PDPage page = null; // set initial empty page for later
		PDFont font = PDType1Font.HELVETICA_BOLD;
		PDPageContentStream contentStream = null;
			
		PDDocument document = null;
		try {
			document = new PDDocument();
			for (int i = 0; i < pagesNeeded; i++) {
				page = new PDPage(cropRect);
				page.setCropBox(cropRect);
				page.setTrimBox(trimRect);
				document.addPage(page);
				contentStream = new PDPageContentStream(document, page);
				contentStream.beginText();
				contentStream.setFont(font, 12);
				contentStream.newLine();
				contentStream.showText("");
				contentStream.endText();
				contentStream.close();
			}
			page = null;
			
			// now finish up
			PDDocumentInformation docInfo = new PDDocumentInformation();
			docInfo.setProducer(APP_NAME + " " + version);
			document.setDocumentInformation( docInfo );
			// Unlike the other overload, the path is used exactly as given, with no working
			// directory prefix.
			document.save(pathToSaveBlankPageDoc);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				document.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
     
    
    	
}
