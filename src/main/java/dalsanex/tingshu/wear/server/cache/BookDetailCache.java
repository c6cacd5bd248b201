/*
 * Caches a book's detail JSON under type 0 in the resource detail table, tagged with
 * TimeUtils.getTimeTag(24.0F), and keeps the book's price row current. setSession stores a
 * successful reply and any price it carries. getSession returns the stored JSON when forced or
 * when its tag matches the current one. For books that need payment, it first refreshes the price
 * from the server, so BookChapterCache computes buy flags from the newer row.
 */
package dalsanex.tingshu.wear.server.cache;

import app.json.GsonHelper;
import app.net.SessionHolder;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.EntityMapper;
import dalsanex.tingshu.wear.db.entity.PriceInfoTable;
import dalsanex.tingshu.wear.db.entity.ResourceDetailTable;
import dalsanex.tingshu.wear.model.BookDetail;
import dalsanex.tingshu.wear.model.EntityPrice;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.utils.TimeUtils;

/**
 * 图书详情缓存策略
 */

public class BookDetailCache implements SessionHolder {
    private long bookId;

    public BookDetailCache(long id) {
        this.bookId = id;
    }

    @Override
    public String getSession(boolean forceFetch) {
        long timeTag = TimeUtils.getTimeTag(24.0F);

        ResourceDetailTable table = AppDatabase.getInstance(MainApplication.getInstance())
                .getResourceDetailDao().findDetail(0, bookId);
        // No stored detail returns null, and the caller fetches.
        if (table == null) {
            return null;
        }

        // Forcing returns the stored json even when its tag is old; without force, both a non-null
        // json and a matching tag are needed.
        if (forceFetch || (table.json != null && table.version == timeTag)) {
            // 缓存击中,判断是不是加密的Book，如果是，从服务器中获取价格信息
            BookDetail detail = new GsonHelper().fromJson(table.json, BookDetail.class);
            // A cache hit on a paid book makes a synchronous server price query. A failed query
            // keeps the old price row. Json that does not parse gives no detail and no query.
            if (detail != null && detail.needPay()) {
                // Entity type 1 is the book code for this query, while the row is written under
                // type 0.
                EntityPrice price = ServerApi.queryEntityPrice(bookId, 1);
                if (price != null) {
                    PriceInfoTable priceInfoTable = EntityMapper.toPriceTable(0, bookId, price);
                    AppDatabase.getInstance(MainApplication.getInstance()).getPriceDao().insert(priceInfoTable);
                }
            }
            return table.json;
        } else {
            // 需要更新
            return null;
        }
    }

    @Override
    public void setSession(String json) {
        BookDetail bookDetail = new GsonHelper().fromJson(json, BookDetail.class);

        // A null parse or a non-zero status stores nothing.
        if (bookDetail == null || bookDetail.status != 0) {
            return;
        }

        long timeTag = TimeUtils.getTimeTag(24.0F);
        // The row is keyed by the id inside the reply, not by the constructor's bookId.
        ResourceDetailTable table = new ResourceDetailTable(0, bookDetail.id, json, timeTag);
        AppDatabase.getInstance(MainApplication.getInstance())
                .getResourceDetailDao().insert(table);

        // A price carried inside the detail reply replaces the stored price row as well.
        EntityPrice price = bookDetail.getPriceInfo();
        if (price != null) {
            PriceInfoTable priceInfoTable = EntityMapper.toPriceTable(0, bookDetail.id, price);
            AppDatabase.getInstance(MainApplication.getInstance()).getPriceDao().insert(priceInfoTable);
        }
    }
}
