/*
 * Album chapter whose getId returns its own id field instead of the base class's constant 0.
 */
package dalsanex.tingshu.wear.model;

/**
 * 专辑章节的模型
 *
 */
public class BookChapterItem extends BaseChapterItem {

    public long id;  // 声音id
    public int hasLyric; //是否有歌词
    public String path; // 章节地址信息

    public long getId() {
        return id;
    }
}
