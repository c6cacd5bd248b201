/*
 * Finds the first TagInfo in a list whose type belongs to a given set; typesA, typesB and typesC
 * are ready-made sets.
 */
package dalsanex.tingshu.wear.utils;

import dalsanex.tingshu.wear.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class TagUtils {
    public final static int[] typesA = new int[]{1};
    public final static int[] typesB = new int[]{3, 1};
    public final static int[] typesC = new int[]{4, 1};

    /**
     * Priority follows the list order, not the types array: with typesB, a type 1 tag placed
     * before a type 3 tag is returned. Null or empty input, or no match, gives null.
     */
    public static TagInfo findFirstTagByType(int[] types, List<TagInfo> list) {
        if (types != null && types.length > 0 && list != null && list.size() > 0) {
            List<Integer> typeList = toIntegerList(types);
            for (TagInfo tagInfo : list) {
                if (typeList.contains(tagInfo.type)) {
                    return tagInfo;
                }
            }
        }
        return null;
    }

    private static List<Integer> toIntegerList(int[] types) {
        List<Integer> typeList = new ArrayList<>();
        for (int i : types) {
            typeList.add(i);
        }
        return typeList;
    }

}
