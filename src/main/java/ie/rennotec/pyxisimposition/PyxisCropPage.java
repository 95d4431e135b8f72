package ie.rennotec.pyxisimposition;

import ie.Pyxis.DisplayMessages.Message;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Static state (creep array, maximum creep and gutter settings) is shared by all callers.
 * resetVariables clears all of it except the gutter shift flag.
 */
public class PyxisCropPage implements SharedVariables {
	
	Message msg = new Message();
	private static float[] creepArray;
	
	private static float maximumCreep;
	private static float gutterAdjust;
	private static boolean positveGutterShift = false;

	
	public PyxisCropPage() {
	}
	
	public static void resetVariables() {
		creepArray = null;
		maximumCreep = 0.0f;
		gutterAdjust = 0.0f;
	}
	
	/**
	 * Trims bleed from one side of each of the first pageCount pages, allowing for creep. Saves
	 * the result as cropped.pdf in the working directory, replacing any earlier file, and returns
	 * the bleed in points, or 0 when the document cannot be loaded.
	 */
	public static float cropThisPage(String pathToDoc, int pageCount, float paperGSM, float gutter) {
		
		// lose the bleed from the outer edge
		// check for creep & if required adjust
		// adjust for gutter either + or -
		
		float[] creep = calculateCreepValues(pageCount, paperGSM);
		PDDocument pdDoc = null;
		try {
			pdDoc = PDDocument.load(new File(pathToDoc));
		} catch (IOException e1) {
			e1.printStackTrace();
			// A document that cannot be loaded is not cropped.
			return 0f;
		}
		
		// get stored bleed values
		PyxisMediaBoxes.getInstance(null, pathToDoc);
		float bleed = 0f;
		bleed = PyxisMediaBoxes.getBleedValueInPoints();
		
		float gutterAdjust = 0;
		float defaultGutter = bleed*2;
		
		// gutter arrives in millimetres and is compared in points against twice the bleed. When
		// the two are equal, the stored shift flag keeps its previous value.
		gutter = getPointsFromMM(gutter);
		boolean positiveGutter = false;
		
		if(defaultGutter > gutter){
			setPositveGutterShift(false);
		} else if (defaultGutter < gutter){
			positiveGutter = true;
			setPositveGutterShift(true);
			// each row's head moves by half of what the gutter adds to the default
			gutterAdjust = (gutter - defaultGutter) / 2;
		} 
		
		setGutterAdjust(gutterAdjust);
		
		for(int i = 0; i < pageCount; i++) {
			PDPage templatepage = pdDoc.getDocumentCatalog().getPages().get(i);
			PDRectangle originalCropBox = templatepage.getCropBox();
			
			float urx = 0;
			float llx = 0;
			float ury = 0;
			urx = originalCropBox.getUpperRightX();
			llx = originalCropBox.getLowerLeftX();
			ury = originalCropBox.getUpperRightY();

			float creepOnThisPage = creep[i];
			p("");
			PDRectangle cropped = originalCropBox;
			if (positiveGutter) {
				cropped.setUpperRightY(ury + gutterAdjust);
			} else {
				cropped.setUpperRightY(ury - gutterAdjust);
			}
			// lose the bleed on the outer edge and allow for the creep
			if(i % 2 != 0){
				p("Creep on this page " + creepOnThisPage + " -  page " + i);
				p("urx + bleed + creepOnThisPage " + (urx - bleed));
				cropped.setUpperRightX(urx - bleed + creepOnThisPage);
			} else {
				p("Creep on this page (odd ?) " + creepOnThisPage + " -  page " + i);
				p("urx + bleed + creepOnThisPage " + (urx - bleed));
				cropped.setLowerLeftX(llx + bleed - creepOnThisPage);
				p("llx - bleed - creepOnThisPage " + (llx + (bleed - creepOnThisPage)));
			}
			// set crop box
			
			templatepage.setCropBox(cropped);
		}
		
		// save File
		PDDocumentInformation docInfo = new PDDocumentInformation();
		docInfo.setProducer(FILE_CREATOR);
		pdDoc.setDocumentInformation( docInfo );
		try {
			pdDoc.save(FULL_PATH_TO_WORKING_DIRECTORY + "cropped" + ".pdf");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (pdDoc != null) {
					pdDoc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bleed;
	}
	
	/**
	 * Example: 3 mm is about 8.50 points.
	 */
	public static float getPointsFromMM(float mm) {
		// 25.4mm = 72 points
		return ((mm * 72)/25.4f);
	}
	
	public static float getMMfromPOINTS(float pt){
		return (pt * 25.4f)/72;
	}
	
	private static void p(String text){
	}
	
	/**
	 * Creep grows by half a sheet thickness per spread away from the centre, mirrored on both
	 * sides. With 8 pages at 100 gsm (0.1 mm, about 0.283 pt) the values are 0.425, 0.283, 0.142,
	 * 0, 0, 0.142, 0.283, 0.425. For an odd count the last entry stays 0, and a pageCount of 0
	 * throws when index 0 is read.
	 */
	private static float[] calculateCreepValues(int pageCount, float paperGsm) {
		
		float thickness = paperGsm / 1000f; // convert GSM to millimetres
		
		thickness = getPointsFromMM(thickness); // convert millimetres to points
		int totalSpreads = pageCount / 2;
		float[] pageCreepArray = new float[pageCount];
		
		for (int i = 0; i < totalSpreads; i++){
			float creepValue = i * (thickness/2);
			pageCreepArray[totalSpreads + i] = creepValue;
			pageCreepArray[(totalSpreads - 1) - i] = creepValue;
		}
		
		creepArray = pageCreepArray;
		// Index 0 always holds the largest value because creep grows toward the ends.
		maximumCreep = pageCreepArray[0];
		
		return pageCreepArray;
	}

	/**
	 * @return the fullSpineCreep
	 */
	public static float getFullSpineCreep() {
		// Twice the outermost page's creep, so 0.425 gives 0.85.
		return (maximumCreep*2);
	}

	/**
	 * @return the creepArray
	 */
	public static float[] getCreepArray() {
		return creepArray;
	}

	/**
	 * @param gutterAdjust the gutterAdjust to set
	 */
	public static void setGutterAdjust(float gutterAdjust) {
		PyxisCropPage.gutterAdjust = gutterAdjust;
	}

	/**
	 * @return the gutterAdjust
	 */
	public static float getGutterAdjust() {
		return gutterAdjust;
	}

	/**
	 * @param positveGutterShift the positveGutterShift to set
	 */
	public static void setPositveGutterShift(boolean positveGutterShift) {
		PyxisCropPage.positveGutterShift = positveGutterShift;
	}

	/**
	 * @return the positveGutterShift
	 */
	public static boolean isPositveGutterShift() {
		return positveGutterShift;
	}

}
