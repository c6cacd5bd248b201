package dalsanex.tingshu.mediaplayer.base;

/**
 * Counts down to sleep from the end of an item; a pause cancels the count. No sleep time is set
 * anywhere in the app, so the count is only kept for the item that ended.
 */
class SleepTimer {
    private MusicItem<?> endedItem;

    /**
     * A second start replaces the kept item; cancel drops it.
     */
    public void start(MusicItem<?> item) {
        endedItem = item;
    }

    public void cancel() {
        endedItem = null;
    }
}
