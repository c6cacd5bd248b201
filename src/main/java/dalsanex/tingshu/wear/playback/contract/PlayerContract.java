/*
 * Defines the contract between a player screen and its presenter: the presenter pushes item,
 * state, detail and collect updates to the View.
 */
package dalsanex.tingshu.wear.playback.contract;

import dalsanex.tingshu.mediaplayer.base.MusicItem;
import dalsanex.tingshu.wear.model.BaseResouceDetail;
import dalsanex.tingshu.wear.model.PlayerParams;

public interface PlayerContract {
    interface View {
        void onItemChanged(MusicItem<?> item);

        void onError(Throwable throwable);

        void onLoadingChanged(boolean show);

        void onDetailLoaded(int entityType, BaseResouceDetail detail);

        void onPlayerStateChanged(int state);

        void onNamesChanged(String bookName, String chapterName);

        void onCollectSynced();

        void onCollectChanged(boolean unCollect);

        /**
         * The flag passed back is the same one the presenter was asked to apply.
         */
        void onCollectFailed(boolean unCollect, Throwable error);
    }

    interface Presenter  {
        void bindParams(PlayerParams params);

        void playRecommend(boolean fetch);

        void setCollected(boolean collected);

        void syncCollects();

        void release();
    }
}
