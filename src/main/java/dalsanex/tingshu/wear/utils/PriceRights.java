/*
 * Turns the frees and buys strings of an EntityPrice, which hold single ids and ranges, into lists
 * of ids and answers membership by linear search. The constructor parses both strings once. A buys
 * value of "all" is not parsed; isAllBuys reports that case instead.
 */
package dalsanex.tingshu.wear.utils;

import android.text.TextUtils;

import dalsanex.tingshu.wear.model.EntityPrice;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对EntityPrice中得frees和buys键值，封装一个对象更方便我们处理和使用
 */
public class PriceRights {
    private EntityPrice entityPrice; // 价格信息，若为all会提示全部，否则会提供id信息
    private List<Long> freeIds;
    private List<Long> buyIds;

    public PriceRights(EntityPrice entityPrice) {
        this.entityPrice = entityPrice;

        // buyIds stays null when buys is "all", so containsBuy only has a list to scan when
        // isAllBuys is false.
        if (!isAllBuys()) {
            buyIds = parseIds(entityPrice.buys);
        }

        freeIds = parseIds(entityPrice.frees);
    }

    /**
     * 解析成ID
     *
     * @param combineIds 合并的Id
     * @return id列表
     */
    private ArrayList<Long> parseIds(String combineIds) {
        ArrayList<Long> ids = new ArrayList<>();

        if (TextUtils.isEmpty(combineIds)) {
            return ids;
        }

        // 格式如 111,222-555,666：逗号分隔，"-" 表示闭区间
        if (combineIds.contains(",")) {
            String[] splits = combineIds.split(",");
            for (String temp : splits) {
                if (temp.contains("-")) {
                    String[] idArray = temp.split("-");
                    long id_start = Long.parseLong(idArray[0]);
                    long id_end = Long.parseLong(idArray[1]);

                    while (id_start < id_end + 1) {
                        ids.add(id_start);
                        id_start = id_start + 1;
                    }
                } else {
                    ids.add(Long.parseLong(temp));
                }
            }
        } else if (combineIds.contains("-")) {
            String[] idArray = combineIds.split("-");
            long id_start = Long.parseLong(idArray[0]);
            long id_end = Long.parseLong(idArray[1]);
            while (id_start < id_end + 1) {
                ids.add(id_start);
                id_start = id_start + 1;
            }
        } else {
            try {
                ids.add(Long.parseLong(combineIds));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ids;
    }

    public boolean isAllBuys() {
        return entityPrice.buys.equals("all");
    }

    /**
     * 免费的chapter ids解析
     *
     * @param audioId 此书的唯一id
     * @return 是否包含这个id的chapter
     */
    public boolean containsFree(long audioId) {
        for (int i = 0; i < freeIds.size(); i++) {
            // audioId is a primitive long, so each Long is unboxed and compared by value, not by
            // reference.
            if (freeIds.get(i) == audioId)
                return true;
        }

        return false;
    }

    /**
     * 购买的chapter ids解析
     *
     * @param audioId 此书的唯一id
     * @return 是否包含这个id的chapter
     */
    public boolean containsBuy(long audioId) {
        for (int i = 0; i < buyIds.size(); i++) {
            if (buyIds.get(i) == audioId)
                return true;
        }

        return false;
    }

    public EntityPrice getPrice() {
        return entityPrice;
    }
}
