/*
 * Splits a total section count into fixed-size pages, each with a page number and the first and
 * last section shown on it, in ascending or descending order. computeCurrentPageNum rebuilds that
 * same list and scans it to find the page that holds a given section.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据专辑的总集数进行分页分组
 */

public class ChapterSelectItem implements Serializable {

    public int pageNum;
    public int startSection;// 起始集数
    public int endSection; // 结束集数

    public ChapterSelectItem(int pageNum, int startSection, int endSection) {
        this.pageNum = pageNum;
        this.startSection = startSection;
        this.endSection = endSection;
    }

    public static List<ChapterSelectItem> parseSections(int totleSection, int sectionsInPage, int sortType) {

        // Ceiling division: 25 sections at 10 per page gives 2 + 1 = 3 pages. A sectionsInPage of
        // 0 throws ArithmeticException.
        int pages = totleSection / sectionsInPage + (totleSection % sectionsInPage != 0 ? 1 : 0);

        ChapterSelectItem lastChapter;
        List<ChapterSelectItem> chapterList = new ArrayList<>();
        // sortType 0 counts up from 1; any other value counts down from totleSection.
        if (sortType == 0) {
            for (int i = 1; i < pages; ++i) {
                chapterList.add(new ChapterSelectItem(i, (i - 1) * sectionsInPage + 1, i * sectionsInPage));
            }
            // The last page is built after the loop because it may be short: with 25 and 10 it
            // spans 21 to 25.
            lastChapter = new ChapterSelectItem(pages, (pages - 1) * sectionsInPage + 1, totleSection);
        } else {
            for (int i = 1; i < pages; ++i) {
                chapterList.add(new ChapterSelectItem(i, totleSection - (i - 1) * sectionsInPage, totleSection - i * sectionsInPage + 1));
            }
            // In descending order the last page runs down to 1: with 25 and 10 the pages are 25 to
            // 16, 15 to 6, and 5 to 1.
            lastChapter = new ChapterSelectItem(pages, totleSection - (pages - 1) * sectionsInPage, 1);
        }
        chapterList.add(lastChapter);

        return chapterList;
    }

    //根据当前的section，返回current页码的index
    public static int computeCurrentPageNum(int section, int totleSection, int sectionsInPage, int sortType) {
        List<ChapterSelectItem> items = parseSections(totleSection, sectionsInPage, sortType);
        int index = -1;
        for (ChapterSelectItem chapter : items) {
            // Ascending pages have end above start, descending ones below. A one-section page
            // (start equals end) falls to the else branch, which still matches because both bounds
            // are inclusive.
            if (chapter.endSection > chapter.startSection) {
                if (chapter.endSection >= section && chapter.startSection <= section) {
                    index = chapter.pageNum;
                    break;
                }
            } else {
                if (chapter.endSection <= section && chapter.startSection >= section) {
                    index = chapter.pageNum;
                    break;
                }
            }
        }
        // Stays -1 when no page holds the section, for example one above totleSection.
        return index;
    }
}
