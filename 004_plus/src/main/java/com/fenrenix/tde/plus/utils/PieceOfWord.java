package com.fenrenix.tde.plus.utils;

import com.fenrenix.tde.core.OS2200CorePlugin;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;

public class PieceOfWord {
    /** stores continuum word */
    String string = "";;
    /** stores start offset of a continuum word **/
    int offset;

    /**
     * This method initializes word..
     */
    public PieceOfWord(ITextViewer viewer, int offset) {
        OS2200CorePlugin.logger.debug("constructor");
        // Starts from the character just before the caret and walks left over letters and digits.
        this.offset = offset - 1;

        try {
            while (this.offset >= 0 && Character.isLetterOrDigit(viewer.getDocument().getChar(this.offset))) {
                this.offset--;
            }
            // The loop stops one before the first word character, or at minus one, so this steps
            // back onto the word start.
            this.offset++;
            // Example: caret offset 7 in "ab xyzw" gives offset 3 and string "xyzw"; with no word
            // before the caret the string is empty.
            string = viewer.getDocument().get(this.offset, offset - this.offset);
        } catch (BadLocationException e) {
            OS2200CorePlugin.logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Returns string value of word
     * 
     * @return String the word
     */
    public String getString() {
        OS2200CorePlugin.logger.debug("getString " + string);
        return string;
    }

    /**
     * Returns starting offset value of word
     * 
     * @return int the offset
     */
    public int getOffset() {
        OS2200CorePlugin.logger.debug("getOffset " + offset);
        return offset;
    }
}
