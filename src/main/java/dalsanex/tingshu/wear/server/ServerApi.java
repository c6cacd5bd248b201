/*
 * Wraps the audiobook service's HTTP endpoints in static methods, most of which return an RxJava
 * Observable that starts its request only when subscribed, because the work sits inside an
 * Observable.create lambda. Each method puts its arguments into a TreeMap, sends a GET or POST
 * through OkHttpUtils, and lets a JsonCallback parse the body into DataResult or a model type.
 * Some requests also attach a CacheInterceptor. A status of 0 leads to onNext, and every other
 * outcome goes through emitError. A few methods build on others: searchItems maps searchBatch,
 * addCollectAction feeds postCollectActions, and fetchEntityPrice wraps the blocking
 * queryEntityPrice.
 */
package dalsanex.tingshu.wear.server;

import android.text.TextUtils;

import app.net.callback.JsonCallback;
import app.interceptor.CacheInterceptor;
import app.json.GsonHelper;

import dalsanex.tingshu.wear.base.CustomThrowable;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.db.entity.CollectTable;
import dalsanex.tingshu.wear.db.entity.ListenRecordTable;
import dalsanex.tingshu.wear.model.AblumnRecommItem;
import dalsanex.tingshu.wear.model.BookChapterItem;
import dalsanex.tingshu.wear.model.BookDetail;
import dalsanex.tingshu.wear.model.ClassifyParentInfo;
import dalsanex.tingshu.wear.model.CollectAction;
import dalsanex.tingshu.wear.model.EntityPath;
import dalsanex.tingshu.wear.model.EntityPrice;
import dalsanex.tingshu.wear.model.ProgramChapterItem;
import dalsanex.tingshu.wear.model.ProgramDetailPage;
import dalsanex.tingshu.wear.model.QRCodeInfo;
import dalsanex.tingshu.wear.model.QRCodeStatus;
import dalsanex.tingshu.wear.model.RecommInfo;
import dalsanex.tingshu.wear.model.SearchAllInfo;
import dalsanex.tingshu.wear.model.SearchItem;
import dalsanex.tingshu.wear.model.UserBuyInfo;
import dalsanex.tingshu.wear.model.UserInfo;
import dalsanex.tingshu.wear.server.cache.BookChapterCache;
import dalsanex.tingshu.wear.server.cache.BookDetailCache;
import dalsanex.tingshu.wear.server.cache.BookPriceCache;
import dalsanex.tingshu.wear.server.cache.ProgramChapterCache;
import dalsanex.tingshu.wear.server.cache.ProgramDetailCache;
import dalsanex.tingshu.wear.server.cache.StringCache;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.DateUtils;
import dalsanex.tingshu.wear.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; every member is static, and the only per-call state is the local parameter map
 * and the callback built inside each method.
 */
public class ServerApi {

    /**
     * Each subscription runs the lambda again, so each subscriber triggers its own request;
     * cacheMode is handed to CacheInterceptor unchanged.
     */
    public static Observable<List<ClassifyParentInfo.TypeItem>> fetchTypeList(int cacheMode) {
        return Observable.create(emitter -> {
            // No query parameters are sent, so the StringCache path is built from the bare URL
            // only.
            OkHttpUtils.get()
                    .url("http://api.audiobook.example/yyting/bookclient/typeFilteredList.action")
                    .build()
                    .addInterceptor(new CacheInterceptor(cacheMode, new StringCache(RequestPaths.buildPath("http://api.audiobook.example/yyting/bookclient/typeFilteredList.action"))))
                    .execute(new JsonCallback<DataResult<ClassifyParentInfo>>(new TypeToken<DataResult<ClassifyParentInfo>>() {}) {
                        @Override
                        public void onResponse(DataResult<ClassifyParentInfo> response, int id) {
                            // Only status 0 counts as success; any other status or a null parse
                            // becomes a plain Throwable, so subscribers get neither the server
                            // code nor its message here.
                            if (response != null && response.status == 0) {
                                // Emits only the type list taken out of the ClassifyParentInfo
                                // payload, not the wrapper around it.
                                emitter.onNext(response.data.getTypeList());
                                emitter.onComplete();
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network and parse failures from the HTTP layer arrive here and are
                            // forwarded through emitError, which drops them once the subscriber
                            // has disposed.
                            emitError(emitter, e);
                        }
                    });
        });
    }

    public static Observable<List<UserBuyInfo>> fetchBuyBookList(final int type, final int pageNum, final int pageSize) {
        return Observable.create(emitter -> {
            // A TreeMap iterates its keys in sorted order, so these parameters come out as p, s, t
            // whatever order they are put in.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("t", String.valueOf(type));
            params.put("p", String.valueOf(pageNum));
            params.put("s", String.valueOf(pageSize));

            OkHttpUtils.get()
                    .url("http://api.audiobook.example/yyting/tradeclient/getBuyBookList.action")
                    .params(params)
                    .build()
                    .execute(new JsonCallback<DataResult<List<UserBuyInfo>>>(new TypeToken<DataResult<List<UserBuyInfo>>>() {}) {
                        @Override
                        public void onResponse(DataResult<List<UserBuyInfo>> response, int id) {
                            if (response != null) {
                                // Status 2 is not a failure here: it emits an empty list, so a
                                // caller sees no purchases instead of an error. For example,
                                // status 0 passes the server list on, status 2 yields [], and
                                // status 1 becomes a plain Throwable.
                                if (response.status == 0) {
                                    emitter.onNext(response.getData());
                                } else if (response.status == 2) {
                                    emitter.onNext(new ArrayList<UserBuyInfo>());
                                } else {
                                    emitError(emitter, new Throwable());
                                }
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });

    }

    public static Observable<List<RecommInfo.ClassifyItem>> fetchRecommendTypes(int cacheMode, final int type, final long typeId, final int size) {
        return Observable.create(emitter -> {
            // The same sorted map is given both to the request and to buildPathWithParams, so the
            // cache path changes whenever type, typeId or size changes; the 8.0F argument goes to
            // StringCache as given.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("type", String.valueOf(type));
            params.put("typeId", String.valueOf(typeId));
            params.put("size", String.valueOf(size));

            OkHttpUtils.get()
                    .url("http://apis.audiobook.example/yyting/bookclient/getRecommendTypes.action")
                    .params(params)
                    .build()
                    .addInterceptor(new CacheInterceptor(cacheMode, new StringCache(RequestPaths.buildPathWithParams("http://apis.audiobook.example/yyting/bookclient/getRecommendTypes.action", params), 8.0F)))
                    .execute(new JsonCallback<DataResult<List<RecommInfo>>>(new TypeToken<DataResult<List<RecommInfo>>>() {}) {
                        @Override
                        public void onResponse(DataResult<List<RecommInfo>> response, int id) {
                            // A null or empty data list is an error. Otherwise only the first
                            // RecommInfo is read and its ClassifyItem list is emitted, so any
                            // later RecommInfo entries in the response are ignored.
                            if (response != null && response.status == 0
                                    && response.data != null && !response.data.isEmpty()) {
                                List<RecommInfo.ClassifyItem> itemList = response.data.get(0).getList();
                                emitter.onNext(itemList);
                                emitter.onComplete();
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });

        });
    }

    /**
     * 获取书籍详情
     */
    public static Observable<BookDetail> fetchBookDetail(int cacheMode, final long bookId) {
        // BookDetail is parsed as the whole body rather than inside DataResult, so the status and
        // msg checked below are fields of BookDetail itself.
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("id", String.valueOf(bookId));

            // The BookDetailCache is built from bookId, the only parameter this request sends.
            OkHttpUtils.get()
                    .url("http://apis.audiobook.example/yyting/bookclient/ClientGetBookDetail.action")
                    .params(params)
                    .build()
                    .addInterceptor(new CacheInterceptor(cacheMode, new BookDetailCache(bookId)))
                    .execute(new JsonCallback<BookDetail>(BookDetail.class) {
                        @Override
                        public void onResponse(BookDetail response, int id) {
                            if (response != null) {
                                if (response.status == 0) {
                                    emitter.onNext(response);
                                } else {
                                    // A non-zero status is wrapped in CustomThrowable with the
                                    // server's status and msg, so subscribers can react to
                                    // specific codes; a null body has no status to report and gets
                                    // a plain Throwable.
                                    emitError(emitter, new CustomThrowable(response.status, response.msg));
                                }
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * 专辑节目列表
     */
    public static Observable<List<ProgramChapterItem>> fetchAlbumnAudios(final int cacheMode, final long albumnId, final int sortType) {
        // The album id and sort type sent to the server are the same two values used to build the
        // ProgramChapterCache.
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("ablumnId", String.valueOf(albumnId));
            params.put("sortType", String.valueOf(sortType));

            OkHttpUtils.get()
                    .url("http://apis.audiobook.example/yyting/snsresource/getAblumnAudios.action")
                    .params(params)
                    .build()
                    .addInterceptor(new CacheInterceptor(cacheMode, new ProgramChapterCache(albumnId, sortType)))
                    .execute(new JsonCallback<DataResult<List<ProgramChapterItem>>>(new TypeToken<DataResult<List<ProgramChapterItem>>>() {}) {
                        @Override
                        public void onResponse(DataResult<List<ProgramChapterItem>> response, int id) {
                            if (response != null) {
                                if (response.getStatus() == 0) {
                                    emitter.onNext(response.getData());
                                } else {
                                    // The server's code and message travel in CustomThrowable, so
                                    // an error status can be told apart from a network failure
                                    // arriving through onError.
                                    emitError(emitter, new CustomThrowable(response.getStatus(), response.getMsg()));
                                }
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * 书章节列表
     */
    public static Observable<List<BookChapterItem>> fetchBookResources(final int cacheMode, final long bookId, final int sortType, final int pageNum, final int pageSize) {
        // Pages through a book's chapters. The server gets bookId, sortType, pageNum and pageSize,
        // while the BookChapterCache is built from bookId, sortType and pageNum.
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("bookId", String.valueOf(bookId));
            params.put("sortType", String.valueOf(sortType));
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", String.valueOf(pageSize));

            OkHttpUtils.get()
                    .url("http://apis.audiobook.example/yyting/bookclient/ClientGetBookResource.action")
                    .params(params)
                    .build()
                    .addInterceptor(new CacheInterceptor(cacheMode, new BookChapterCache(bookId, sortType, pageNum)))
                    .execute(new JsonCallback<DataResult<List<BookChapterItem>>>(new TypeToken<DataResult<List<BookChapterItem>>>() {}) {
                        @Override
                        public void onResponse(DataResult<List<BookChapterItem>> response, int id) {
                            if (response != null) {
                                if (response.getStatus() == 0) {
                                    // The page's chapter list is emitted as received, so an empty
                                    // list for a page past the end is passed on rather than turned
                                    // into an error.
                                    emitter.onNext(response.getData());
                                } else {
                                    emitError(emitter, new CustomThrowable(response.getStatus(), response.getMsg()));
                                }
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });

        });
    }

    /**
     * 获取资源路径
     */
    public static Observable<EntityPath> fetchEntityPath(final int entityType, final long entityId, final int opType, final List<Long> sections, final int type) {
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();

            params.put("entityType", String.valueOf(entityType));
            params.put("entityId", String.valueOf(entityId));
            params.put("opType", String.valueOf(opType));
            // The whole sections list travels as a single JSON text parameter built by GsonHelper,
            // not as repeated query keys.
            params.put("sections", new GsonHelper().toJson(sections));
            params.put("type", String.valueOf(type));

            // No CacheInterceptor is attached, so unlike the detail and chapter requests, this
            // path lookup goes to the server on each subscription.
            OkHttpUtils.get()
                    .url("http://apis.audiobook.example/yyting/gateway/entityPath.action")
                    .params(params)
                    .build()
                    .execute(new JsonCallback<DataResult<List<EntityPath>>>(new TypeToken<DataResult<List<EntityPath>>>() {}) {
                        @Override
                        public void onResponse(DataResult<List<EntityPath>> response, int id) {
                            if (response != null) {
                                if (response.status == 0) {
                                    // Status 0 with a null or empty list is still an error.
                                    // Otherwise only the first EntityPath is emitted, even if
                                    // sections named several items.
                                    if (response.data != null && !response.data.isEmpty()) {
                                        emitter.onNext(response.getData().get(0));
                                        emitter.onComplete();
                                    } else {
                                        emitError(emitter, new Throwable());
                                    }
                                } else {
                                    emitError(emitter, new CustomThrowable(response.getStatus(), response.getMsg()));
                                }
                            } else {
                                emitError(emitter, new Throwable());
                            }

                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * 创建二维码
     */
    public static Observable<DataResult<QRCodeInfo>> createQRCode(final int type, final int entityType, final long entityId, final int section) {
        // Emits the whole DataResult rather than its data, so callers read the QRCodeInfo through
        // the wrapper.
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("type", String.valueOf(type));
            params.put("entityType", String.valueOf(entityType));
            params.put("entityId", String.valueOf(entityId));
            params.put("section", String.valueOf(section));

            OkHttpUtils.get()
                    .url("https://api.audiobook.example/yyting/qrcode/createQRCode.action")
                    .params(params)
                    .build()
                    .execute(new JsonCallback<DataResult<QRCodeInfo>>(new TypeToken<DataResult<QRCodeInfo>>() {}) {
                        @Override
                        public void onResponse(DataResult<QRCodeInfo> response, int id) {
                            // Any non-zero status is reported as a plain Throwable without the
                            // server code, whereas fetchQRCodeStatus wraps the code in
                            // CustomThrowable.
                            if (response != null && response.status == 0) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });

        });
    }

    /**
     * 查询二维码状态
     */
    public static Observable<DataResult<QRCodeStatus>> fetchQRCodeStatus(final int type, final String qrcodeKey) {
        // qrcodeKey is put into the map as given; a null key would be a null map value, since
        // TreeMap accepts null values.
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("type", String.valueOf(type));
            params.put("qrcodeKey", qrcodeKey);

            OkHttpUtils.get()
                    .url("https://api.audiobook.example/yyting/qrcode/getQRCodeStatus.action")
                    .params(params)
                    .build()
                    .execute(new JsonCallback<DataResult<QRCodeStatus>>(new TypeToken<DataResult<QRCodeStatus>>() {}) {
                        @Override
                        public void onResponse(DataResult<QRCodeStatus> response, int id) {
                            if (response != null) {
                                if (response.getStatus() == 0) {
                                    // As with createQRCode, the whole DataResult is emitted on
                                    // status 0, followed by completion.
                                    emitter.onNext(response);
                                    emitter.onComplete();
                                } else {
                                    // A non-zero status keeps its code and message in
                                    // CustomThrowable, so a subscriber can tell a server-side
                                    // state apart from a transport failure.
                                    emitError(emitter, new CustomThrowable(response.getStatus(), response.getMsg()));
                                }
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * 获取书或专辑
     */
    public static Observable<List<SearchItem>> searchItems(int type, String keyWord, int pageNum, int pageSize) {
        // Runs searchBatch with searchOption "1,2" and flattens the result into one list, with the
        // book results first and then the album results. For example, 3 books and 2 albums give a
        // 5-item list with the books at indices 0 to 2; a missing or empty group adds nothing.
        return searchBatch(type, keyWord, "1,2", pageNum, pageSize)
                .map(new Function<SearchAllInfo, List<SearchItem>>() {

                    @Override
                    public List<SearchItem> apply(SearchAllInfo info) {
                        SearchAllInfo.ResultMode<SearchItem> book = info.getBookResult();
                        SearchAllInfo.ResultMode<SearchItem> album = info.getAlbumResult();
                        List<SearchItem> items = new ArrayList<>();
                        if (book != null && book.getList().size() > 0) {
                            items.addAll(book.getList());
                        }
                        if (album != null && album.getList().size() > 0) {
                            items.addAll(album.getList());
                        }
                        return items;
                    }
                });
    }

    /**
     * 相关推荐的专辑数据
     */
    public static Observable<List<AblumnRecommItem>> fetchRecommendAlbumns(final int cacheMode, final String opType, final long referId, final int size, final int type, final boolean needFlag, final long typeId) {
        // needFlag is sent as the text true or false produced by String.valueOf, and opType is
        // passed through unchanged.
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("opType", opType);
            params.put("referId", String.valueOf(referId));
            params.put("size", String.valueOf(size));
            params.put("type", String.valueOf(type));
            params.put("needFlag", String.valueOf(needFlag));
            params.put("typeId", String.valueOf(typeId));

            // As in fetchRecommendTypes, the StringCache path comes from the URL and the same
            // sorted map, so any change in the six parameters changes the path.
            OkHttpUtils.get()
                    .url("http://apis.audiobook.example/yyting/snsresource/getRecommendAblumns.action")
                    .params(params)
                    .build()
                    .addInterceptor(new CacheInterceptor(cacheMode, new StringCache(RequestPaths.buildPathWithParams("http://apis.audiobook.example/yyting/snsresource/getRecommendAblumns.action", params), 8.0F)))
                    .execute(new JsonCallback<DataResult<List<AblumnRecommItem>>>(new TypeToken<DataResult<List<AblumnRecommItem>>>() {}) {
                        @Override
                        public void onResponse(DataResult<List<AblumnRecommItem>> response, int id) {
                            // An empty recommendation list is handled like a bad status, so onNext
                            // only ever receives a non-empty list here.
                            if (response != null && response.status == 0
                                    && response.data != null && !response.data.isEmpty()) {
                                emitter.onNext(response.getData());
                                emitter.onComplete();
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * 批量获取书跟专辑完整的数据
     */
    public static Observable<SearchAllInfo> searchBatch(int type, String keyWord, String searchOption, int pageNum, int pageSize) {
        // keyWord and searchOption are sent as given; the parsed SearchAllInfo is emitted whole,
        // and searchItems reads its book and album groups.
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("type", String.valueOf(type));
            params.put("keyWord", keyWord);
            params.put("searchOption", searchOption);
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", String.valueOf(pageSize));

            OkHttpUtils.get()
                    .url("http://apis.audiobook.example/yyting/search/searchBatch.action")
                    .params(params)
                    .build()
                    .execute(new JsonCallback<DataResult<SearchAllInfo>>(new TypeToken<DataResult<SearchAllInfo>>() {}) {
                        @Override
                        public void onResponse(DataResult<SearchAllInfo> response, int id) {
                            // Only status 0 emits, and the data passes on even when both of its
                            // groups are empty.
                            if (response != null && response.status == 0) {
                                emitter.onNext(response.getData());
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * 获取价格信息
     */
    public static Observable<EntityPrice> fetchEntityPrice(final long entityId, final int entityType) {
        // Runs the blocking queryEntityPrice inside the subscribe lambda, so the request happens
        // on whichever thread subscribes; a null result, meaning no usable price, becomes a plain
        // Throwable.
        return Observable.create(emitter -> {
            EntityPrice entityPrice = queryEntityPrice(entityId, entityType);
            if (entityPrice != null) {
                emitter.onNext(entityPrice);
            } else {
                emitError(emitter, new Throwable());
            }
        });
    }

    /**
     * 添加收藏操作
     */
    public static Observable<DataResult> addCollectAction(long srcEntityId, int srcType, int opType) {
        // Wraps one action in a single-element list so the batch sender postCollectActions can be
        // reused. For example, srcEntityId 42, srcType 1 and opType 2 become a list holding one
        // CollectAction with those three values.
        List<CollectAction> actionList = new ArrayList<>();
        CollectAction collectAction = new CollectAction();
        collectAction.setSrcType(srcType);
        collectAction.setSrcEntityId(srcEntityId);
        collectAction.setOpType(opType);
        actionList.add(collectAction);
        return postCollectActions(actionList);
    }

    /**
     * 获取收藏夹内容
     */
    public static Observable<List<CollectTable>> fetchFolderEntities(final long folderId, final int type, final String opType) {
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("folderId", String.valueOf(folderId));
            params.put("type", String.valueOf(type));
            // The page size is fixed at 100, and this method sends no page number.
            params.put("pageSize", String.valueOf(100));
            params.put("opType", opType);

            OkHttpUtils.get()
                    .url("http://api.audiobook.example/yyting/collection/getFolderEntities.action")
                    .params(params)
                    .build()
                    .execute(new JsonCallback<DataResult<List<CollectTable>>>(new TypeToken<DataResult<List<CollectTable>>>() {}) {
                        @Override
                        public void onResponse(DataResult<List<CollectTable>> response, int id) {
                            // Only status 0 emits the entity list; any other status becomes a
                            // plain Throwable without the server message.
                            if (response != null && response.status == 0) {
                                emitter.onNext(response.getData());
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * 自动登录
     */
    public static Observable<DataResult<UserInfo>> autoLogin(final String qrcodeKey) {
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("qrcodeKey", qrcodeKey);

            OkHttpUtils.get()
                    .url("https://api.audiobook.example/yyting/usercenter/autoLogin.action")
                    .params(params)
                    .build()
                    .execute(new JsonCallback<DataResult<UserInfo>>(new TypeToken<DataResult<UserInfo>>() {}) {
                        @Override
                        public void onResponse(DataResult<UserInfo> response, int id) {
                            if (response != null) {
                                if (response.getStatus() == 0) {
                                    // The user is stored through AccountUtils before onNext, so
                                    // code that reacts to the emission can already read the saved
                                    // account, as postCollectActions does when it reads the folder
                                    // id.
                                    AccountUtils.saveUser(response.getData(), true);
                                    emitter.onNext(response);
                                } else {
                                    emitError(emitter, new CustomThrowable(response.getStatus(), response.getMsg()));
                                }
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });

        });
    }

    /**
     * 添加最近收听
     */
    public static Observable<DataResult> addRecentListen(final List<ListenRecordTable> items) {
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            // Builds a body of the form {"list":[...]} with one object per record, sent as the
            // single form field named list; an empty items list still sends {"list":[]}.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            String response;
            try {
                //逐个遍历，每本书放入一个{}内，并表明收听信息
                for (ListenRecordTable table : items) {
                    JSONObject obj = new JSONObject();
                    obj.put("bookId", String.valueOf(table.bookId));
                    obj.put("listpos", String.valueOf(table.listpos));
                    obj.put("pagenum", String.valueOf(table.pageNum));
                    obj.put("playpos", String.valueOf(table.playpos));
                    obj.put("entityType", String.valueOf(table.entityType));
                    obj.put("sonId", String.valueOf(table.sonId));
                    // createTime is the moment of upload, not of listening, taken again for each
                    // record. playSeconds is sent as the number 0 and isDelete as 1, while the
                    // other fields are sent as strings.
                    obj.put("createTime", DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    obj.put("name", table.name);
                    obj.put("playSeconds", 0);
                    obj.put("isDelete", 1);
                    jsonArray.put(obj);
                }

                jsonObject.put("list", jsonArray);
                params.put("list", jsonObject.toString());

                // This execute() returns the body text directly, so the POST runs synchronously on
                // the subscribing thread instead of through a callback.
                response = OkHttpUtils.post()
                        .url("http://api.audiobook.example/yyting/bookclient/ClientAddRecentListen.action")
                        .params(params)
                        .build()
                        .execute();
                DataResult result = null;
                // An empty body leaves result null and falls into the error branch; the body is
                // parsed as a raw DataResult because only its status is checked.
                if (!StringUtils.isEmpty(response)) {
                    result = new GsonHelper().fromJson(response, DataResult.class);
                }
                if (result != null && result.status == 0) {
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    emitError(emitter, new Throwable());
                }
            } catch (Exception e) {
                // JSON building, the request and parsing all sit inside the try, so an exception
                // from any of them reaches the subscriber through emitError after being printed.
                e.printStackTrace();
                emitError(emitter, e);
            }
        });
    }

    /**
     * 上报播放与下载数据
     */
    public static void reportPlayAndDown(final long entityId, int entityType, final long playTime, final long stopTime) {
        // entityType 2 is reported as type 1 and every other value is sent unchanged; for example,
        // entityType 2 sends type=1 and entityType 3 sends type=3.
        int type = entityType;
        if (type == 2) {
            type = 1;
        }

        {
            // type is reassigned above, so the lambda needs this effectively final copy to capture
            // it.
            int finalType = type;
            // Fire-and-forget: the request runs on Schedulers.io() and the method returns at once.
            // The supplied error consumer swallows failures, so they do not surface as RxJava's
            // missing-handler error.
            Observable.create(emitter -> {
                TreeMap<String, String> params = new TreeMap<>();
                params.put("id", String.valueOf(entityId));
                params.put("type", String.valueOf(finalType));
                // op is fixed at 1, and playTime and stopTime are added only when positive, so a
                // zero or negative time leaves that field out of the request.
                params.put("op", String.valueOf(1));
                if (playTime > 0) {
                    params.put("playTime", String.valueOf(playTime));
                }
                if (stopTime > 0) {
                    params.put("stopTime", String.valueOf(stopTime));
                }

                // The response body is discarded and the lambda emits nothing, so the subscriber's
                // handlers only run if the request throws.
                OkHttpUtils.get().url("http://monitor.audiobook.example/upload/playAndDown")
                        .params(params)
                        .build()
                        .execute();
                // a report that fails, as offline, is dropped
            }).subscribeOn(Schedulers.io()).subscribe(result -> { }, error -> { });
        }
    }

    /**
     * 提交收藏操作
     */
    private static Observable<DataResult> postCollectActions(final List<CollectAction> actionList) {
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // SimpleDateFormat holds mutable state; a new local instance per subscription, pinned
            // to Locale.CHINA, keeps concurrent subscriptions from sharing one.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

            for (CollectAction action : actionList) {
                JSONObject actionJson = new JSONObject();
                // folderId is read from the user held by AccountUtils, so a user has to be stored
                // before this runs, for example by autoLogin. Each action is stamped with the time
                // it is serialized, and an exception thrown here reaches the subscriber as onError
                // through Observable.create.
                actionJson.put("srcType", action.getSrcType())
                        .put("folderId", AccountUtils.getUser().getFolderId())
                        .put("createTime", sdf.format(new Date()))
                        .put("opType", action.getOpType())
                        .put("srcEntityId", action.getSrcEntityId());
                jsonArray.put(actionJson);
            }
            jsonObject.put("list", jsonArray);

            // The whole batch goes in one form field named list, the same envelope that
            // addRecentListen uses.
            params.put("list", jsonObject.toString());
            OkHttpUtils.post()
                    .url("http://api.audiobook.example/yyting/bookclient/ClientAddConllection.action")
                    .params(params)
                    .build()
                    .execute(new JsonCallback<DataResult>(DataResult.class) {
                        @Override
                        public void onResponse(DataResult response, int id) {
                            if (response != null) {
                                if (response.status == 0) {
                                    emitter.onNext(response);
                                    emitter.onComplete();
                                } else {
                                    // A non-zero status keeps its code and message in
                                    // CustomThrowable; a null parse has neither and becomes a
                                    // plain Throwable.
                                    emitError(emitter, new CustomThrowable(response.getStatus(), response.getMsg()));
                                }
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * 查询资源的价格
     * @return entity price
     */
    public static EntityPrice queryEntityPrice(final long entityId, final int entityType) {
        // Blocks the calling thread, because execute() hands back the body as a String; on Android
        // it belongs off the main thread, which is why fetchEntityPrice defers it to subscription.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("entityId", String.valueOf(entityId));
        params.put("entityType", String.valueOf(entityType));

        // Unlike the Observable methods, the cache mode is fixed at 256 here, and the
        // BookPriceCache is built from the same id and type the request sends.
        String response = OkHttpUtils.get()
                .url("http://api.audiobook.example/yyting/tradeclient/entityPrice.action")
                .params(params)
                .build()
                .addInterceptor(new CacheInterceptor(256, new BookPriceCache(entityId, entityType)))
                .execute();

        // Returns the parsed price only for a non-empty body that parses and has status 0; each
        // other case returns null, which fetchEntityPrice turns into an error.
        if (!TextUtils.isEmpty(response)) {
            EntityPrice entityPrice = new GsonHelper().fromJson(response, EntityPrice.class);
            if (entityPrice != null) {
                if (entityPrice.status == 0) {
                    return entityPrice;
                }
            }
        }
        return null;
    }

    /**
     * 获取服务器上最近收听
     */
    public static Observable<List<ListenRecordTable>> fetchRecentListenBooks(final int srcType) {
        // Server records are parsed straight into ListenRecordTable, the same type that
        // addRecentListen reads its upload fields from.
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("srcType", String.valueOf(srcType));

            OkHttpUtils.get()
                    .url("http://api.audiobook.example/yyting/bookclient/ClientGetRecentListenBooks.action")
                    .params(params)
                    .build()
                    .execute(new JsonCallback<DataResult<List<ListenRecordTable>>>(new TypeToken<DataResult<List<ListenRecordTable>>>() {}) {
                        @Override
                        public void onResponse(DataResult<List<ListenRecordTable>> response, int id) {
                            // Only status 0 emits the record list; any other status or a null
                            // parse becomes a plain Throwable.
                            if (response != null && response.status == 0) {
                                emitter.onNext(response.getData());
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * 总的节目详情
     */
    public static Observable<ProgramDetailPage> fetchAlbumnDetail(final int cacheMode, final long albumId) {
        // As with fetchBookDetail, the page type carries its own status, and the
        // ProgramDetailCache is built from the album id alone.
        return Observable.create(emitter -> {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("id", String.valueOf(albumId));

            OkHttpUtils.get()
                    .url("http://apis.audiobook.example/yyting/snsresource/getAblumnDetail.action")
                    .params(params)
                    .build()
                    .addInterceptor(new CacheInterceptor(cacheMode, new ProgramDetailCache(albumId)))
                    .execute(new JsonCallback<ProgramDetailPage>(ProgramDetailPage.class) {
                        @Override
                        public void onResponse(ProgramDetailPage response, int id) {
                            if (response != null) {
                                if (response.status == 0) {
                                    emitter.onNext(response);
                                } else {
                                    // Only the status code goes into CustomThrowable here, without
                                    // the server message that the other methods pass along.
                                    emitError(emitter, new CustomThrowable(response.status));
                                }
                            } else {
                                emitError(emitter, new Throwable());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            emitError(emitter, e);
                        }
                    });
        });
    }

    /**
     * Shared error path for all the callbacks above: onError is called only while the emitter is
     * live. In RxJava 2, onError on a disposed create emitter is routed to RxJavaPlugins as an
     * undeliverable error, which by default crashes the app, so a late failure after the
     * subscriber has left is dropped instead.
     */
    private static void emitError(ObservableEmitter emitter, Throwable throwable) {
        //noinspection unchecked
        if (!emitter.isDisposed()) {
            emitter.onError(throwable);
        }
    }
}
