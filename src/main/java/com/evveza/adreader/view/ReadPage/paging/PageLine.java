package com.evveza.adreader.view.ReadPage.paging;

/**
 * One laid-out line of a page: its characters and where they start in the chapter text.
 */
public class PageLine {
    String text;
    /** Offset of the first character in the chapter's normalized text. */
    int start;
    /** First line of a paragraph; it carries the indent. */
    boolean paragraphStart;
    /** Last line of a paragraph; the paragraph gap follows it. */
    boolean paragraphEnd;
    /** A line of the chapter title, drawn with the title paint. */
    boolean title;
    /** Baseline of the line on the page. */
    float baseline;

    PageLine(String text, int start, boolean paragraphStart, boolean paragraphEnd, boolean title) {
        this.text = text;
        this.start = start;
        this.paragraphStart = paragraphStart;
        this.paragraphEnd = paragraphEnd;
        this.title = title;
    }
}
