package dalsanex.tingshu.wear.event;

import dalsanex.tingshu.wear.model.ChapterSelectItem;

/**
 * Posted by the chapter selector with the chosen page of chapters.
 */
public class ChapterSelection {
    public final ChapterSelectItem chapter;

    /**
     * The chapter is held as passed; the event makes no copy.
     */
    public ChapterSelection(ChapterSelectItem chapter) {
        this.chapter = chapter;
    }
}
