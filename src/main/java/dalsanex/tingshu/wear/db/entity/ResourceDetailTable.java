/*
 * Caches an entity's detail JSON together with its type, id and version, all four set at once by
 * the single constructor.
 */
package dalsanex.tingshu.wear.db.entity;

import java.io.Serializable;

public class ResourceDetailTable implements Serializable {

    public int entityType; // 实体类型
    public long entityId; // 实体id

    public ResourceDetailTable(int entityType, long entityId, String json, long version) {
        this.entityType = entityType;
        this.entityId = entityId;
        this.json = json;
        this.version = version;
    }

    public String json; // 信息json
    public long version; // 版本
}
