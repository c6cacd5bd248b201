package dalsanex.tingshu.wear.model;

import java.io.Serializable;

/**
 * 结构化的章节信息使用这个作为基类
 *
 */

public class BaseChapterItem implements Serializable {

    public int length;  // 音频时长
    public String name; // 音频名字
    public int section; // 集数section
    public long size; // 音频大小

    /**
     * Checked by ChapterPlayItem.isFree against TYPE_BUY.
     */
    public int buy; //0-未购买, 1-已购买
    public int payType; //收费类型 0-免费
    public long strategy;//购买的价格策略

    /**
     * The base class has no id field and returns 0; subclasses override this with their own id.
     */
    public long getId(){
        return 0;
    }
}
