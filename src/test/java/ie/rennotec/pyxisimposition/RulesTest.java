/*
 * Checks the rules behind imposition without the window: PageSorter's page order per plate, the
 * creep and spine-bleed crop of PyxisCropPage, and TrimAndBleedMaker's test for a document lacking
 * bleed.
 */
package ie.rennotec.pyxisimposition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

public class RulesTest {

	@Test
	public void pageSorterOrdersFourUpAndTwoUpSections() {
		// Each string is one plate: page numbers, each followed by a comma. With 16 pages four-up,
		// the first plate pairs 1 with 16 and 4 with 13.
		assertArrayEquals(new String[] { "1,16,4,13,", "3,14,2,15,", "5,12,8,9,", "7,10,6,11," },
				new PageSorter(null, "", 16, 4).createSection(16, 1, 16));
		assertArrayEquals(new String[] { "1,8,", "7,2,", "3,6,", "5,4," },
				new PageSorter(null, "", 8, 2).create2UPSection(8, 1, 8));

		// one sorter keeps every section it built, in order
		PageSorter sorter = new PageSorter(null, "", 8, 4);
		List<String> built = new ArrayList<String>();
		built.addAll(Arrays.asList(sorter.createDigitalSection(8, 1, 8)));
		built.addAll(Arrays.asList(sorter.createSection(8, 1, 8)));
		built.addAll(Arrays.asList(sorter.orderPagesForBooklet(8)));
		built.addAll(Arrays.asList(sorter.create2UPSection(8, 1, 8)));
		built.addAll(Arrays.asList(sorter.createSectionNewspaper(8, 1, 8)));
		// getPlates returns the plates of all five calls, in the order the calls were made, not
		// only those of the last call.
		assertEquals(built, Arrays.asList(sorter.getPlates()));
	}

	@Test
	public void creepGrowsByHalfASheetPerSpreadAndTheSpineBleedGoes() throws Exception {
		File pdf = Booklets.makePdf("book", 8, true);
		PyxisImposition.createDirectory(SharedVariables.FULL_PATH_TO_WORKING_DIRECTORY);

		// cropThisPage returns the bleed it found, 8.5 pt, and writes cropped.pdf into the working
		// directory, which must exist beforehand.
		assertEquals(Booklets.BLEED, PyxisCropPage.cropThisPage(pdf.getPath(), 8, 100, 0), 0.01);
		// Creep falls by about 0.142 pt a spread, from the outer pages 1 and 8 to zero at the
		// centre pages 4 and 5. The full spine creep of 0.85 is twice the outermost 0.425.
		assertArrayEquals(new float[] { 0.425f, 0.283f, 0.142f, 0, 0, 0.142f, 0.283f, 0.425f }, PyxisCropPage.getCreepArray(), 0.001f);
		assertEquals(0.85f, PyxisCropPage.getFullSpineCreep(), 0.001f);
		// page 1 loses its left (spine) bleed less its creep, page 2 its right
		PDDocument cropped = PDDocument.load(new File(SharedVariables.FULL_PATH_TO_WORKING_DIRECTORY + "cropped.pdf"));
		assertEquals(Booklets.BLEED - 0.425f, cropped.getPage(0).getCropBox().getLowerLeftX(), 0.001);
		assertEquals(Booklets.A5_WIDTH + Booklets.BLEED + 0.283f, cropped.getPage(1).getCropBox().getUpperRightX(), 0.001);
		cropped.close();

		// A file that does not exist gives 0 rather than an exception.
		assertEquals(0, PyxisCropPage.cropThisPage(new File(pdf.getParentFile(), "missing.pdf").getPath(), 8, 100, 0), 0);
	}

	@Test
	public void onlyADocumentWithoutBleedNeedsATrimBox() throws Exception {
		assertFalse(TrimAndBleedMaker.checkIfWeNeedToAddATrimBox(Booklets.makePdf("bleed", 4, true).getPath()));
		File plain = Booklets.makePdf("plain", 4, false);
		assertTrue(TrimAndBleedMaker.checkIfWeNeedToAddATrimBox(plain.getPath()));
		// the document is closed again: this process holds no descriptor on the file
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(plain.getCanonicalPath(), fd.getCanonicalPath());
		}
	}
}
