package dalsanex.tingshu.wear.server.cache;

import app.json.GsonHelper;
import app.net.SessionHolder;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.EntityMapper;
import dalsanex.tingshu.wear.db.entity.PriceInfoTable;
import dalsanex.tingshu.wear.model.EntityPrice;

/**
 * 价格不从缓存读取, 直接从网络获取。
 * 获取成功后, 缓存的价格会更新
 */

public class BookPriceCache implements SessionHolder {
    private long id;
    private int priceType;

    public BookPriceCache(long id, int priceType) {
        this.id = id;
        this.priceType = priceType;
    }

    /**
     * Always a miss, so the price is always fetched from the network.
     */
    @Override
    public String getSession(boolean forceFetch) {
        // 价钱没法预先缓存, 直接取网络。
        // 等网络取到后,再把自己缓存起来。
        return null;
    }

    @Override
    public void setSession(String json) {
        EntityPrice price = new GsonHelper().fromJson(json, EntityPrice.class);
        // Only a status of 0 is stored. The request's entity type (1 book, 2 program) is stored as
        // the row type that the chapter caches read (0 book, 1 program).
        if (price != null && price.status == 0) {
            PriceInfoTable priceInfoTable = EntityMapper.toPriceTable(priceType - 1, id, price);
            AppDatabase.getInstance(MainApplication.getInstance().getApplicationContext())
                    .getPriceDao().insert(priceInfoTable);
        }
    }
}
