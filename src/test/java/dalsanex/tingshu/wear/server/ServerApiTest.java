/*
 * Runs each ServerApi call through the app's HTTP client against the local ApiServer, and checks
 * the decoded answers against that server's data, such as book 1001, album 2001 and the Fiction
 * type. Each call is awaited with TestServer.await, so a failed call hands back its Throwable. The
 * path test casts that Throwable to CustomThrowable to read its status. The QR login test swaps in
 * a client that records every requested URL, to check which calls travel over https.
 */
package dalsanex.tingshu.wear.server;

import static dalsanex.tingshu.wear.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.TestServer;
import dalsanex.tingshu.wear.base.CustomThrowable;
import dalsanex.tingshu.wear.base.DataResult;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.entity.CollectTable;
import dalsanex.tingshu.wear.db.entity.ListenRecordTable;
import dalsanex.tingshu.wear.model.AblumnRecommItem;
import dalsanex.tingshu.wear.model.BookChapterItem;
import dalsanex.tingshu.wear.model.BookDetail;
import dalsanex.tingshu.wear.model.ClassifyParentInfo;
import dalsanex.tingshu.wear.model.EntityPath;
import dalsanex.tingshu.wear.model.EntityPrice;
import dalsanex.tingshu.wear.model.ProgramChapterItem;
import dalsanex.tingshu.wear.model.ProgramDetailPage;
import dalsanex.tingshu.wear.model.QRCodeInfo;
import dalsanex.tingshu.wear.model.QRCodeStatus;
import dalsanex.tingshu.wear.model.RecommInfo;
import dalsanex.tingshu.wear.model.SearchItem;
import dalsanex.tingshu.wear.model.UserInfo;
import dalsanex.tingshu.wear.model.UserInfoData;
import dalsanex.tingshu.wear.utils.AccountUtils;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job of ServerApi, through MainApplication's client, against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void categoryTypes() {
        List<ClassifyParentInfo.TypeItem> types = await(ServerApi.fetchTypeList(0));
        assertEquals("Fiction", types.get(0).name);
    }

    @Test
    public void bookDetailWithChapterPagesInBothOrders() {
        // Book 1001 has 120 chapters on the server, as the descending page shows below.
        BookDetail detail = await(ServerApi.fetchBookDetail(0, 1001));
        assertEquals("The Long Road", detail.name);
        // Going by the assertions, order 0 with page 2 of 50 starts at section 51, so page 1 held
        // 1 to 50; order 1 with page 1 starts at 120, the last section.
        List<BookChapterItem> ascending = await(ServerApi.fetchBookResources(0, 1001, 0, 2, 50));
        List<BookChapterItem> descending = await(ServerApi.fetchBookResources(0, 1001, 1, 1, 50));
        assertEquals(50, ascending.size());
        assertEquals(51, ascending.get(0).section);
        assertEquals(120, descending.get(0).section);
    }

    @Test
    public void albumDetailWithItsAudios() {
        // The album page holds the album itself in its ablumn field; its audios come from a
        // separate call.
        ProgramDetailPage page = await(ServerApi.fetchAlbumnDetail(0, 2001));
        assertEquals("Bedtime Stories", page.ablumn.name);
        List<ProgramChapterItem> audios = await(ServerApi.fetchAlbumnAudios(0, 2001, 0));
        assertEquals(6, audios.size());
        assertEquals(1, audios.get(0).section);
    }

    @Test
    public void searchFindsBooksAndAlbums() {
        // One query returns both a book and an album whose names contain Harbour, though the query
        // is written in lower case.
        List<SearchItem> items = await(ServerApi.searchItems(0, "harbour", 1, 10));
        List<String> names = new ArrayList<>();
        for (SearchItem item : items) names.add(item.name);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Quiet Harbour", "Harbour Songs")));
    }

    @Test
    public void recommendations() {
        List<RecommInfo.ClassifyItem> types = await(ServerApi.fetchRecommendTypes(0, 3, 0L, 200));
        assertTrue(types.size() > 0);
        // The first recommended album for album 2001 is Morning Talk.
        List<AblumnRecommItem> albums = await(ServerApi.fetchRecommendAlbumns(0, "H", 2001, 10, 4, false, 0));
        assertEquals("Morning Talk", albums.get(0).name);
    }

    @Test
    public void favouritesAddAndList() {
        // Adds book 1002 as a favourite; status 0 is the success value checked on the DataResult.
        DataResult added = await(ServerApi.addCollectAction(1002, 3, 0));
        assertEquals(0, added.status);
        // The folder listing now starts with the book just added.
        List<CollectTable> favourites = await(ServerApi.fetchFolderEntities(0, 0, "H"));
        assertEquals(1002, favourites.get(0).entityId);
    }

    @Test
    public void recentListenAddListAndDelete() {
        // The app only deletes recent listens (isDelete 1); the record is added by the app's client.
        OkHttpUtils.post().url("http://api.audiobook.example/yyting/bookclient/ClientAddRecentListen.action")
                .addParams("list", "{\"list\":[{\"bookId\":1005,\"entityType\":0,\"playpos\":7}]}").build().execute();
        // The record posted above is listed for 101.
        List<ListenRecordTable> recents = await(ServerApi.fetchRecentListenBooks(101));
        assertEquals(1005, recents.get(0).bookId);
        // Sending the listed rows back through addRecentListen deletes them, so the next listing
        // is empty.
        DataResult deleted = await(ServerApi.addRecentListen(recents));
        assertEquals(0, deleted.status);
        assertEquals(0, TestServer.<List<?>>await(ServerApi.fetchRecentListenBooks(101)).size());
    }

    @Test
    public void qrLoginCreateStatusConfirmAutoLoginAndUserInfo() throws Exception {
        // Every requested URL is collected here; the list is thread-safe because calls run off the
        // test thread.
        List<HttpUrl> asked = new CopyOnWriteArrayList<>();
        OkHttpClient.Builder recording = OkHttpUtils.getInstance().getOkHttpClient().newBuilder();
        // Put at index 0, it records each request as the app issued it, before any other
        // application interceptor runs.
        recording.interceptors().add(0, chain -> {
            asked.add(chain.request().url());
            return chain.proceed(chain.request());
        });
        // Makes the recording client the one that OkHttpUtils hands out, so the ServerApi calls
        // below go through it.
        OkHttpUtils.initClient(recording.build());
        DataResult<QRCodeInfo> qr = await(ServerApi.createQRCode(1, 0, 0, 0));
        String key = qr.data.getQrcodeKey();
        DataResult<QRCodeStatus> status = await(ServerApi.fetchQRCodeStatus(1, key));
        // Status 0 before the phone acts; after the scan and confirm stubs the same query reads 2.
        assertEquals(0, status.data.getQrcodeStatus());
        TestServer.stub("/stub/qrcode/scan?qrcodeKey=" + key);
        TestServer.stub("/stub/qrcode/confirm?qrcodeKey=" + key);
        status = await(ServerApi.fetchQRCodeStatus(1, key));
        assertEquals(2, status.data.getQrcodeStatus());
        // autoLogin with the confirmed key returns reader01 and stores the user, which is why
        // isLoggedIn is true next.
        DataResult<UserInfo> login = await(ServerApi.autoLogin(key));
        assertEquals("reader01", login.data.getAccount());
        assertTrue(AccountUtils.isLoggedIn());
        // The user info call runs with the account that autoLogin stored.
        UserInfoData info = await(UserInfoRepository.INSTANCE.fetchUserInfo());
        assertEquals("reader01", info.getAccount());
        // the login key, and the account that it gives, travel over https only
        List<String> keyed = new ArrayList<>();
        // Keeps only the QR and autoLogin requests, as scheme and path in request order: create,
        // two status queries, login.
        for (HttpUrl url : asked) {
            if (url.encodedPath().contains("/qrcode/") || url.encodedPath().endsWith("/autoLogin.action")) {
                keyed.add(url.scheme() + " " + url.encodedPath());
            }
        }
        assertEquals("[https /yyting/qrcode/createQRCode.action, https /yyting/qrcode/getQRCodeStatus.action,"
                + " https /yyting/qrcode/getQRCodeStatus.action, https /yyting/usercenter/autoLogin.action]", keyed.toString());
    }

    @Test
    public void entityPriceIsFetchedAndKeptForTheChapterCache() {
        // Book 1001 costs 10, and the frees text gives chapters 1 to 20 as free.
        EntityPrice price = await(ServerApi.fetchEntityPrice(1001, 1));
        assertEquals(10, price.price);
        assertEquals("1-20", price.frees);
        // kept under the row type that BookChapterCache reads (0: book)
        assertNotNull(AppDatabase.getInstance(MainApplication.getInstance()).getPriceDao().findPrice(0, 1001));
    }

    @Test
    public void entityPathRefusesAPaidUnboughtChapter() {
        // Chapter 50 lies outside the free range 1-20 and is not bought, so the path call fails
        // with status 402; chapter 1 is free and gets a URL under the server's /audio/.
        Throwable refused = await(ServerApi.fetchEntityPath(0, 1001, 0, Collections.singletonList(50L), 0));
        assertEquals(402, ((CustomThrowable) refused).status);
        EntityPath free = await(ServerApi.fetchEntityPath(0, 1001, 0, Collections.singletonList(1L), 0));
        assertTrue(free.getPath(), free.getPath().startsWith(TestServer.ensureStarted() + "/audio/"));
    }
}
