/*
 * Adds bleed, trim boxes and crop marks to PDF files using PDFBox, converting millimetres to
 * points with getPointsFromMM. The checks and sizes are based on the first page only, and the
 * resulting boxes are applied to every page. drawTrimBox(String, String) builds a larger document
 * through PyixsBlankInserter and then lays each source page onto it as a form layer.
 * drawTrimBoxOnPDF instead rewrites the page boxes of the source in a copy.
 * drawCropMarksBasedOnTrimBox expects a trim box that already sits inside the page, such as one
 * made by those methods.
 */
package ie.rennotec.pyxisimposition;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

public class TrimAndBleedMaker implements SharedVariables{
    
    /**
     * Returns true when the first page's crop box is less than 6 mm (2 × 3 mm, about 17.01 pt)
     * wider than its trim box. For example, crop and trim both 595.28 gives a difference of 0, so
     * the result is true; crop 623.62 and trim 595.28 gives 28.35, so the result is false. Heights
     * are not compared. If the file cannot be loaded, the result is false.
     */
    public static boolean checkIfWeNeedToAddATrimBox(String source){
        
        PDDocument sourceDoc = null;
        PDRectangle trimRect = null;
        PDRectangle cropRect = null;
        try {
            sourceDoc = PDDocument.load(new File(source));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        
        float bleed3 = getPointsFromMM(3.0f);        
        // If getTrimBox yields null, the crop box is used instead, so the width difference becomes
        // zero and the method answers true.
        trimRect = sourceDoc.getPage(0).getTrimBox() != null ? 
                sourceDoc.getPage(0).getTrimBox():sourceDoc.getPage(0).getCropBox();
            
        cropRect= sourceDoc.getPage(0).getCropBox();            
        try {
            sourceDoc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The document has already been closed, but the two PDRectangle values stay readable
        // because they are plain Java objects held by this method.
        if(cropRect.getWidth()-trimRect.getWidth() < bleed3*2)return true;
        else return false;
        
    }
    
    /**
     * Writes to destination a document whose pages are 5 mm larger on every side than the source's
     * trim box. Each source page is drawn on top of the matching new page, shifted by the bleed.
     * The load failure is printed and also rethrown, so the caller sees it.
     */
    public static void drawTrimBox(String docToAddTrimBox, String destination) throws IOException{
        
        float bleed5 = getPointsFromMM(5.0f);
        
        /*the original document*/
        PDDocument sourceDoc = null;
        /*define the trim box*/
        PDRectangle trimRect = null;
        /*define the crop box*/
        PDRectangle cropRect2 = null;
        /*setup the variables to determin where cut box starts*/    
        float llx = 0.0f,lly = 0.0f,urx = 0.0f,ury = 0.0f;
        /*load the orignal document into varible*/
        try {			
            sourceDoc = PDDocument.load(new File(docToAddTrimBox));                

            trimRect = sourceDoc.getPage(0).getTrimBox() != null ? 
                    sourceDoc.getPage(0).getTrimBox():sourceDoc.getPage(0).getCropBox();

            /*create a Crop box recangle*/
            float w = trimRect.getWidth()+(bleed5*2);
            float h = trimRect.getHeight()+(bleed5*2);
            cropRect2 = new PDRectangle(w,h);
            cropRect2.setLowerLeftX(0.0f);
            cropRect2.setLowerLeftY(0.0f);
            cropRect2.setUpperRightX(w);
            cropRect2.setUpperRightY(h);
            
            /*setup the variables to draw the trim box*/
            float twidth= trimRect.getWidth();
            float theight = trimRect.getHeight();
            // This is the new crop box centred on the old trim size, so llx and lly both come out
            // equal to bleed5 (14.17). For A4, the trim box ends at 609.45, 856.06.
            llx = (cropRect2.getWidth() - trimRect.getWidth())/2;
            lly = (cropRect2.getHeight() - trimRect.getHeight())/2;
            ury = lly+theight;
            urx = llx+twidth;

            /*draw trim box*/                       
            trimRect.setLowerLeftX(llx);
            trimRect.setLowerLeftY(lly);
            trimRect.setUpperRightX(urx);
            trimRect.setUpperRightY(ury);
            
        } catch (IOException e1) {
            e1.printStackTrace();
            throw e1;
        }	
        
        // The page count and the two boxes come from the source. The file written at destination
        // is loaded below and becomes the base onto which the source pages are layered.
        PyixsBlankInserter.createPdfDocument(destination, sourceDoc.getNumberOfPages(), 
                null, bleed5, trimRect, cropRect2);

        PDDocument newBaseDoc = PDDocument.load(new File(destination));
        
        LayerUtility lu = new LayerUtility(sourceDoc);
        
        PDPage nPage   = null;
        PDFormXObject form = null;
        AffineTransform transform = new AffineTransform();
        /*timestamp used to make the layer names unique*/
        long millis = System.currentTimeMillis();

        for (int i=0; i < newBaseDoc.getNumberOfPages(); i++) {
            nPage = newBaseDoc.getPage(i);                                  
            form = lu.importPageAsForm(sourceDoc, i);
            // Wraps the existing page content in a save/restore pair, so that any graphics state
            // it changes does not affect the layer appended next.
            lu.wrapInSaveRestore(nPage);
            // The shift by bleed5 puts the source page's origin at the lower-left corner of the
            // new trim box.
            transform.setToTranslation(bleed5,bleed5);
            // This is string concatenation, not addition: millis 1000 and i 12 give "layer
            // 100012". The timestamp keeps names distinct from layers added by earlier runs.
            lu.appendFormAsLayer(nPage, form, transform,"layer "+millis+i);
        } 
        
        // Now we set the producer in document information
        PDDocumentInformation docInfo = new PDDocumentInformation();
        docInfo.setProducer(FILE_CREATOR);
        newBaseDoc.setDocumentInformation(docInfo);
        newBaseDoc.save(destination);
        
        if(sourceDoc != null)sourceDoc.close();
        if(newBaseDoc != null)newBaseDoc.close();		
    }
    
    /**
     * Saves to tempFile a copy of the source in which every page gets the same enlarged crop box
     * and a re-centred trim box. Failures are only printed; the method returns normally either
     * way.
     */
    public static void drawTrimBoxOnPDF(String docToAddTrimBox, String tempFile){
        
        float bleed5 = getPointsFromMM(5.0f);
        
        /*the original document*/
        PDDocument sourceDoc = null;
        /*define the trim box*/
        PDRectangle trimRect = null;
        /*define the crop box*/
        PDRectangle cropRect = null;
        PDRectangle cropRect2 = null;
        /*setup the variables to determin where cut box starts*/    
        float llx = 0.0f,lly = 0.0f,urx = 0.0f,ury = 0.0f;

        /*load the orignal document into varible*/
        try {			
            /*read the orignal file*/
            sourceDoc = PDDocument.load(new File(docToAddTrimBox));                

            trimRect = sourceDoc.getPage(0).getTrimBox() != null ? 
                    sourceDoc.getPage(0).getTrimBox():sourceDoc.getPage(0).getCropBox();

            cropRect = sourceDoc.getPage(0).getCropBox();

            /*create a Crop box recangle*/
            float w = cropRect.getWidth()+(bleed5*2);
            float h = cropRect.getHeight()+(bleed5*2);
            cropRect2 = new PDRectangle(w,h);
            cropRect2.setLowerLeftX(0.0f);
            cropRect2.setLowerLeftY(0.0f);
            cropRect2.setUpperRightX(w);
            cropRect2.setUpperRightY(h);

            /*setup the variables to draw the trim box*/
            float twidth= trimRect.getWidth();
            float theight = trimRect.getHeight();
            // The trim is centred within the original crop dimensions. For example, crop 600 and
            // trim 580 give llx 10 and urx 590.
            llx = (cropRect.getWidth() - trimRect.getWidth())/2;
            lly = (cropRect.getHeight() - trimRect.getHeight())/2;
            ury = lly+theight;
            urx = llx+twidth;

            /*draw trim box*/                       
            trimRect.setLowerLeftX(llx);
            trimRect.setLowerLeftY(lly);
            trimRect.setUpperRightX(urx);
            trimRect.setUpperRightY(ury);
        } catch (IOException e1) {
            e1.printStackTrace();
        }	

        try {
            for(int i =0; i < sourceDoc.getNumberOfPages(); i++){
                PDPage page = sourceDoc.getPage(i);                                
                // The same two rectangle objects are assigned to every page, so all pages end up
                // with the first page's geometry.
                page.setCropBox(cropRect2);
                page.setTrimBox(trimRect);
            }
            /*save the file with the added bleed*/
            sourceDoc.save(tempFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(sourceDoc != null)sourceDoc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes the given trim box onto every page and saves over the source file itself. I/O errors
     * are printed, and the document is always closed.
     */
    public static void drawTrimBox(String source, PDRectangle trimBox){

        PDDocument doc = null;

        try {
            doc = PDDocument.load(new File(source));

            for(PDPage p: doc.getPages()){
                p.setTrimBox(trimBox);
            }

            doc.save(source);     				
        } catch (IOException e1) {
            e1.printStackTrace();
        }finally{
            if (doc != null) {
                try {
                    doc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
        /**
     * Convert mm to pixels(points)
     * @param mm to be converted
     * @return converted number in points
     */
    public static float getPointsFromMM(float mm){
        // 72 points per inch divided by 25.4 mm per inch: 3 mm gives about 8.50 pt, and 5 mm gives
        // about 14.17 pt.
        return (72*mm/25.4f);
    }

    /**
     * Convert pixels(points) to mm
     * @param pt to be converted
     * @return converted number in mm
     */
    public float getMMfromPOINTS(float pt){
        // This is the inverse of getPointsFromMM, so 14.17 pt gives about 5 mm. It is an instance
        // method, unlike the static converter above.
        return (pt*25.4f/72);
    }
        
    /**
     * Draws eight crop-mark lines, two per corner of the first page's trim box, on every page.
     * Each line starts offsetMM away from the corner and runs lengthMM outward. For example,
     * offsets of 3 mm and 5 mm give a lower-left horizontal line from llx−8.50 to llx−22.68 at
     * height lly.
     */
    public static void drawCropMarksBasedOnTrimBox(String source, String destination, float offsetMM, float lengthMM) throws IOException{

        PDDocument sourceDoc = PDDocument.load(new File(source)); 
        PDPage page = sourceDoc.getPage(0);

        float o = getPointsFromMM(offsetMM);
        float l = getPointsFromMM(lengthMM);

        PDRectangle trimBox = page.getTrimBox();
        if(trimBox != null){

            float llx = trimBox.getLowerLeftX();
            float lly = trimBox.getLowerLeftY(); 
            float urx = trimBox.getUpperRightX();
            float ury = trimBox.getUpperRightY();

            //only draw marks when the trim box leaves room around it
            if(llx > 2 && lly > 2){

                PDPageContentStream contentStream = null;
                for(int i =0; i < sourceDoc.getNumberOfPages(); i++){
                    page = sourceDoc.getPage(i);
                    // The two true flags open the stream in append mode with compression, so the
                    // marks are drawn over the page's existing content rather than replacing it.
                    contentStream = new PDPageContentStream(sourceDoc, page, true, true);
                    // Four components select CMYK, giving a mark that is 65% black.
                    contentStream.setStrokingColor(0f, 0f, 0f, .65f);

                    contentStream.setNonStrokingColor(0, 0, 0,65);

                    // Each moveTo begins a new subpath, so the eight segments stay separate, and
                    // all of them are stroked together by closeAndStroke below.
                    float x = llx-o,y =lly;
                    contentStream.moveTo(x, y);//o1-o1_1                        
                    contentStream.lineTo(x-l, y);//o1_1							

                    x = llx;y =lly-o;
                    contentStream.moveTo(x, y);//o2-o2_2
                    contentStream.lineTo(x, y-l);//o2_2

                    x = llx-o;y =ury;
                    contentStream.moveTo(x, y);//o3-o3_3
                    contentStream.lineTo(x-l, y);//o3_3

                    x = llx;y =ury+o;
                    contentStream.moveTo(x, y);//o4-o4_4
                    contentStream.lineTo(x, y+l);//o4_4

                    x = urx+o;y =ury;
                    contentStream.moveTo(x, y);//o5-o5_5
                    contentStream.lineTo(x+l, y);//o5_5

                    x = urx;y =ury+o;
                    contentStream.moveTo(x, y);//o6-o6_6
                    contentStream.lineTo(x, y+l);//o6_6

                    x = urx+o;y =lly;
                    contentStream.moveTo(x, y);//o7-o7_7
                    contentStream.lineTo(x+l, y);//o7_7

                    x = urx;y =lly-o;
                    contentStream.moveTo(x, y);//o8-o8_8
                    contentStream.lineTo(x, y-l);//o8_8

                    //close and stroke for all
                    contentStream.closeAndStroke();

                    if(contentStream != null)contentStream.close();
                }		

                sourceDoc.save(destination);
                if(sourceDoc != null)sourceDoc.close();            
            }
            else{
                if(sourceDoc != null)sourceDoc.close();
            }

        }
    }
      
}
