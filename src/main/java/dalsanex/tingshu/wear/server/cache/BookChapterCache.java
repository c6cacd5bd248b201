/*
 * Serves one page of a book's chapter list from the local database in the server's result shape,
 * and stores fetched pages back, through the SessionHolder getSession/setSession pair. setSession
 * stamps each row with the TimeUtils.getTimeTag(1.0F) tag. getSession returns cached JSON only
 * when the caller forces it or the first row's tag equals the current tag. A null return tells the
 * caller to fetch. On output, each chapter's buy and payType are recomputed from the book's stored
 * type 0 price row, which BookDetailCache writes.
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
import dalsanex.tingshu.wear.model.BookChapterItem;
import dalsanex.tingshu.wear.model.EntityPrice;
import dalsanex.tingshu.wear.utils.PriceRights;
import dalsanex.tingshu.wear.utils.TimeUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书章节缓存
 */

public class BookChapterCache implements SessionHolder {
    private long bookId; // 图书ID
    private int pageNum; // 页码
    /**
     * A value of 0 selects the ascending query and any other value the descending one; the value
     * is also stored with each row.
     */
    private int sortType; // 排序类型

    /**
     * One parser serves both directions for this instance.
     */
    private GsonHelper jsonParser = new GsonHelper();

    public BookChapterCache(long id, int sortType, int pageNum) {
        this.bookId = id;
        this.pageNum = pageNum;
        this.sortType = sortType;
    }

    /**
     * Status 0 is what setSession accepts, so the wrapped output has the same shape as a
     * successful server reply.
     */
    private DataResult<List<BookChapterItem>> wrapResult(List<BookChapterItem> list) {
        DataResult<List<BookChapterItem>> dataResult = new DataResult<>();
        dataResult.status = 0;
        dataResult.data = list;
        return dataResult;
    }

    @Override
    public String getSession(boolean forceFetch) {
        long timeTag = TimeUtils.getTimeTag(1.0F);

        List<ResourceChapterTable> list;
        if (sortType == 0) {
            list = AppDatabase.getInstance(MainApplication.getInstance())
                    .getResourceChapterDao().findChaptersAsc(bookId, pageNum, sortType);
        } else {
            list = AppDatabase.getInstance(MainApplication.getInstance())
                    .getResourceChapterDao().findChaptersDesc(bookId, pageNum, sortType);
        }

        // A missing or empty page returns null, sending the caller to the network.
        if (list != null && !list.isEmpty()) {
            // Only the first row's version is checked; all rows of a page share one tag because
            // setSession writes them together with a single tag.
            if (!forceFetch && list.get(0).version != timeTag) {
                // 需要更新, 但是此次不更新
                return null;
            }

            List<BookChapterItem> chapterItems = new ArrayList<>();
            // 加密的Resource需要设置购买数据
            PriceInfoTable priceInfoTable = AppDatabase.getInstance(MainApplication.getInstance())
                    .getPriceDao().findPrice(0, bookId);
            // Without a price row, items are returned as mapped, and buy and payType are not set
            // here.
            if (priceInfoTable != null) {
                EntityPrice price = EntityMapper.toEntityPrice(priceInfoTable);
                PriceRights priceRights = new PriceRights(price);
                for (ResourceChapterTable chapterTable : list) {
                    BookChapterItem item = EntityMapper.toBookChapterItem(chapterTable);
                    // buy is 1 when isAllBuys is true or this section is bought. For example,
                    // section 5 with 5 among the bought sections gives 1 even when isAllBuys is
                    // false.
                    item.buy = priceRights.isAllBuys() ? 1 : (priceRights.containsBuy(item.section) ? 1 : 0);
                    // payType is 0 whenever price.priceType is 0; otherwise it is 0 for sections
                    // containsFree reports and 1 for the rest.
                    item.payType = (price.priceType == 0) ? 0 : (priceRights.containsFree(item.section) ? 0 : 1);
                    chapterItems.add(item);
                }
            } else {
                for (ResourceChapterTable chapterTable : list) {
                    BookChapterItem item = EntityMapper.toBookChapterItem(chapterTable);
                    chapterItems.add(item);
                }
            }

            return jsonParser.toJson(wrapResult(chapterItems));
        }

        return null;
    }

    @Override
    public void setSession(String json) {
        DataResult<List<BookChapterItem>> dataResult = (DataResult<List<BookChapterItem>>) jsonParser.fromJson(json,
                new TypeToken<DataResult<List<BookChapterItem>>>() {
                }.getType());

        // A null parse, non-zero status, or null or empty data stores nothing, so earlier rows
        // stay untouched.
        if (dataResult == null || dataResult.getStatus() != 0
                || dataResult.getData() == null || dataResult.getData().isEmpty()) {
            return;
        }
        // One tag is taken before the loop, so every row of the page carries the same version,
        // which getSession relies on.
        long timeTag = TimeUtils.getTimeTag(1.0F);

        List<BookChapterItem> list = dataResult.getData();
        List<ResourceChapterTable> records = new ArrayList<>();
        for (BookChapterItem chapterItem : list) {
            // Type 0 marks book rows, matching the type 0 price lookup in getSession.
            ResourceChapterTable record = EntityMapper.toResourceChapterTable(0, bookId, sortType, pageNum,
                    timeTag, chapterItem);
            records.add(record);
        }

        AppDatabase.getInstance(MainApplication.getInstance()).getResourceChapterDao()
                .insertAll(records);
    }
}
