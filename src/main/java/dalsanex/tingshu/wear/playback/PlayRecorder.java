/*
 * Persists listening progress each time the player reports it. onProgress drives both writes. The
 * latest position always goes to one preference entry as JSON, with the chapter item itself
 * serialized inside it. For users who are not logged in, a row is also added to the local
 * listen-record table, using pay type and tags from the cached resource detail when one exists.
 */
package dalsanex.tingshu.wear.playback;

import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.mediaplayer.callback.ProgressListener;
import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.EntityMapper;
import dalsanex.tingshu.wear.db.entity.ListenRecordTable;
import dalsanex.tingshu.wear.db.entity.ResourceDetailTable;
import dalsanex.tingshu.wear.model.BaseResouceDetail;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.model.PlayRecordInfo;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.DateUtils;
import dalsanex.tingshu.wear.utils.PreferenceHelper;

import app.json.GsonHelper;

import java.util.Date;

public class PlayRecorder implements ProgressListener {
    /**
     * The item's data must be a ChapterPlayItem, or the cast throws. Each call overwrites the
     * single stored entry, so only the newest position survives.
     */
    private void saveLastRecord(MusicItem<?> item, long progress) {
        ChapterPlayItem cpi = (ChapterPlayItem) item.getData();
        PlayRecordInfo info = new PlayRecordInfo(
                cpi.entityType, progress, item.getTotalTime(), "", new GsonHelper().toJson(cpi));
        PreferenceHelper preference = PreferenceHelper.getInstance(MainApplication.getInstance());
        preference.putString("play_last_record", new GsonHelper().toJson(info));
    }

    private void saveListenRecord(MusicItem<?> item, long progress) {
        ChapterPlayItem cpi = (ChapterPlayItem) item.getData();

        ListenRecordTable table = new ListenRecordTable();
        table.entityType = cpi.entityType;
        table.name = cpi.entityName;
        table.bookId = cpi.entityId;
        ResourceDetailTable detailTable = AppDatabase.getInstance(MainApplication.getInstance())
                .getResourceDetailDao().findDetail(cpi.entityType, cpi.entityId);

        // With no cached detail row, the record falls back to pay type 0 and null tags.
        BaseResouceDetail detail = null;
        if (detailTable != null) {
            detail = EntityMapper.fromResourceDetailTable(detailTable, BaseResouceDetail.class);
        }

        table.pageNum = cpi.pageNum;
        table.sonId = cpi.data.getId();
        table.payType = (detail == null) ? 0 : detail.payType;
        table.tags = (detail == null) ? null : detail.tags;
        table.listpos = cpi.data.section;
        // Progress arrives in milliseconds and is stored as whole seconds, truncating: 125400
        // becomes 125.
        table.playpos = (int) (progress / 1000L);
        table.date = DateUtils.formatDateTime(new Date());
        AppDatabase.getInstance(MainApplication.getInstance()).getListenRecordDao().insert(table);
    }

    @Override
    public void onProgress(MusicItem<?> item, long progress) {
        if (item == null) return;
        saveLastRecord(item, progress);
        // The last-record entry is written whether or not the user is logged in; only the table
        // row depends on login.
        if (!AccountUtils.isLoggedIn()) {
            saveListenRecord(item, progress);
        }
    }
}
