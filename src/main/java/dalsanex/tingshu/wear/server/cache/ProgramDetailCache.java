/*
 * Caches an album's detail page JSON under type 1 in the resource detail table and keeps its type
 * 1 price row updated. setSession keeps only pages with status 0 and a non-null ablumn. getSession
 * returns the stored JSON only when it is forced or tagged with the current
 * TimeUtils.getTimeTag(24.0F) tag, and the album needs payment. A free album, or JSON that no
 * longer parses, returns null, so the caller fetches again.
 */
package dalsanex.tingshu.wear.server.cache;

import app.json.GsonHelper;
import app.net.SessionHolder;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.EntityMapper;
import dalsanex.tingshu.wear.db.entity.PriceInfoTable;
import dalsanex.tingshu.wear.db.entity.ResourceDetailTable;
import dalsanex.tingshu.wear.model.EntityPrice;
import dalsanex.tingshu.wear.model.ProgramDetail;
import dalsanex.tingshu.wear.model.ProgramDetailPage;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.utils.TimeUtils;

/**
 * 节目详情缓存策略,结构同BookDetailCache
 */

public class ProgramDetailCache implements SessionHolder {
    private long albumId;
    private GsonHelper jsonParser = new GsonHelper();

    public ProgramDetailCache(long id) {
        this.albumId = id;
    }

    @Override
    public String getSession(boolean forceFetch) {
        long timeTag = TimeUtils.getTimeTag(24.0F);

        ResourceDetailTable table = AppDatabase.getInstance(MainApplication.getInstance())
                .getResourceDetailDao().findDetail(1, albumId);
        // No stored row returns null.
        if (table == null) {
            return null;
        }

        // Forcing skips the tag check; without force, a non-null json and a matching tag are both
        // needed.
        if (forceFetch || (table.json != null && table.version == timeTag)) {
            // 缓存击中,判断是不是加密的album，如果是，从服务器中获取价格信息
            ProgramDetailPage page = jsonParser.fromJson(table.json, ProgramDetailPage.class);
            // A failed parse or a missing ablumn gives a null detail, which leads to the null
            // return below.
            ProgramDetail programDetail = page != null ? page.ablumn : null;
            if (programDetail != null && programDetail.needPay()) {
                // Entity type 2 is the album code for this query, while the stored row uses type
                // 1.
                EntityPrice price = ServerApi.queryEntityPrice(albumId, 2);
                if (price != null) {
                    PriceInfoTable priceInfoTable = EntityMapper.toPriceTable(1, albumId, price);
                    AppDatabase.getInstance(MainApplication.getInstance()).getPriceDao().insert(priceInfoTable);
                }
                // The cached JSON is returned even if the price query gave null; the old price row
                // then stays.
                return table.json;
            } else {
                // A cache hit for an album that does not need payment returns null, so the caller
                // fetches it from the network.
                return null;
            }
        } else {
            // 需要更新
            return null;
        }
    }

    @Override
    public void setSession(String json) {
        ProgramDetailPage page = jsonParser.fromJson(json, ProgramDetailPage.class);
        // Pages without status 0 or without an ablumn are not stored.
        if (page == null || page.status != 0 || page.ablumn == null) {
            return;
        }

        ProgramDetail detail = page.ablumn;
        long timeTag = TimeUtils.getTimeTag(24.0F);
        // The row is keyed by the constructor's albumId, whereas BookDetailCache keys by the id
        // inside the reply.
        ResourceDetailTable table = new ResourceDetailTable(1, albumId, json, timeTag);
        AppDatabase.getInstance(MainApplication.getInstance())
                .getResourceDetailDao().insert(table);

        // A price carried in the page replaces the stored type 1 price row.
        EntityPrice price = detail.getPriceInfo();
        if (price != null) {
            PriceInfoTable priceInfoTable = EntityMapper.toPriceTable(1, albumId, price);
            AppDatabase.getInstance(MainApplication.getInstance()).getPriceDao().insert(priceInfoTable);
        }
    }


}
