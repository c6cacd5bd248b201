/*
 * Carries one collect operation as returned by the backend: operation type, creation time, folder,
 * and the source entity's id and type. All fields are private, and the plain getters and setters
 * store and return values unchanged, with no checks.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;

/**
 * 收藏后端返回的信息
 *
 */
public class CollectAction implements Serializable {

    private int opType;
    private long createTime;
    private int folderId;
    private long srcEntityId;
    private int srcType;

    public long getCreateTime() {
        return createTime;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getOpType() {
        return opType;
    }

    public long getSrcEntityId() {
        return srcEntityId;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public void setSrcEntityId(long srcEntityId) {
        this.srcEntityId = srcEntityId;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }
}
