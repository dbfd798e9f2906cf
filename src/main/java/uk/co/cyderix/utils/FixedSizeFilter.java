package uk.co.cyderix.utils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps a document to at most maxSize characters. An edit that would make it longer is rejected
 * whole.
 */
public class FixedSizeFilter extends DocumentFilter {
	
	int maxSize;
		
	public FixedSizeFilter(int limit) {
	    maxSize = limit;
	}
	
	public void insertString(FilterBypass fb, int offset, String str, AttributeSet attr) throws BadLocationException {
	    // Inserts are routed through replace, so one length check covers both typing and pasting.
	    replace(fb, offset, 0, str, attr);
	}
        
	public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attrs) throws BadLocationException {
	    // This is the length after the edit. Replacing 2 of 28 characters with 5 gives 31, so the
	    // edit is rejected whole rather than truncated to fit the 30-character limit.
	    int newLength = fb.getDocument().getLength() - length + str.length();
	    if (newLength <= maxSize) {
		fb.replace(offset, length, str, attrs);
	    } else {
		throw new BadLocationException("New characters exceeds max size of document", offset);
	    }
            
	}
        
}
