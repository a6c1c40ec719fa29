/*
 * Package-visible fields describing one laid-out page, read and written directly, with no logic.
 */
package com.evveza.adreader.view.ReadPage.paging;

import java.util.List;

public class PageLayout {
    int chapterIndex;
    int pageIndex;
    boolean isLast;
    int width;
    int height;
    int startIndex;
    int endIndex;
    List<PageLine> lines;
    int lineCount;
    String text;
}
