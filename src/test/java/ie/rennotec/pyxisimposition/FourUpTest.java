/*
 * Imposes bled A5 booklets four-up through the window's Impose job and reads the sheets back. The
 * tests cover Smart Impose giving the cover its own file, the gutter between head-to-head rows,
 * naming beside an uppercase .PDF source, and the warning for a page count that makes no booklet.
 * The window, its Impose job and its controls are static, so each test sets the controls it needs
 * before running the job.
 */
package ie.rennotec.pyxisimposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class FourUpTest {

	// a message box the job should not have opened would block it for good
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	/**
	 * Sets four-up, no marks and a vertical spine, then writes the gutter in mm to the spinner on
	 * the event thread. The job then runs on the test thread, so it returns only once the sheets
	 * are written.
	 */
	private static File impose(File pdf, final PyxisImposition window, final float gutterMM) throws Exception {
		Booklets.settings(window, "", true, false, false);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				window.getSpinner_1().setValue(gutterMM);
			}
		});
		PyxisImposition.imposeRunnable.run();
		return new File(pdf.getPath().replace(".pdf", "_Pages_Reordered_Magazine_Imposed.pdf"));
	}

	/** The gap between the bottom row's head bar and the top row's, down the middle of the left page. */
	private static int headGap(BufferedImage sheet) {
		// Scans one pixel column a quarter of the way across, top down. It passes the white above
		// the first bar and that bar, then counts white rows until the next bar; at 72 DPI each
		// row is one point.
		int x = sheet.getWidth() / 4, y = 0;
		while (Booklets.redIn(sheet, new Rectangle(x, y, 1, 1)) == null) {
			y++;
		}
		while (Booklets.redIn(sheet, new Rectangle(x, y, 1, 1)) != null) {
			y++;
		}
		int gapStart = y;
		while (Booklets.redIn(sheet, new Rectangle(x, y, 1, 1)) == null) {
			y++;
		}
		return y - gapStart;
	}

	@Test
	public void smartImposeGivesTheCoverItsOwnSheetsAndGutterSpacesTheHeads() throws Exception {
		File pdf = Booklets.makePdf("book", 12, true);
		PyxisImposition window = Booklets.open(pdf, "PDFPower");
		File sheets = impose(pdf, window, 20);

		File cover = new File(pdf.getPath().replace(".pdf", "_Pages_Reordered_Mag_Cover_Imposed.pdf"));
		assertEquals(2, Thumbnailer.getPagesInPDF(cover.getPath()));
		// Both cover sheets carry the same four pages, read top-left, top-right, bottom-left,
		// bottom-right; the inner pages 3 to 10 fill the other two sheets.
		for (int sheet = 0; sheet < 2; sheet++) {
			assertEquals("Page 11", Booklets.textAt(cover, sheet, 0, 2, 0, 2));
			assertEquals("Page 2", Booklets.textAt(cover, sheet, 1, 2, 0, 2));
			assertEquals("Page 12", Booklets.textAt(cover, sheet, 0, 2, 1, 2));
			assertEquals("Page 1", Booklets.textAt(cover, sheet, 1, 2, 1, 2));
		}
		assertEquals(2, Thumbnailer.getPagesInPDF(sheets.getPath()));
		String[][] pages = { { "Page 7", "Page 6", "Page 10", "Page 3" }, { "Page 9", "Page 4", "Page 8", "Page 5" } };
		for (int sheet = 0; sheet < 2; sheet++) {
			for (int cell = 0; cell < 4; cell++) {
				// cell % 2 picks the column and cell / 2 the row, so cells 0 to 3 run left to
				// right, top row first.
				assertEquals(pages[sheet][cell], Booklets.textAt(sheets, sheet, cell % 2, 2, cell / 2, 2));
			}
		}
		// Gutter 20 mm: the heads' trim edges stand 20 mm apart and the sheet grows to match
		assertEquals(1264.3, Booklets.mediaBox(sheets, 0).getHeight(), 0.1);
		assertEquals(20 * Booklets.MM, headGap(Booklets.render(sheets, 0)), 1.5);

		// Gutter 2 mm is less than the two bleeds: the heads meet at twice the bleed
		sheets = impose(pdf, window, 2);
		// With the gutter below 2 × 8.5 pt, the rows keep both bleeds between them: 1190.6 + 17.0
		// + 17.0 = 1224.6.
		assertEquals(1224.6, Booklets.mediaBox(sheets, 0).getHeight(), 0.1);
		assertEquals(2 * Booklets.BLEED, headGap(Booklets.render(sheets, 0)), 1.5);
	}

	@Test
	public void anUppercaseExtensionKeepsTheSourceAndImposesBesideIt() throws Exception {
		File pdf = Booklets.makePdf("book", 12, true);
		File upper = new File(pdf.getParentFile(), "BOOK.PDF");
		assertTrue(pdf.renameTo(upper));
		PyxisImposition window = Booklets.open(upper, "PDFPower");
		impose(upper, window, 10);
		assertEquals(12, Thumbnailer.getPagesInPDF(upper.getPath()));
		// The source keeps its 12 pages, while the reordered copy beside it holds 16.
		assertEquals(16, Thumbnailer.getPagesInPDF(new File(pdf.getParentFile(), "BOOK_Pages_Reordered.pdf").getPath()));

		// without Smart Impose and a range the sheets take the source's own name
		Booklets.settings(window, "", true, false, false);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				Booklets.button(PyxisImposition.frmPyxisImposition.getContentPane(), "Smart Impose").setSelected(false);
			}
		});
		PyxisImposition.imposeRunnable.run();
		assertEquals(12, Thumbnailer.getPagesInPDF(upper.getPath()));
		// Twelve pages four-up, with no reordered copy, make 3 sheets.
		assertEquals(3, Thumbnailer.getPagesInPDF(new File(pdf.getParentFile(), "BOOK_Magazine_Imposed.pdf").getPath()));
	}

	@Test
	public void aPageCountThatMakesNoBookletWarnsAndImposesNothing() throws Exception {
		File pdf = Booklets.makePdf("ten", 10, true);
		PyxisImposition window = Booklets.open(pdf, "PDFPower");
		Booklets.settings(window, "", true, false, false);
		// imposeAnswering runs the job in another thread, because the modal warning box would
		// block this one until it was answered.
		assertEquals("Please ensure you have enough pages to create a booklet!", Booklets.imposeAnswering("Page Range Error"));
		assertFalse(new File(pdf.getPath().replace(".pdf", "_Magazine_Imposed.pdf")).exists());
	}
}
