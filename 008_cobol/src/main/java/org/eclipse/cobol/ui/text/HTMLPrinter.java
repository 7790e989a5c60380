package org.eclipse.cobol.ui.text;

/**
 * Builds the HTML of hover texts.
 */
public class HTMLPrinter {

	private HTMLPrinter() {
	}

	/**
	 * Escapes the characters that HTML reads as markup.
	 */
	public static String convertToHTMLContent(String content) {
		// "&" is replaced first; done later, it would turn the "&lt;" just produced into
		// "&amp;lt;". Example: "a<b" gives "a&lt;b".
		return content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	public static void addPageProlog(StringBuffer buffer) {
		// Inserted at the front, so it can be called after the body is built.
		buffer.insert(0, "<html><body>"); //$NON-NLS-1$
	}

	public static void addPageEpilog(StringBuffer buffer) {
		buffer.append("</body></html>"); //$NON-NLS-1$
	}

	public static void addParagraph(StringBuffer buffer, String paragraph) {
		buffer.append("<p>").append(paragraph).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void startBulletList(StringBuffer buffer) {
		buffer.append("<ul>"); //$NON-NLS-1$
	}

	public static void addBullet(StringBuffer buffer, String bullet) {
		buffer.append("<li>").append(bullet).append("</li>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void endBulletList(StringBuffer buffer) {
		buffer.append("</ul>"); //$NON-NLS-1$
	}
}
