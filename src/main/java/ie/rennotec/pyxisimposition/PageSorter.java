package ie.rennotec.pyxisimposition;

import ie.Pyxis.DisplayMessages.Message;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Builds imposition orders as arrays of comma-separated page numbers, one string per plate or
 * sheet side. Each create method also adds its result to the plates stored by setPlates.
 */
public class PageSorter implements SharedVariables {
	
	
	
	String pathToFile;
	JFrame frame;
	int pagesInDoc;
	int nUp;
	Message msg;
	private String[] plates;

	public PageSorter(JFrame frame, String pathToFile, int pagesInDoc, int nUp) {
		this.frame = frame;
		this.pathToFile = pathToFile;
		this.pagesInDoc = pagesInDoc;
		this.nUp = nUp;
	}
	
	/**
	 * Digital section with four pages per plate, numbered 1..pagesInSection within the section.
	 * With 8 pages the plates are "1,8,4,5," and "3,6,2,7,", and each string keeps a trailing
	 * comma. Expects a multiple of 4: integer division drops any remainder, and 0 gives an empty
	 * array.
	 */
	public String[] createDigitalSection(int totalPages, int startPage, int pagesInSection) {
		
		int[] sectionFirstHalf = new int[pagesInSection/2];
		int[] sectionSecondHalf = new int[pagesInSection/2];
		
		int secondHalfStart = totalPages - startPage + 1; // eg 100 - 37 + 1 = 64  
		
		for (int i = 0; i < pagesInSection/2; i++) { 
			sectionFirstHalf[i] = startPage + i; // ie number the first half from the starting page number for the section
			sectionSecondHalf[i] = secondHalfStart - i;
		}
		// we now have 2 arrays. one array that starts from our first page number for the section and has half the number of items 
		// eg  - an array from 37 to 54 where the array length will be 18
		// the other counts down from the matching page at the other end of the document
		
		
		String[] sectionArray = new String[pagesInSection/4]; 
		
		String sep = ",";
		
		int[] magArray = new int[pagesInSection];
		String impoHolder = "";
		// Plates alternate between the two patterns, so a1/a2 and c1/c2 each advance by 4 only on
		// their own turn.
		boolean pageSwithcher = false;
		
		int a1 = 0;// this will have to increment +4 each iteration
		int a2 = 3; // this will have to increment +4 each iteration as well
		int ctr1 = 0;
		int first = 1;
		int c2 = 2;
		int c1 = 1;
		int last = pagesInSection;
		for(int page = 0; page < pagesInSection/4; page++){
			
			if(!pageSwithcher){
				magArray[ctr1] = first + a1; impoHolder = magArray[ctr1] + sep; ctr1++;
				magArray[ctr1] = last - a1; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				magArray[ctr1] = first + a2; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				magArray[ctr1] = last - a2; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				pageSwithcher = true;
				a1 = a1 + 4;
				a2 = a2 + 4;	
			} else {
				magArray[ctr1] = first + c2; impoHolder = magArray[ctr1] + sep; ctr1++;
				magArray[ctr1] = last - c2; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				magArray[ctr1] = first + c1; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				magArray[ctr1] = last - c1; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				c1 = c1 + 4;
				c2 = c2 + 4;
				pageSwithcher = false;
			}		
			sectionArray[page] = impoHolder;
		}
		
		if (getPlates() != null) {
			setPlates(addArray(getPlates(), sectionArray));
		} else {
			setPlates(sectionArray);
		}
		return sectionArray;

		}
	
	/**
	 * Same ordering as createDigitalSection. For example, 16 pages give "1,16,4,13,",
	 * "3,14,2,15,", "5,12,8,9," and "7,10,6,11,".
	 */
	public String[] createSection(int totalPages, int startPage, int pagesInSection) {
		
		int[] sectionFirstHalf = new int[pagesInSection/2];
		int[] sectionSecondHalf = new int[pagesInSection/2];
		
		int secondHalfStart = totalPages - startPage + 1; // eg 100 - 37 + 1 = 64  
		
		for (int i = 0; i < pagesInSection/2; i++) { 
			sectionFirstHalf[i] = startPage + i; // ie number the first half from the starting page number for the section
			sectionSecondHalf[i] = secondHalfStart - i;
		}
		// we now have 2 arrays. one array that starts from our first page number for the section and has half the number of items 
		// eg  - an array from 37 to 54 where the array length will be 18
		// the other counts down from the matching page at the other end of the document
		
		
		String[] sectionArray = new String[pagesInSection/4]; 
		
		String sep = ",";
		
		int[] magArray = new int[pagesInSection];
		String impoHolder = "";
		boolean pageSwithcher = false;
		
		int a1 = 0;// this will have to increment +4 each iteration
		int a2 = 3; // this will have to increment +4 each iteration as well
		int ctr1 = 0;
		int first = 1;
		int c2 = 2;
		int c1 = 1;
		int last = pagesInSection;
		for(int page = 0; page < pagesInSection/4; page++){
			
			if(!pageSwithcher){
				magArray[ctr1] = first + a1; impoHolder = magArray[ctr1] + sep; ctr1++;
				magArray[ctr1] = last - a1; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				magArray[ctr1] = first + a2; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				magArray[ctr1] = last - a2; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				pageSwithcher = true;
				a1 = a1 + 4;
				a2 = a2 + 4;	
			} else {
				magArray[ctr1] = first + c2; impoHolder = magArray[ctr1] + sep; ctr1++;
				magArray[ctr1] = last - c2; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				magArray[ctr1] = first + c1; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				magArray[ctr1] = last - c1; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep; ctr1++;
				c1 = c1 + 4;
				c2 = c2 + 4;
				pageSwithcher = false;
			}		
			sectionArray[page] = impoHolder;
		}
		
		if (getPlates() != null) {
			setPlates(addArray(getPlates(), sectionArray));
		} else {
			setPlates(sectionArray);
		}
		return sectionArray;

		}

	/**
	 * Booklet order with 1-based page numbers. For 8 pages the order is 8,1,2,7,6,3,4,5. Each pass
	 * takes one pair from the outside, steps i, then adds the next pair reversed, so every pass
	 * adds four entries.
	 */
	public String[] orderPagesForBooklet(int pageCount) {
		ArrayList<Integer> sortedPages = new ArrayList<>();

		sortedPages.clear();
		int lastPage = pageCount - 1;
		int firstPage = 0;
		for (int i = 0; i < pageCount / 2; i++) {
			sortedPages.add(lastPage - i);
			sortedPages.add(firstPage + i);
			// This increment plus the loop's own makes i rise by 2 per pass. pageCount should be a
			// multiple of 4, or the last pass repeats pages: 6 gives 6,1,2,5,4,3,4,3.
			i++;
			sortedPages.add(firstPage + i);
			sortedPages.add(lastPage - i);
		}
		// convert to 1-based page numbers
		String[] pages = new String[sortedPages.size()];
		int i = 0;
		for (int p : sortedPages) {
			p++;
			pages[i] = String.valueOf(p);
			i++;
		}
		if(getPlates() != null){
			setPlates(addArray(getPlates(), pages));
		} else {
			setPlates(pages);
		}
		return pages;

	}
	
	/**
	 * Two pages per entry, pairing page k with its mirror from the section end, with the order
	 * flipping on each entry. For 8 pages: "1,8,", "7,2,", "3,6,", "5,4,". An odd count leaves the
	 * middle page out.
	 */
	public String[] create2UPSection(int totalPages, int startPage, int pagesInSection){
		String[] sectionArray = new String[pagesInSection/2]; // half the pages as there will be 2 up impositions
		String sep = ",";
		int[] magArray = new int[pagesInSection];
		String impoHolder = "";
		int ctr1 = 0;
		int first = 1;
		int last = pagesInSection;
		boolean switchOrder = false;
		for(int page = 0; page < pagesInSection/2; page++){
			if(switchOrder){
				magArray[ctr1] = last - ctr1; impoHolder = magArray[ctr1] + sep; 
				magArray[ctr1] = first + ctr1; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep;
				switchOrder = false;
			} else {
				magArray[ctr1] = first + ctr1; impoHolder = magArray[ctr1] + sep; 
				magArray[ctr1] = last - ctr1; impoHolder = impoHolder + String.valueOf(magArray[ctr1]) + sep;
				switchOrder = true;
			}
			ctr1++;
			sectionArray[page] = impoHolder;  
		}
		if(getPlates() != null){
			setPlates(addArray(getPlates(), sectionArray));
		} else {
			setPlates(sectionArray);
		}
		return sectionArray;
	}

	
	/**
	 * This method numbers from real document pages. The first half counts up from startPage and
	 * the second counts down from totalPages - startPage + 1. With totalPages 8, startPage 1 and 8
	 * pages the plates are "1,8,4,5" and "3,6,2,7", with no trailing comma.
	 */
	public String[] createSectionNewspaper(int totalPages, int startPage, int pagesInSection) {
		
		int[] sectionFirstHalf = new int[pagesInSection/2];
		int[] sectionSecondHalf = new int[pagesInSection/2];
		
		int secondHalfStart = totalPages - startPage + 1; // eg 100 - 37 + 1 = 64  
		
		for (int i = 0; i < pagesInSection/2; i++) { 
			sectionFirstHalf[i] = startPage + i; // ie number the first half from the starting page number for the section
			sectionSecondHalf[i] = secondHalfStart - i;
		}
		// we now have 2 arrays. one array that starts from our first page number for the section and has half the number of items 
		// eg  - an array from 37 to 54 where the array length will be 18
		// the other counts down from the matching page at the other end of the document
		
		
		String[] sectionArray = new String[pagesInSection/4]; 
		String sep = ",";
		int fhl = sectionFirstHalf.length;
		
		String impoHolder = ""; // a storage variable for the pages
		boolean pageSwithcher = false;
		// Each plate takes index i from the front of both halves and fhl-i-1 from the back. Which
		// pair leads swaps on every other plate.
		for(int i = 0; i < sectionArray.length; i++){
			if(!pageSwithcher){
				String pp1 = String.valueOf(sectionFirstHalf[i]);
				impoHolder = pp1 + sep;
				String pp3 = String.valueOf(sectionSecondHalf[i]);
				impoHolder = impoHolder + pp3 + sep;
				String pp2 = String.valueOf(sectionFirstHalf[fhl-i-1]);
				impoHolder = impoHolder + pp2 + sep;
				String pp4 = String.valueOf(sectionSecondHalf[fhl-i-1]);
				impoHolder = impoHolder + pp4;
				pageSwithcher = true;
			} else {
				String pp2 = String.valueOf(sectionFirstHalf[fhl-i-1]);
				impoHolder = pp2 + sep;
				String pp4 = String.valueOf(sectionSecondHalf[fhl-i-1]);
				impoHolder = impoHolder + pp4 + sep;
				String pp1 = String.valueOf(sectionFirstHalf[i]);
				impoHolder = impoHolder + pp1 + sep;
				String pp3 = String.valueOf(sectionSecondHalf[i]);
				impoHolder = impoHolder + pp3;
				pageSwithcher = false;
			}		
			sectionArray[i] = impoHolder;
		}
			
		if(getPlates() != null){
			setPlates(addArray(getPlates(), sectionArray));
		} else {
			setPlates(sectionArray);
		}
		
		return sectionArray;
	}
	
	/**
	 * Returns a new array with firstArray's items followed by secondArray's, and changes neither
	 * input. A null argument throws NullPointerException on .length.
	 */
	private String[] addArray (String[] firstArray, String[] secondArray) {
		int firstLen = firstArray.length;
		int secondLen = secondArray.length;
		String[] combined = new String[firstLen + secondLen];
		
		System.arraycopy(firstArray, 0, combined, 0, firstLen);
		System.arraycopy(secondArray, 0, combined, firstLen, secondLen);
		return combined;
	}
	public void setPlates(String[] plates) {
		this.plates = plates;
	}
	public String[] getPlates() {
		return plates;
	}
}
