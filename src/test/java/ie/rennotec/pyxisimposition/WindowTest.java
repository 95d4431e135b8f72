/*
 * Exercises the window's own controls once Booklets.open has shown it. It opens files through the
 * Open button's file dialog, including one refused because its page count is not a multiple of
 * four, and uses the Top and Close buttons. It also builds a fresh window for another calling
 * application. The file dialog and message boxes are modal, so the test thread answers them while
 * the event thread or the loading thread waits inside them.
 */
package ie.rennotec.pyxisimposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class WindowTest {

	// a message box the job should not have opened would block it for good
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	/** Clicks Open and picks pdf in the file dialog, as a user types a name and presses Enter. */
	private static void openThroughTheDialog(final File pdf) throws Exception {
		final AbstractButton open = Booklets.button(PyxisImposition.frmPyxisImposition.getContentPane(), "Open");
		// invokeLater, not invokeAndWait: the click opens a modal file dialog, and waiting on it
		// would block the test until the dialog closed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				open.doClick();
			}
		});
		for (int tries = 0; tries < 400; tries++) {
			for (Window w : Window.getWindows()) {
				// Polls up to 400 times, 50 ms apart, for a showing AWT file dialog whose text
				// field holds the *.pdf filter. Writing the path there and firing an action event
				// works as pressing Enter.
				for (Component c : w instanceof FileDialog && w.isShowing() ? w.getComponents() : new Component[0]) {
					if (c instanceof TextField && "*.pdf".equals(((TextField) c).getText())) {
						EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								((TextField) c).setText(pdf.getPath());
								c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
							}
						});
						return;
					}
				}
			}
			Thread.sleep(50);
		}
		fail("no file dialog");
	}

	@Test
	public void openRefusesAPageCountThatIsNotAMultipleOfFourAndShowsAnotherFile() throws Exception {
		File first = Booklets.makePdf("first", 8, true);
		PyxisImposition window = Booklets.open(first, "PDFPower");
		openThroughTheDialog(Booklets.makePdf("six", 6, true));
		// The loading thread refuses the six-page file and shows the box, so closeDialog waits on
		// that thread; settle then lets it end before the path is checked.
		assertTrue(Booklets.closeDialog("Page Count Error", PyxisImposition.loadingThread).contains("a multiple of four pages"));
		Booklets.settle();
		assertEquals(first.getPath(), window.getInitialPathAndFileName());

		File twelve = Booklets.makePdf("twelve", 12, false);
		openThroughTheDialog(twelve);
		Booklets.settle();
		ImageIcon preview = (ImageIcon) window.getLayoutPreviewLbl().getIcon();
		assertNull(preview.getDescription());
		// The twelve-page file has no bleed, so the preview keeps plain A5 proportions.
		assertEquals(Booklets.A5_WIDTH / Booklets.A5_HEIGHT, (float) preview.getIconWidth() / preview.getIconHeight(), 0.01);
		// The replace drops a doubled slash, so the folder compares equal to the file's own path.
		assertEquals(twelve.getPath(), PyxisImposition.getSourceFolder().replace("//", "/"));
	}

	@Test
	public void topKeepsTheWindowAboveOthersAndCloseHidesIt() throws Exception {
		Booklets.open(Booklets.makePdf("book", 8, true), "PDFPower");
		final Container pane = PyxisImposition.frmPyxisImposition.getContentPane();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				Booklets.button(pane, "Top").doClick();
			}
		});
		assertTrue(PyxisImposition.frmPyxisImposition.isAlwaysOnTop());
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				Booklets.button(pane, "Close").doClick();
			}
		});
		assertFalse(PyxisImposition.frmPyxisImposition.isVisible());
	}

	@Test
	public void theCallingApplicationsNamePicksThePageViewLogo() throws Exception {
		final File pdf = Booklets.makePdf("book", 8, true);
		final PyxisImposition[] window = new PyxisImposition[1];
		// as the calling application's first call, which builds the window the tests above built
		Field unique = PyxisImposition.class.getDeclaredField("unique");
		unique.setAccessible(true);
		unique.set(null, null);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// The four-argument getInstance is given a parent frame and a flag; afterwards the
				// title starts with the name passed and outer marks are selected.
				window[0] = PyxisImposition.getInstance(pdf.getPath(), new JFrame(), "Pyxis Prepress", true);
			}
		});
		Booklets.settle();
		assertTrue(PyxisImposition.frmPyxisImposition.getTitle().startsWith("Pyxis Prepress"));
		assertTrue(PyxisImposition.chckOuterMarks.isSelected());
		// Running the job leaves the Page View showing the Pyxis logo, which is picked by the
		// calling application's name.
		PyxisImposition.imposeRunnable.run();
		ImageIcon logo = (ImageIcon) window[0].getLayoutPreviewLbl().getIcon();
		assertTrue(logo.getDescription().endsWith("/images/Pyxis.png"));
	}
}
