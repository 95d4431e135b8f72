package ie.rennotec.pyxisimposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class StartTest {

	// a message box the job should not have opened would block it for good
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	@Test
	public void getInstanceOnANewHomeOpensTheWindowWithTheFirstPage() throws Exception {
		File pdf = Booklets.makePdf("book", 8, true);
		PyxisImposition window = Booklets.open(pdf, "PDFPower");

		assertEquals("PDFPower: Advanced Booklet Imposition", PyxisImposition.frmPyxisImposition.getTitle());
		assertTrue(PyxisImposition.frmPyxisImposition.isVisible());
		assertTrue(window.getBtnImpose().isEnabled());
		assertTrue(new File(SharedVariables.FULL_PATH_TO_WORKING_DIRECTORY, "import.jpg").isFile());
		// the rendered page, in the page's proportions, not a placeholder or the loading image
		ImageIcon preview = (ImageIcon) window.getLayoutPreviewLbl().getIcon();
		assertNull(preview.getDescription());
		assertEquals((Booklets.A5_WIDTH + 2 * Booklets.BLEED) / (Booklets.A5_HEIGHT + 2 * Booklets.BLEED),
				(float) preview.getIconWidth() / preview.getIconHeight(), 0.01);
	}
}
