/*
 * Groups search results into an album result and a book result. Each is a ResultMode page of
 * SearchItem with a total count, a has-next flag and the items on that page.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果，包含专辑和书籍
 *
 */
public class SearchAllInfo implements Serializable {

    private ResultMode<SearchItem> albumResult;
    private ResultMode<SearchItem> bookResult;

    public ResultMode<SearchItem> getAlbumResult() {
        return albumResult;
    }

    public ResultMode<SearchItem> getBookResult() {
        return bookResult;
    }


    /**
     * An inner, non-static class, so each instance holds a reference to its SearchAllInfo and
     * cannot be created without one.
     */
    public class ResultMode<D> implements Serializable {
        private static final long serialVersionUID = -5890816390433242463L;

        private long count; // 搜索总数量
        private int hasNext;
        private List<D> list;

        public long getCount() {
            return count;
        }

        public int getHasNext() {
            return hasNext;
        }

        public List<D> getList() {
            return list;
        }

        public void setCount(long count) {
            this.count = count;
        }

        public void setHasNext(int hasNext) {
            this.hasNext = hasNext;
        }

        public void setList(List<D> list) {
            this.list = list;
        }
    }
}
