package ie.rennotec.pyxisimposition;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripperByArea;

/**
 * Test helper: makes small A5 booklets, opens the window on them as a calling application does,
 * and reads the sheets that come out.
 */
public final class Booklets {
	public static final float MM = 72 / 25.4f;
	public static final float A5_WIDTH = 148 * MM, A5_HEIGHT = 210 * MM, BLEED = 3 * MM, HEAD_BAR = 20;

	static {
		// every test JVM starts with an empty home under target/, as a new user has
		File home = new File(System.getProperty("user.home")).getAbsoluteFile();
		if ("target".equals(home.getParentFile().getName())) {
			deleteTree(home);
		}
	}

	private Booklets() {
	}

	/**
	 * Writes NAME.pdf in a folder of its own: page n shows "Page n" and a red head bar along the
	 * top of its trim box, with 3 mm of bleed around it or none.
	 */
	public static File makePdf(String name, int pages, boolean bleed) throws IOException {
		File dir = new File("target/booklets/" + name + "_" + System.nanoTime()).getAbsoluteFile();
		dir.mkdirs();
		float b = bleed ? BLEED : 0;
		PDDocument doc = new PDDocument();
		for (int n = 1; n <= pages; n++) {
			PDPage page = new PDPage(new PDRectangle(A5_WIDTH + 2 * b, A5_HEIGHT + 2 * b));
			page.setTrimBox(new PDRectangle(b, b, A5_WIDTH, A5_HEIGHT));
			doc.addPage(page);
			PDPageContentStream content = new PDPageContentStream(doc, page);
			content.setNonStrokingColor(1f, 0f, 0f);
			content.addRect(b, b + A5_HEIGHT - HEAD_BAR, A5_WIDTH, HEAD_BAR);
			content.fill();
			content.setNonStrokingColor(0f, 0f, 0f);
			content.beginText();
			content.setFont(PDType1Font.HELVETICA_BOLD, 40);
			content.newLineAtOffset(b + 100, b + A5_HEIGHT / 2);
			content.showText("Page " + n);
			content.endText();
			content.close();
		}
		File pdf = new File(dir, name + ".pdf");
		doc.save(pdf);
		doc.close();
		return pdf;
	}

	/** Opens the window on pdf through getInstance and waits until the Page View is loaded. */
	public static PyxisImposition open(final File pdf, final String appName) throws Exception {
		final PyxisImposition[] window = new PyxisImposition[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				window[0] = PyxisImposition.getInstance(pdf.getPath(), null, appName);
			}
		});
		settle();
		return window[0];
	}

	/**
	 * Waits for the events queued so far and for every loading thread they started: the last one,
	 * and an earlier one still in constructorLoadingRunnable, as the first getInstance and the
	 * window's first showing each start one.
	 */
	public static void settle() throws Exception {
		Thread loading;
		do {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			loading = PyxisImposition.loadingThread;
			if (loading != null) {
				loading.join();
			}
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().equals(PyxisImposition.constructorLoadingRunnable.getClass().getName())) {
						thread.getKey().join();
					}
				}
			}
		} while (loading != PyxisImposition.loadingThread);
	}

	/** Sets the window's controls on the event thread: range text, 2-UP or 4-UP, Marks and spine. */
	public static void settings(final PyxisImposition window, final String range, final boolean fourUp, final boolean marks, final boolean horizontalSpine) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				window.getPageRangeFieldTxt().setText(range);
				window.getNumUpCombo().setSelectedIndex(fourUp ? 1 : 0);
				window.getChckbxPg().setSelected(marks);
				window.getRdbtnHorizontalSpine().setSelected(horizontalSpine);
				window.getRdbtnStandardVerticalSpine().setSelected(!horizontalSpine);
			}
		});
	}

	/** Finds the button with this text under container. */
	public static AbstractButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton inside = button((Container) c, text);
				if (inside != null) {
					return inside;
				}
			}
		}
		return null;
	}

	/**
	 * Waits for the message box with this title that shower opened, answers it and returns its
	 * message. The answer waits until shower blocks in the box's modal loop: a box closed before
	 * that, even while shower waits as the box is made visible, would leave it blocked for good.
	 */
	public static String closeDialog(String title, Thread shower) throws Exception {
		for (int tries = 0; tries < 400; tries++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())
						&& shower.getState() == Thread.State.WAITING
						&& Arrays.toString(shower.getStackTrace()).contains("java.awt.WaitDispatchSupport")) {
					final JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							pane.setValue(JOptionPane.OK_OPTION);
						}
					});
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(50);
		}
		fail("no message box titled " + title);
		return null;
	}

	/**
	 * Runs the Impose button's job in its own thread, as the button does, answers the message box
	 * with this title and returns its message once the job has ended.
	 */
	public static String imposeAnswering(String title) throws Exception {
		Thread impose = new Thread(PyxisImposition.imposeRunnable);
		impose.start();
		String message = closeDialog(title, impose);
		impose.join();
		return message;
	}

	public static PDRectangle mediaBox(File pdf, int sheet) throws IOException {
		PDDocument doc = PDDocument.load(pdf);
		try {
			return doc.getPage(sheet).getMediaBox();
		} finally {
			doc.close();
		}
	}

	/** The text of one cell of a sheet cut into columns x rows, counted from the top left. */
	public static String textAt(File pdf, int sheet, int column, int columns, int row, int rows) throws IOException {
		PDDocument doc = PDDocument.load(pdf);
		try {
			PDRectangle box = doc.getPage(sheet).getMediaBox();
			float w = box.getWidth() / columns, h = box.getHeight() / rows;
			PDFTextStripperByArea stripper = new PDFTextStripperByArea();
			stripper.addRegion("cell", new Rectangle2D.Float(column * w, row * h, w, h));
			stripper.extractRegions(doc.getPage(sheet));
			return stripper.getTextForRegion("cell").trim();
		} finally {
			doc.close();
		}
	}

	/** Renders a sheet at 72 DPI, one pixel a point, with y counted down from the top. */
	public static BufferedImage render(File pdf, int sheet) throws IOException {
		PDDocument doc = PDDocument.load(pdf);
		try {
			return new PDFRenderer(doc).renderImageWithDPI(sheet, 72);
		} finally {
			doc.close();
		}
	}

	/** The bounds of the red head bar pixels inside area of the image, or null. */
	public static Rectangle redIn(BufferedImage image, Rectangle area) {
		Rectangle red = null;
		for (int x = area.x; x < area.x + area.width; x++) {
			for (int y = area.y; y < area.y + area.height; y++) {
				int rgb = image.getRGB(x, y);
				if (((rgb >> 16) & 0xff) > 200 && ((rgb >> 8) & 0xff) < 80 && (rgb & 0xff) < 80) {
					Rectangle pixel = new Rectangle(x, y, 1, 1);
					red = red == null ? pixel : red.union(pixel);
				}
			}
		}
		return red;
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		f.delete();
	}
}
