/*
 * Checks helper classes outside the window: Thumbnailer's renderings of a booklet, the base sheet
 * made from millimetres, and blank pages sized after a source document.
 */
package ie.rennotec.pyxisimposition;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;

public class HelpersTest {

	@Test
	public void thumbnailsAreRenderedAtOnePixelAPoint() throws Exception {
		File pdf = Booklets.makePdf("book", 4, false);
		File thumbnail = new File(pdf.getParentFile(), "thumbnail.jpg");
		Thumbnailer.setPathToFile(pdf.getPath());
		// The picture measures the 148 by 210 mm page, 419.5 by 595.3 points, so one pixel stands
		// for one point.
		Thumbnailer.rasterizePDf(thumbnail.getPath());
		BufferedImage image = ImageIO.read(thumbnail);
		assertEquals(Booklets.A5_WIDTH, image.getWidth(), 1);
		assertEquals(Booklets.A5_HEIGHT, image.getHeight(), 1);

		// through PDF Renderer: one picture a page beside the PDF
		Thumbnailer.processFiles();
		for (int page = 1; page <= 4; page++) {
			// The pictures are numbered from 1, matching the page numbers.
			image = ImageIO.read(new File(pdf.getParentFile(), "PICTURE_" + page + ".jpg"));
			assertEquals(Booklets.A5_WIDTH, image.getWidth(), 1);
		}
	}

	@Test
	public void baseSheetsAndBlankPagesTakeTheirSizes() throws Exception {
		File pdf = Booklets.makePdf("book", 4, true);
		PyxisImposition.createBasePdfPageUsingMM(210, 297);
		PDDocument base = PDDocument.load(new File(SharedVariables.FULL_PATH_TO_BASE_DOC));
		// 210 by 297 mm at 72/25.4 points per mm gives 595.3 by 841.9.
		assertEquals(595.3, base.getPage(0).getMediaBox().getWidth(), 0.1);
		assertEquals(841.9, base.getPage(0).getMediaBox().getHeight(), 0.1);
		base.close();

		PyxisImposition.createDirectory(SharedVariables.FULL_PATH_TO_WORKING_DIRECTORY);
		// The working directory is created first because the blanks are written there. The third
		// blank matches the bled source: media width w + 2b and trim box offset by b.
		PyixsBlankInserter.createPdfDocument("blanks.pdf", pdf.getPath(), 3, null);
		PDDocument blanks = PDDocument.load(new File(SharedVariables.FULL_PATH_TO_WORKING_DIRECTORY + "blanks.pdf"));
		assertEquals(3, blanks.getNumberOfPages());
		PDPage blank = blanks.getPage(2);
		assertEquals(Booklets.A5_WIDTH + 2 * Booklets.BLEED, blank.getMediaBox().getWidth(), 0.01);
		assertEquals(Booklets.BLEED, blank.getTrimBox().getLowerLeftX(), 0.01);
		blanks.close();
	}
}
