package ie.rennotec.pdftoolbox;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.util.Matrix;

/**
 * Turns pages counter-clockwise. The content is turned together with the media, crop and trim
 * boxes, so a portrait page comes out as a landscape page of the same size; the /Rotate entry is
 * left alone.
 */
public class Rotator {

	public Rotator() {
	}

	/**
	 * Turns each listed page (1-based) of source counter-clockwise by degrees and saves the result
	 * to destination; pages not listed stay as they are.
	 */
	public void rotateDocument(ArrayList<Integer> pageNumbers, String source, String destination, int degrees) {
		PDDocument doc = null;
		try {
			doc = PDDocument.load(new File(source));
			for (int pageNumber : pageNumbers) {
				PDPage page = doc.getPage(pageNumber - 1);
				PDRectangle media = page.getMediaBox();
				PDRectangle crop = page.getCropBox();
				PDRectangle trim = page.getTrimBox();

				// turn about the origin, then move the turned media box back to the origin
				AffineTransform turn = AffineTransform.getRotateInstance(Math.toRadians(degrees));
				Rectangle2D turnedMedia = turn.createTransformedShape(toRectangle(media)).getBounds2D();
				turn.preConcatenate(AffineTransform.getTranslateInstance(-turnedMedia.getX(), -turnedMedia.getY()));

				page.setMediaBox(turnBox(media, turn));
				page.setCropBox(turnBox(crop, turn));
				page.setTrimBox(turnBox(trim, turn));

				PDPageContentStream contentStream = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.PREPEND, false);
				contentStream.transform(new Matrix(turn));
				contentStream.close();
			}
			doc.save(destination);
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
	}

	private static Rectangle2D toRectangle(PDRectangle box) {
		return new Rectangle2D.Float(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
	}

	private static PDRectangle turnBox(PDRectangle box, AffineTransform turn) {
		Rectangle2D turned = turn.createTransformedShape(toRectangle(box)).getBounds2D();
		return new PDRectangle((float) turned.getX(), (float) turned.getY(), (float) turned.getWidth(), (float) turned.getHeight());
	}
}
