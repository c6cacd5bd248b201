/*
 * Lists a book's chapters in pages of 50. The first page shown is the one holding the chapter now
 * playing for this book, or page 1. currentPage is the earliest page in the list and loadedPage
 * the latest. Swipe-to-refresh adds the previous page at the top, load-more adds the next page at
 * the bottom, and a chapter-selector event jumps to the chosen page and reloads. The first load
 * also fetches the book detail, whose sort and sections are reused by later page requests and the
 * selector. Chapters become play items tagged with their page number.
 */
package dalsanex.tingshu.wear.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.callback.PlayerController;
import dalsanex.tingshu.wear.base.CustomThrowable;
import dalsanex.tingshu.wear.event.ChapterSelection;
import dalsanex.tingshu.wear.model.BookChapterItem;
import dalsanex.tingshu.wear.model.BookDetail;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.server.ServerApi;
import dalsanex.tingshu.wear.ui.dialog.ChapterSelectorActivity;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookChapterListActivity extends AbstractChapterListActivity<BookChapterItem> {
  /**
   * The two counters start equal and are set again in initView from the playing item's page.
   */
  private int currentPage = 1;
  private int loadedPage = currentPage;

  /**
   * Set by the first successful loadChapters. Later page requests read its sort, and
   * openChapterSelector returns early while it is null.
   */
  private BookDetail bookDetail;


  /**
   * Tags each chapter with this book, entity type 0 and its page. getPlayingPage reads that page
   * back from the player's current item.
   */
  private ChapterPlayItem<BookChapterItem> createPlayItem(BookChapterItem data, int pageNum) {
    ChapterPlayItem<BookChapterItem> item = new ChapterPlayItem<>();
    item.entityId = entityId;
    item.entityName = entityName;
    item.entityType = 0;
    item.pageNum = pageNum;
    item.data = data;
    return item;
  }

  /**
   * After a page is added at the top, its items sit at indexes 0 to size-1. With 50 new items,
   * index 49 moves to the top edge.
   */
  private void scrollToLast(List<ChapterPlayItem<BookChapterItem>> items) {
    if (items.size() > 0) {
      LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
      if (manager != null) {
        manager.scrollToPositionWithOffset(items.size() - 1, 0);
      }
    }
  }

  private void loadChapters() {
    stateManager.showState("LOADING");
    // Clamps currentPage to at least 1, so 0 or a negative value becomes 1.
    currentPage = currentPage <= 1 ? 1 : currentPage;
    addDisposable(ServerApi.fetchBookDetail(273, entityId)
        .flatMap(new Function<BookDetail, ObservableSource<List<BookChapterItem>>>() {
          @Override
          public ObservableSource<List<BookChapterItem>> apply(BookDetail bookDetail) {
            BookChapterListActivity.this.bookDetail = bookDetail;
            // Chaining through flatMap stores the detail before the page request reads its sort.
            return ServerApi.fetchBookResources(273, entityId, BookChapterListActivity.this.bookDetail.sort, currentPage, 50);
          }
        })
        .map(new Function<List<BookChapterItem>, List<ChapterPlayItem<BookChapterItem>>>() {
          @Override
          public List<ChapterPlayItem<BookChapterItem>> apply(List<BookChapterItem> chapterItems) {
            List<ChapterPlayItem<BookChapterItem>> result = new ArrayList<>();
            for (BookChapterItem bookChapterItem : chapterItems) {
              // Tags the items with currentPage as it stands when the response is mapped.
              result.add(createPlayItem(bookChapterItem, currentPage));
            }
            return result;
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<ChapterPlayItem<BookChapterItem>>>() {
          @Override
          public void accept(List<ChapterPlayItem<BookChapterItem>> items) {
            // A full page of 50 means more may follow, and fewer marks the end. The call is
            // repeated after setItems when the list has items.
            finishLoading(items.size() >= 50, false);
            stateManager.showContent();
            // The list now holds only this page, so the latest page equals the earliest.
            loadedPage = currentPage;
            if (items.isEmpty()) {
              menuLayout.setVisibility(View.GONE);
              stateManager.showState("EMPTY");
            } else {
              // 显示菜单栏
              menuLayout.setVisibility(View.VISIBLE);

              // 显示选集按钮
              sectionButton.setVisibility(View.VISIBLE);

              adapter.setItems(items);

              finishLoading(items.size() >= 50, false);

              syncWithPlayer();
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            // 隐藏菜单栏
            menuLayout.setVisibility(View.GONE);

            stateManager.showContent();
            if (throwable instanceof CustomThrowable) {
              switch (((CustomThrowable) throwable).status) {
                case 1:
                case 20:
                  stateManager.showState("OFFLINE");
                  break;
                case 7001:
                  stateManager.showState("COPYRIGHT");
                  break;
                default:
                  stateManager.showState("ERROR");
                  break;
              }
            } else {
              stateManager.showState("ERROR");
            }
          }
        }));
  }

  private void loadPrevPage() {
    // The page just before currentPage, never below 1: page 3 gives 2, while pages 1 and 2 both
    // give 1.
    final int targetPage = currentPage - 1 <= 1 ? 1 : currentPage - 1;
    addDisposable(ServerApi.fetchBookResources(273, entityId, bookDetail.sort, targetPage, 50)
        .map(new Function<List<BookChapterItem>, List<ChapterPlayItem<BookChapterItem>>>() {
          @Override
          public List<ChapterPlayItem<BookChapterItem>> apply(List<BookChapterItem> chapterItems) {
            List<ChapterPlayItem<BookChapterItem>> result = new ArrayList<>();
            for (BookChapterItem bookChapterItem : chapterItems) {
              result.add(createPlayItem(bookChapterItem, targetPage));
            }
            return result;
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<ChapterPlayItem<BookChapterItem>>>() {
          @Override
          public void accept(List<ChapterPlayItem<BookChapterItem>> items) {
            // On page 1 the fetched page replaces the list instead of being added again, and
            // loadedPage drops back to 1. Otherwise the page goes in at the top and currentPage
            // moves back to it.
            if (currentPage == 1) {
              adapter.setItems(items);
              loadedPage = currentPage;
            } else {
              currentPage = targetPage;
              adapter.addItemsAt(0, items);

              scrollToLast(items);
            }

            finishLoading(items.size() >= 50, false);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            // On failure, loading is finished while reporting that more pages may follow.
            finishLoading(true, false);
          }
        }));
  }

  private void loadNextPage() {
    // Raised before the request so the mapping tags items with the new page, and lowered again on
    // error so a retry asks for the same page: 3 becomes 4 and falls back to 3 on failure.
    loadedPage += 1;
    addDisposable(ServerApi.fetchBookResources(273, entityId, bookDetail.sort, loadedPage, 50)
        .map(new Function<List<BookChapterItem>, List<ChapterPlayItem<BookChapterItem>>>() {
          @Override
          public List<ChapterPlayItem<BookChapterItem>> apply(List<BookChapterItem> chapterItems) {
            List<ChapterPlayItem<BookChapterItem>> result = new ArrayList<>();
            for (BookChapterItem bookChapterItem : chapterItems) {
              result.add(createPlayItem(bookChapterItem, loadedPage));
            }
            return result;
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<ChapterPlayItem<BookChapterItem>>>() {
          @Override
          public void accept(List<ChapterPlayItem<BookChapterItem>> items) {
            adapter.addItems(items);
            // A full page of 50 keeps load-more available.
            showResult(items.size() >= 50, true);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable error) {
            loadedPage--;
            showResult(true, true);
          }
        }));
  }

  /**
   * Returns the playing chapter's page when it belongs to this book, and 1 otherwise.
   */
  private int getPlayingPage() {
    int page = 1;
    PlayerController player = PlayerServiceManager.getInstance().getBinder();
    if (player != null && player.getCurrentItem() != null) {
      ChapterPlayItem<BookChapterItem> item = (ChapterPlayItem<BookChapterItem>) player.getCurrentItem().getData();
      if (item.entityId == entityId) {
        return item.pageNum;
      }
    }
    return page;
  }

  private void openChapterSelector() {
    if (bookDetail == null) {
      return;
    }
    Intent intent = new Intent(this, ChapterSelectorActivity.class);
    intent.putExtra("sections", bookDetail.sections);
    intent.putExtra("sort", bookDetail.sort);
    intent.putExtra("pos", getCurrentSection());
    startActivity(intent);
  }

  /**
   * Looks at the item just after the first visible row and returns its section. If getItem yields
   * null, it returns that index instead; an empty list gives -1 from findFirstVisibleItemPosition
   * and so returns 0.
   */
  private int getCurrentSection() {
    int pos = 0;
    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
    if (manager != null) {
      pos = manager.findFirstVisibleItemPosition();
    }

    ChapterPlayItem<BookChapterItem> item = adapter.getItem(pos + 1);
    return item != null ? item.data.section : pos + 1;
  }

  @Override
  protected void initView() {
    super.initView();

    // 隐藏排序按钮
    sortButton.setVisibility(View.GONE);

    // 隐藏选集按钮
    sectionButton.setVisibility(View.GONE);

    // 选集
    sectionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openChapterSelector();
      }
    });

    // Runs after super.initView has read entityId, which getPlayingPage needs for its book match.
    currentPage = getPlayingPage();
    loadedPage = currentPage;
  }

  @Override
  protected void loadData(boolean fromSwipe) {
    if (fromSwipe) {
      loadPrevPage();
    } else {
      loadChapters();
    }
  }

  @Override
  protected void onLoadMore() {
    loadNextPage();
  }

  @Override
  public int getEntityType() {
    // Type 0 makes the base class pass true to its adapter and ask for price type 1.
    return 0;
  }

  /**
   * The base class's EventBus registration also delivers this event. Both counters move to the
   * chosen chapter's page before a full reload.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChapterSelectorEvent(ChapterSelection event) {
    currentPage = event.chapter.pageNum;
    loadedPage = currentPage;
    loadChapters();
  }
}
