/*
 * Converts TagInfo lists to Gson JSON text and back, so a whole tag list fits in one text column.
 */
package dalsanex.tingshu.wear.db.converter;

import dalsanex.tingshu.wear.model.TagInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

/**
 * tag 转换
 */
public class TagConverter {

    private Gson gson;

    public TagConverter() {
        this.gson = new Gson();
    }

    public String toJson(List<TagInfo> tags) {
        return gson.toJson(tags);
    }

    public List<TagInfo> fromJson(String json) {
        if (json == null) {
            // A null column gives an immutable empty list rather than null.
            return Collections.emptyList();
        }

        // The anonymous TypeToken keeps the generic List<TagInfo> type, which erasure would
        // otherwise lose.
        return gson.fromJson(json, new TypeToken<List<TagInfo>>() {
        }.getType());
    }

}
