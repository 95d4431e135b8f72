/*
 * Reads page-box measurements from the first page of a PDF with PDFBox and returns them in points.
 * Every method loads the file, reads one box from page 0, prints any IOException and closes the
 * document in a finally block. On a load failure the float readers return 0 and getTrimBox returns
 * null. getCroppedSize and the no-argument getBleedValueInPoints read the static path stored by
 * getInstance, while the other methods take the path as an argument. getInstance keeps a single
 * instance whose construction measures the document once and does not keep the result.
 */
package ie.rennotec.pyxisimposition;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

public class PyxisMediaBoxes implements SharedVariables{
	private static PyxisMediaBoxes unique;
	/**
	 * Overwritten on every getInstance call, so the static readers below use the path from the
	 * latest call even though the instance itself is reused.
	 */
	private static String pathToSourcePDF;
/**
 * Simple constructor 
 */
	private PyxisMediaBoxes(JFrame callingFrame, String pathToSourcePDF){
		PyxisMediaBoxes.pathToSourcePDF = pathToSourcePDF;
		// The returned width is not kept, and a read failure here is only printed, so construction
		// still completes.
		getCroppedSize();
	}
	public static PyxisMediaBoxes getInstance (JFrame callingFrame, String pathToSourcePDF){
		// Set before the null check so that a later call with a different path retargets the
		// static readers without building a new instance.
		PyxisMediaBoxes.pathToSourcePDF = pathToSourcePDF;
		if (unique == null){
			unique = new PyxisMediaBoxes(callingFrame, pathToSourcePDF);
		}
		return unique;
	}
/**
 * Gets the trim dimension of the source document - using the trimbox, or the cropbox if there is no trimbox. returns a float value
 * @return float : trim value OR 0 if an error
 */
	public static float getCroppedSize() {
		PDDocument doc = null;
		float w = 0;
		try {
			doc = PDDocument.load(new File(pathToSourcePDF));
			PDPage page = doc.getDocumentCatalog().getPages().get(0);
			// The crop box width is read first as a fallback and is replaced by the trim box width
			// when getTrimBox returns non-null; a 612-point crop box with a 595-point trim box
			// returns 595.
			PDRectangle pageRect = page.getCropBox();
			w = pageRect.getWidth();
			pageRect = page.getTrimBox();
			if (pageRect != null) {w = pageRect.getWidth();}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (doc != null) {
				try {
					doc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Remains 0 when the file cannot be loaded.
		return w;
	}
	/**
	 * Returns the crop box width of page 0 of the given file, ignoring any trim box, or 0 when
	 * loading fails.
	 */
	public static float getTotalPageWidth(String source) {
		PDDocument doc = null;
		float w = 0;
		try {
			doc = PDDocument.load(new File(source));
			PDPage page = doc.getDocumentCatalog().getPages().get(0);
			PDRectangle pageRect = page.getCropBox();
			w = pageRect.getWidth();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (doc != null) {
				try {
					doc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return w;
	}
	public static float getLeftSideCropSetting(String source) {
		PDDocument doc = null;
		float lca = 0;
		try {
			doc = PDDocument.load(new File(source));
			PDPage page = doc.getDocumentCatalog().getPages().get(0);
			PDRectangle pageRect = page.getCropBox();
			// Gives the crop box's left edge relative to the page origin, so a crop starting at x
			// = 9 returns 9. A failed load also returns 0, which looks the same as a crop at the
			// origin.
			lca = pageRect.getLowerLeftX();
			} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (doc != null) {
				try {
					doc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lca;
	}
	/**
	 * Gets the bleed on one side of the source document - half the difference between the mediabox and trimbox widths.
	 */
	public static float getBleedValueInPoints() {
		PDDocument doc = null;
		float mW = 0;
		float w, totalBleedValue, bleed = 0;
		try {
			doc = PDDocument.load(new File(pathToSourcePDF));
			PDPage page = doc.getDocumentCatalog().getPages().get(0);
			PDRectangle pageRect = page.getMediaBox();
			mW = pageRect.getWidth();
			pageRect = page.getTrimBox();
			w = pageRect.getWidth();
			// Bleed is taken as equal on both sides: a 612-point media box around a 594-point trim
			// box gives 18 in total and 9 per side, and a trim box wider than the media box gives
			// a negative value.
			totalBleedValue = mW - w;
			bleed = totalBleedValue/2;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (doc != null) {
				try {
					doc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bleed;
	}
	/**
	 * Same half-difference calculation as the no-argument version, but on the given file rather
	 * than the stored path.
	 */
	public static float getBleedValueInPoints(String source) {
		PDDocument doc = null;
		float mW = 0;
		float w, totalBleedValue, bleed = 0;
		try {
			doc = PDDocument.load(new File(source));
			PDPage page = doc.getDocumentCatalog().getPages().get(0);
			PDRectangle pageRect = page.getMediaBox();
			mW = pageRect.getWidth();
			pageRect = page.getTrimBox();
			w = pageRect.getWidth();
			totalBleedValue = mW - w;
			bleed = totalBleedValue/2;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (doc != null) {
				try {
					doc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bleed;
	}
	/**
	 * Returns page 0's trim box, or its crop box when getTrimBox returns null, and null when the
	 * document cannot be loaded.
	 */
	public static PDRectangle getTrimBox(String path) {
		PDRectangle pageRect = null;
		PDDocument doc = null;
		try {
			doc = PDDocument.load(new File(path));
			if (doc == null) { return null;} 
			PDPage page = doc.getPages().get(0);
			pageRect = (page.getTrimBox()!=null)?page.getTrimBox():page.getCropBox();
		} catch (InvalidPasswordException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (doc != null){
				try {
					doc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pageRect;
	}
}
