/*
 * Converts between model objects and the rows of the price, chapter and resource detail tables.
 * Prices are copied field by field in both directions. Chapters are stored as Gson JSON in the
 * row's json column, with key columns copied out beside it, and resource details are read back by
 * parsing their stored json. Every read parses only that json, so the json column alone determines
 * the rebuilt model.
 */
package dalsanex.tingshu.wear.db;

import dalsanex.tingshu.wear.db.entity.PriceInfoTable;
import dalsanex.tingshu.wear.db.entity.ResourceChapterTable;
import dalsanex.tingshu.wear.db.entity.ResourceDetailTable;
import dalsanex.tingshu.wear.model.BaseResouceDetail;
import dalsanex.tingshu.wear.model.BookChapterItem;
import dalsanex.tingshu.wear.model.EntityPrice;
import dalsanex.tingshu.wear.model.ProgramChapterItem;
import app.json.GsonHelper;

public class EntityMapper {

    /**
     * type and id come from the caller and become the row's composite key. Each listed price field
     * is copied directly from priceInfo, which must not be null.
     */
    public static PriceInfoTable toPriceTable(int type, long id, EntityPrice priceInfo) {
        PriceInfoTable priceInfoTable =  new PriceInfoTable();
        priceInfoTable.setType(type);
        priceInfoTable.setId(id);
        priceInfoTable.setPriceType(priceInfo.priceType);
        priceInfoTable.setPrice(priceInfo.price);
        priceInfoTable.setChoosePrice(priceInfo.choosePrice);
        priceInfoTable.setSections(priceInfo.sections);
        priceInfoTable.setEstimatedSections(priceInfo.estimatedSections);
        priceInfoTable.setFrees(priceInfo.frees);
        priceInfoTable.setBuys(priceInfo.buys);
        priceInfoTable.setStrategy(priceInfo.strategy);
        return priceInfoTable;
    }

    /**
     * Stores the whole item as JSON through a new GsonHelper so toBookChapterItem can rebuild it.
     * entityType, entityId, chapterId, sortType, pageNum and section are also kept as columns for
     * lookup. chapterId comes from entity.getId() and, with id, forms the table key.
     */
    public static ResourceChapterTable toResourceChapterTable(int type, long id, int sort, int pageNum, long version, BookChapterItem entity) {
        ResourceChapterTable resourceChapterTable = new ResourceChapterTable();
        resourceChapterTable.entityType = type;
        resourceChapterTable.entityId = id;
        resourceChapterTable.chapterId = entity.getId();
        resourceChapterTable.sortType = sort;
        resourceChapterTable.pageNum = pageNum;
        resourceChapterTable.section = entity.section;
        resourceChapterTable.version = version;
        resourceChapterTable.json = new GsonHelper().toJson(entity);
        return resourceChapterTable;
    }

    /**
     * Program chapters are keyed by audioId and always stored as pageNum 1.
     */
    public static ResourceChapterTable toProgramChapterTable(int type, long id, int sort, long version, ProgramChapterItem entity) {
        ResourceChapterTable resourceChapterTable = new ResourceChapterTable();
        resourceChapterTable.entityType = type;
        resourceChapterTable.entityId = id;
        resourceChapterTable.chapterId = entity.audioId;
        resourceChapterTable.sortType = sort;
        resourceChapterTable.pageNum = 1;
        resourceChapterTable.section = entity.section;
        resourceChapterTable.version = version;
        resourceChapterTable.json = new GsonHelper().toJson(entity);
        return resourceChapterTable;
    }

    /**
     * A null row gives null, so a missing cache entry passes straight through. Otherwise the
     * stored json is parsed into tClass, the detail subtype the caller asks for.
     */
    public static <T extends BaseResouceDetail> T fromResourceDetailTable(ResourceDetailTable resourceDetailTable, Class<T> tClass) {
        if (resourceDetailTable == null) {
            return null;
        }
        return new GsonHelper().fromJson(resourceDetailTable.json, tClass);
    }

    /**
     * Rebuilds the chapter from json alone, without reading the row's key columns back. The row
     * must have been written by toResourceChapterTable for the item's fields to match.
     */
    public static BookChapterItem toBookChapterItem(ResourceChapterTable resourceChapterTable) {
        return new GsonHelper().fromJson(resourceChapterTable.json, BookChapterItem.class);
    }

    /**
     * Reverses toPriceTable for the same eight fields, so a row written there round-trips those
     * values unchanged.
     */
    public static EntityPrice toEntityPrice(PriceInfoTable priceInfoTable) {
        EntityPrice entityPrice = new EntityPrice();
        entityPrice.priceType = priceInfoTable.getPriceType();
        entityPrice.price = priceInfoTable.getPrice();
        entityPrice.choosePrice = priceInfoTable.getChoosePrice();
        entityPrice.sections = priceInfoTable.getSections();
        entityPrice.estimatedSections = priceInfoTable.getEstimatedSections();
        entityPrice.frees = priceInfoTable.getFrees();
        entityPrice.buys = priceInfoTable.getBuys();
        entityPrice.strategy = priceInfoTable.getStrategy();
        return entityPrice;
    }

    /**
     * Parses json written by toProgramChapterTable. A row written from a BookChapterItem is parsed
     * into ProgramChapterItem's fields, and fields with no counterpart keep their defaults.
     */
    public static ProgramChapterItem toProgramChapterItem(ResourceChapterTable resourceChapterTable) {
        return new GsonHelper().fromJson(resourceChapterTable.json, ProgramChapterItem.class);
    }
}
