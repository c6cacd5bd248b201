/*
 * Serves and stores a program's chapter list through the SessionHolder pair, returning rows
 * wrapped as a status 0 result JSON. A read gives JSON only when forced or when the first row's
 * version equals the current TimeUtils.getTimeTag(1.0F) tag; otherwise null sends the caller to
 * the network. buy and payType come from the program's type 1 price row, which ProgramDetailCache
 * writes. setSession stamps a whole successful reply with one tag and inserts it in one batch.
 */
package dalsanex.tingshu.wear.server.cache;

import app.json.GsonHelper;
import app.net.SessionHolder;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.EntityMapper;
import dalsanex.tingshu.wear.db.entity.PriceInfoTable;
import dalsanex.tingshu.wear.db.entity.ResourceChapterTable;
import dalsanex.tingshu.wear.model.EntityPrice;
import dalsanex.tingshu.wear.model.ProgramChapterItem;
import dalsanex.tingshu.wear.utils.PriceRights;
import dalsanex.tingshu.wear.utils.TimeUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目章节缓存, 结构同BookChapterCache
 */
public class ProgramChapterCache implements SessionHolder {
    /**
     * Same flow as BookChapterCache, but rows are stored with type 1 and sortType drives both the
     * query choice and the filter.
     */
    private long programId;
    /**
     * A value of 0 selects the ascending query and any other value the descending one.
     */
    private int sortType;

    private GsonHelper jsonParser = new GsonHelper();

    public ProgramChapterCache(long id, int sortType) {
        this.programId = id;
        this.sortType = sortType;
    }

    /**
     * Status 0 is what setSession accepts, so cached output has the same shape as a successful
     * reply.
     */
    private DataResult<List<ProgramChapterItem>> wrapResult(List<ProgramChapterItem> list) {
        DataResult<List<ProgramChapterItem>> dataResult = new DataResult<>();
        dataResult.status = 0;
        dataResult.data = list;
        return dataResult;
    }

    @Override
    public String getSession(boolean forceFetch) {
        long timeTag = TimeUtils.getTimeTag(1.0F);

        List<ResourceChapterTable> list;
        // The third argument here is sortType, while setSession stores sortType in the position
        // the mapper gives it.
        if (sortType == 0) {
            // The constant 1 sits where BookChapterCache passes its page number.
            list = AppDatabase.getInstance(MainApplication.getInstance())
                    .getResourceChapterDao().findChaptersAsc(programId, 1, sortType);
        } else {
            list = AppDatabase.getInstance(MainApplication.getInstance())
                    .getResourceChapterDao().findChaptersDesc(programId, 1, sortType);
        }

        // A missing or empty list returns null so the caller fetches.
        if (list != null && !list.isEmpty()) {
            // Only the first row's version is checked, since all rows of one reply are written
            // with one tag.
            if (!forceFetch && list.get(0).version != timeTag) {
                // 需要更新, 但是此次不更新
                return null;
            }

            List<ProgramChapterItem> chapterItems = new ArrayList<>();
            // 加密的Resource需要设置购买数据
            PriceInfoTable priceInfoTable = AppDatabase.getInstance(MainApplication.getInstance())
                    .getPriceDao().findPrice(1, programId);
            if (priceInfoTable != null) {
                for (ResourceChapterTable chapterTable : list) {
                    ProgramChapterItem item = EntityMapper.toProgramChapterItem(chapterTable);
                    // A new EntityPrice and PriceRights are built for each chapter from the same
                    // row, so every item sees identical rights.
                    EntityPrice price = EntityMapper.toEntityPrice(priceInfoTable);
                    PriceRights priceRights = new PriceRights(price);
                    // buy is 1 when everything is bought or this section is; otherwise it is 0.
                    item.buy = priceRights.isAllBuys() ? 1 : (priceRights.containsBuy(item.section) ? 1 : 0);
                    // payType is 0 whenever price.priceType is 0; otherwise it is 0 for sections
                    // containsFree reports and 1 for the rest.
                    item.payType = (price.priceType == 0) ? 0 : (priceRights.containsFree(item.section) ? 0 : 1);
                    chapterItems.add(item);
                }
            } else {
                for (ResourceChapterTable chapterTable : list) {
                    ProgramChapterItem item = EntityMapper.toProgramChapterItem(chapterTable);
                    chapterItems.add(item);
                }
            }
            return jsonParser.toJson(wrapResult(chapterItems));
        }

        return null;
    }

    @Override
    public void setSession(String json) {
        DataResult<List<ProgramChapterItem>> dataResult = (DataResult<List<ProgramChapterItem>>) jsonParser.fromJson(json,
                new TypeToken<DataResult<List<ProgramChapterItem>>>() {
                }.getType());

        // A null parse, non-zero status, or null or empty data stores nothing.
        if (dataResult == null || dataResult.getStatus() != 0
                || dataResult.getData() == null || dataResult.getData().isEmpty()) {
            return;
        }
        // One tag for the whole reply keeps every row's version equal.
        long timeTag = TimeUtils.getTimeTag(1.0F);

        List<ProgramChapterItem> list = dataResult.getData();
        List<ResourceChapterTable> records = new ArrayList<>();
        for (ProgramChapterItem chapterItem : list) {
            // Type 1 marks program rows, matching the type 1 price lookup in getSession.
            ResourceChapterTable record = EntityMapper.toProgramChapterTable(1, programId, sortType, timeTag, chapterItem);
            records.add(record);
        }

        AppDatabase.getInstance(MainApplication.getInstance()).getResourceChapterDao()
                .insertAll(records);
    }

}
