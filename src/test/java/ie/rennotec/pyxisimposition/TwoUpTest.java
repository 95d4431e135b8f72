/*
 * Drives two-up saddle-stitch imposition through the window and checks the written sheets. It
 * covers their count and size, which page lands in each half, where the trim boxes go, range
 * parsing and its errors, and naming beside an uppercase source. It also covers the 5 mm trim box
 * and marks added to a document without bleed, and the turned pages of a horizontal spine.
 */
package ie.rennotec.pyxisimposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class TwoUpTest {

	// a message box the job should not have opened would block it for good
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	private static File imposed(File pdf) {
		return new File(pdf.getPath().replace(".pdf", "_Magazine_Imposed.pdf"));
	}

	/**
	 * Opens the window and sets range, two-up, marks and spine on the event thread. It then runs
	 * the job to its end on the test thread before returning the expected output path.
	 */
	private static File impose(File pdf, String range, boolean marks, boolean horizontalSpine) throws Exception {
		PyxisImposition window = Booklets.open(pdf, "PDFPower");
		Booklets.settings(window, range, false, marks, horizontalSpine);
		PyxisImposition.imposeRunnable.run();
		return imposed(pdf);
	}

	@Test
	public void twoUpImposesSaddleStitchSheetsWithATrimBoxOnTheFirst() throws Exception {
		File sheets = impose(Booklets.makePdf("book", 8, true), "", false, false);

		assertEquals(4, Thumbnailer.getPagesInPDF(sheets.getPath()));
		// two pages less the fore-edge bleeds, plus 0.72 pt of creep a side at 170 gsm
		PDRectangle size = Booklets.mediaBox(sheets, 0);
		// Each page is 419.5 + 2 × 8.5 = 436.5 pt wide. Two make 873.1; less 17.0 of fore-edge
		// bleed that gives 856.1, and 2 × 0.72 of creep brings it to 857.5. The height is 595.3 +
		// 17.0 = 612.3.
		assertEquals(857.5, size.getWidth(), 0.1);
		assertEquals(612.3, size.getHeight(), 0.1);
		// Cells are halves of the sheet, so column 0 is the left page: sheet 1 holds the last and
		// first pages, sheet 2 the second and seventh.
		assertEquals("Page 8", Booklets.textAt(sheets, 0, 0, 2, 0, 1));
		assertEquals("Page 1", Booklets.textAt(sheets, 0, 1, 2, 0, 1));
		assertEquals("Page 2", Booklets.textAt(sheets, 1, 0, 2, 0, 1));
		assertEquals("Page 7", Booklets.textAt(sheets, 1, 1, 2, 0, 1));
		PDDocument doc = PDDocument.load(sheets);
		// Only the first sheet's trim box is offset by the bleed; the second sheet's box starts at
		// 0.
		assertEquals(Booklets.BLEED, doc.getPage(0).getTrimBox().getLowerLeftX(), 0.01);
		assertEquals(0, doc.getPage(1).getTrimBox().getLowerLeftX(), 0.01);
		doc.close();
	}

	@Test
	public void aPageRangeWithDuplicatesReordersThePages() throws Exception {
		File sheets = impose(Booklets.makePdf("book", 8, true), "1-4, 1-4", false, false);

		assertEquals(4, Thumbnailer.getPagesInPDF(sheets.getPath()));
		// the booklet is 1,2,3,4,1,2,3,4: sheet 1 holds its 8th and 1st, sheet 2 its 2nd and 7th
		assertEquals("Page 4", Booklets.textAt(sheets, 0, 0, 2, 0, 1));
		assertEquals("Page 1", Booklets.textAt(sheets, 0, 1, 2, 0, 1));
		assertEquals("Page 2", Booklets.textAt(sheets, 1, 0, 2, 0, 1));
		assertEquals("Page 3", Booklets.textAt(sheets, 1, 1, 2, 0, 1));
	}

	@Test
	public void aBadPageRangeWarnsAndImposesNothing() throws Exception {
		File pdf = Booklets.makePdf("book", 8, true);
		PyxisImposition window = Booklets.open(pdf, "PDFPower");

		Booklets.settings(window, "1-9", false, false, false);
		assertTrue(Booklets.imposeAnswering("Page Range Error").startsWith("Page Range Error. Please ensure"));
		// Ranges with words, letters or an open end fail parsing. 1-9 parses but runs past the 8
		// pages, hence two different messages under the same title.
		for (String notARange : new String[] { "one-8", "1,a", "2-" }) {
			Booklets.settings(window, notARange, false, false, false);
			assertTrue(Booklets.imposeAnswering("Page Range Error").startsWith("Error parsing selected range"));
		}

		// After every refused range, no sheets have been written and the Impose button is usable
		// again.
		assertFalse(imposed(pdf).exists());
		assertTrue(window.getBtnImpose().isEnabled());
	}

	@Test
	public void anUppercaseExtensionKeepsTheSourceAndImposesBesideIt() throws Exception {
		File pdf = Booklets.makePdf("book", 8, true);
		File upper = new File(pdf.getParentFile(), "BOOK.PDF");
		assertTrue(pdf.renameTo(upper));
		impose(upper, "", false, false);

		assertEquals(8, Thumbnailer.getPagesInPDF(upper.getPath()));
		assertEquals(4, Thumbnailer.getPagesInPDF(new File(pdf.getParentFile(), "BOOK_Magazine_Imposed.pdf").getPath()));
	}

	@Test
	public void withoutBleedARangeAddsA5mmTrimBoxAndMarksStandOffsetAway() throws Exception {
		File sheets = impose(Booklets.makePdf("plain", 8, false), "1-8", true, false);

		PDRectangle size = Booklets.mediaBox(sheets, 0);
		float bleed5 = 5 * Booklets.MM;
		// Without bleed the range adds 5 mm (14.2 pt) on each side of the trim, and the width also
		// takes about 1.45 pt of creep.
		assertEquals(Booklets.A5_HEIGHT + 2 * bleed5, size.getHeight(), 0.1);
		assertEquals(2 * Booklets.A5_WIDTH + 2 * bleed5 + 1.45, size.getWidth(), 0.1);
		PDDocument doc = PDDocument.load(sheets);
		assertEquals(bleed5, doc.getPage(0).getTrimBox().getLowerLeftY(), 0.01);
		doc.close();
		// the foot's marks run from 2.5 mm (the default Offset) below the trim box to the edge
		BufferedImage sheet = Booklets.render(sheets, 0);
		int foot = sheet.getHeight();
		// At 72 DPI, rows are points. The trim edge sits 14.2 pt above the foot, and the marks
		// start 7.1 pt below it. So rows within 6 of the foot are dark, while rows 8 to 13 above
		// it, inside the offset, stay clear.
		assertTrue(darkRows(sheet, foot - 6, foot));
		assertFalse(darkRows(sheet, foot - 13, foot - 8));
	}

	/**
	 * Returns true once any pixel in rows from to to - 1 has a blue channel below 128. The red
	 * head bar has blue below 80, so it counts too.
	 */
	private static boolean darkRows(BufferedImage image, int from, int to) {
		for (int y = from; y < to; y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if ((image.getRGB(x, y) & 0xff) < 128) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aHorizontalSpineTurnsThePagesWithTheirHeadsToTheFold() throws Exception {
		File sheets = impose(Booklets.makePdf("book", 8, true), "", false, true);

		assertEquals(4, Thumbnailer.getPagesInPDF(sheets.getPath()));
		PDRectangle size = Booklets.mediaBox(sheets, 0);
		// The turned pages are 612.3 pt wide and 436.5 high. Two side by side make 1224.6; less
		// 17.0 of fore-edge bleed and plus 1.44 of creep, that gives 1209.0.
		assertEquals(1209.0, size.getWidth(), 0.1);
		assertEquals(436.5, size.getHeight(), 0.1);
		// page 1's head bar stands just right of the fold, page 8's, turned the other way, just left
		BufferedImage sheet = Booklets.render(sheets, 0);
		int fold = sheet.getWidth() / 2;
		Rectangle front = Booklets.redIn(sheet, new Rectangle(fold, 0, fold, sheet.getHeight()));
		Rectangle back = Booklets.redIn(sheet, new Rectangle(0, 0, fold, sheet.getHeight()));
		assertNotNull(front);
		assertNotNull(back);
		// Each bar touches the fold within 2 px from its own side. Turned, it is 20 pt wide and as
		// tall as the A5 page is wide.
		assertEquals(fold, front.x, 2);
		assertEquals(fold, back.x + back.width, 2);
		assertEquals(Booklets.HEAD_BAR, front.width, 1.5);
		assertEquals(Booklets.HEAD_BAR, back.width, 1.5);
		assertEquals(Booklets.A5_WIDTH, front.height, 1.5);
		assertEquals(Booklets.A5_WIDTH, back.height, 1.5);
	}
}
