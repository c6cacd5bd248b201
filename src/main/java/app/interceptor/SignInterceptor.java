/*
 * Adds signing query parameters to each request when NetConfig has an account. POST requests go
 * through signPostRequest and every other method through signGetRequest. Both call addSignParams,
 * which appends device, network and sequence values plus a signature computed over the resulting
 * URL.
 */
package app.interceptor;

import app.net.AccountInfo;
import app.net.NetConfig;

import java.io.IOException;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 签名Interceptor
 *
 */
public class SignInterceptor implements Interceptor {

    /***
     * 请求签名
     * @param request 请求
     * @param account 账号信息
     */
    private Request signRequest(Request request, AccountInfo account) {

        // The method match ignores case; PUT, DELETE and any other method take the GET path.
        if (request.method().equalsIgnoreCase("POST")) {
            request = signPostRequest(request, account);
        } else {
            //GET
            request = signGetRequest(request, account);

        }
        return request;
    }

    private Request signGetRequest(Request request, AccountInfo account) {
        HttpUrl.Builder hbuilder = addSignParams(account, request.url());
        request = request.newBuilder().url(hbuilder.build()).build();
        return request;
    }

    /**
     * 返回创建好签名的url构造器
     *
     * @param account 账号信息
     * @param url     原始url
     * @return 带签名的url构造器
     */
    protected HttpUrl.Builder addSignParams(AccountInfo account, HttpUrl url) {
        //放入签名所需参数
        HttpUrl httpUrl = url
                .newBuilder()
                .addQueryParameter("imei", account.getPhoneId())
                .addQueryParameter("nwt", account.getNetworkType())
                .addQueryParameter("q", String.valueOf(account.nextSequence()))
                .build();
        //移除旧的签名参数
        httpUrl = httpUrl
                .newBuilder()
                .removeAllQueryParameters("sc")
                .build();

        //生成签名
        String sc = account.getSignature(httpUrl);
        // sc is computed from the URL with any old sc removed, then appended last. It therefore
        // covers every other parameter, including the new q from nextSequence, which advances on
        // each call.
        return httpUrl.newBuilder().addQueryParameter("sc", sc);
    }

    /**
     * 对请求参数做签名，url中只保留token和sc
     *
     * @param request 请求
     * @param account 账号信息
     */
    protected Request signPostRequest(Request request, AccountInfo account) {

        //当前url里的参数列表
        HttpUrl httpUrl = request.url();
        // Names are captured before signing, so only the original parameters can be removed. For
        // example, token=t&id=5 ends up with token, imei, nwt, q and sc, while sc was still
        // computed over a URL that held id.
        Set<String> querySet = httpUrl.queryParameterNames();
        //合并后的参数列表
        HttpUrl.Builder hbuilder = addSignParams(account, httpUrl);
        for (String name : querySet) {
            if (!("token".equalsIgnoreCase(name) || "sc".equalsIgnoreCase(name))) {
                hbuilder.removeAllQueryParameters(name);
            }
        }
        request = request.newBuilder().url(hbuilder.build()).build();
        return request;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //获取账号
        AccountInfo account = NetConfig.getInstance().getAccount();
        //若账号为null，则无需签名
        if (account != null) {
            //对请求进行签名
            request = signRequest(request, account);
        }
        //对请求进行处理
        return chain.proceed(request);
    }

}
