/*
 * Checks Rotator on a two-page bled booklet. Page 1 is turned 90 degrees into a new file; its
 * boxes, /Rotate value and rendered head bar are then compared with page 2, which must stay as
 * made.
 */
package ie.rennotec.pdftoolbox;

import static org.junit.Assert.assertEquals;

import ie.rennotec.pyxisimposition.Booklets;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

public class RotatorTest {

	private static void assertBox(float x, float y, float width, float height, PDRectangle box) {
		assertEquals(x, box.getLowerLeftX(), 0.01);
		assertEquals(y, box.getLowerLeftY(), 0.01);
		assertEquals(width, box.getWidth(), 0.01);
		assertEquals(height, box.getHeight(), 0.01);
	}

	@Test
	public void aListedPageTurnsWithItsBoxesAndTheOthersStay() throws Exception {
		File pdf = Booklets.makePdf("book", 2, true);
		File turned = new File(pdf.getParentFile(), "turned.pdf");
		new Rotator().rotateDocument(new ArrayList<Integer>(Arrays.asList(1)), pdf.getPath(), turned.getPath(), 90);

		float b = Booklets.BLEED, w = Booklets.A5_WIDTH, h = Booklets.A5_HEIGHT;
		PDDocument doc = PDDocument.load(turned);
		// Turning (x, y) to (-y, x) and shifting right by the old height h + 2b puts the media box
		// back at the origin. The trim box (b, b, w, h) lands at x from b to b + h and y from b to
		// b + w, so it keeps its bleed offset.
		assertBox(0, 0, h + 2 * b, w + 2 * b, doc.getPage(0).getMediaBox());
		assertBox(b, b, h, w, doc.getPage(0).getTrimBox());
		assertEquals(0, doc.getPage(0).getRotation());
		assertBox(0, 0, w + 2 * b, h + 2 * b, doc.getPage(1).getMediaBox());
		assertBox(b, b, w, h, doc.getPage(1).getTrimBox());
		doc.close();

		// the head bar, turned counter-clockwise, runs down the left of page 1; page 2's stays on top
		BufferedImage first = Booklets.render(turned, 0), second = Booklets.render(turned, 1);
		Rectangle bar = Booklets.redIn(first, new Rectangle(0, 0, first.getWidth(), first.getHeight()));
		// The bar's 20 pt moves to x from b to b + 20 and spans the trim width in y; 9 is b (8.5
		// pt) rounded to whole pixels.
		assertEquals(new Rectangle(9, 9, 20, 420), bar);
		bar = Booklets.redIn(second, new Rectangle(0, 0, second.getWidth(), second.getHeight()));
		assertEquals(new Rectangle(9, 9, 420, 20), bar);
	}
}
