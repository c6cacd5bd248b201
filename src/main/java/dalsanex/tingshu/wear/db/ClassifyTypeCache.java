package dalsanex.tingshu.wear.db;

import app.json.GsonHelper;
import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.db.entity.JsonCache;
import dalsanex.tingshu.wear.model.ClassifyParentInfo;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

/**
 * 分类 缓存
 */
public class ClassifyTypeCache {

    /**
     * 获取分类列表
     */
    public static List<ClassifyParentInfo.TypeItem> getTypeList() {
        // The cached response is stored under the request path (RequestPaths.buildPath), so this
        // key has to match the string the network layer uses when it writes the cache entry.
        JsonCache jsonCache = AppDatabase.getInstance(MainApplication.getInstance())
                .getJsonCacheDao()
                .findByKey("/yyting/bookclient/typeFilteredList.action");

        // With no cache row, the method returns an empty list instead of null, so callers can
        // iterate without a null check.
        if (jsonCache != null) {
            DataResult<ClassifyParentInfo> response = new GsonHelper().fromJson(jsonCache.json,
                    new TypeToken<DataResult<ClassifyParentInfo>>() {
                    }.getType());

            // If the JSON parses but has no data object, the result is the same empty list as a
            // missing cache row.
            if (response != null && response.getData() != null) {
                // This can still be null when the cached data object has no type list.
                return response.data.typeList;
            }
        }

        return Collections.emptyList();
    }
}
