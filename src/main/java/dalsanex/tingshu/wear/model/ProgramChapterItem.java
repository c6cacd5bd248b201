/*
 * Chapter entry for sounds and small albums whose getId returns audioId instead of the base
 * class's 0.
 */
package dalsanex.tingshu.wear.model;

/**
 * 兼容小专辑和声音（电台）
 * 分页的数据源
 *
 */
public class ProgramChapterItem extends BaseChapterItem {
    public String cover;  // 该声音对应的封面
    public long audioId; // 音频id
    public int typeId; //声音风格对应的id

    public long getId() {
        return audioId;
    }
}
