/*
 * Fetches the current user's info over HTTP and wraps it in a cold Observable that emits one value
 * and then completes. Each subscription sends a new GET to the client-info URL, and the callback
 * parses the body through the type token. It rejects a null body, a nonzero status or an empty
 * account. It then merges the accepted profile into the stored user, saves it, and passes it to
 * the JS bridge before emitting. Every failure goes through sendError, which skips emitters that
 * are already disposed.
 */
package dalsanex.tingshu.wear.server

import app.net.callback.JsonCallback
import dalsanex.tingshu.wear.base.CustomThrowable
import dalsanex.tingshu.wear.model.UserInfoData
import dalsanex.tingshu.wear.model.toUserInfo
import dalsanex.tingshu.wear.utils.AccountUtils
import dalsanex.tingshu.wear.utils.JsBridge
import com.google.gson.reflect.TypeToken
import com.zhy.http.okhttp.OkHttpUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.Call

object UserInfoRepository {

    fun fetchUserInfo() : Observable<UserInfoData> {
        return Observable.create(FetchOnSubscribe())
    }

    class FetchOnSubscribe : ObservableOnSubscribe<UserInfoData> {
        override fun subscribe(emitter: ObservableEmitter<UserInfoData>) {
            OkHttpUtils.get().url(ServerUrls.CLIENT_INFO_URL).build().execute(UserInfoCallback(emitter, UserInfoTypeToken()))
        }

        class UserInfoCallback(
            private val emitter: ObservableEmitter<UserInfoData>,
            typeToken: TypeToken<UserInfoData>
        ) : JsonCallback<UserInfoData>(typeToken) {
            override fun onError(call: Call, e: Exception, id: Int) {
                UserInfoRepository.sendError(emitter, e)
            }

            override fun onResponse(data: UserInfoData?, id: Int) {
                if (data == null) {
                    UserInfoRepository.sendError(emitter, Throwable())
                    return
                }
                val status = data.status
                // A status of 0 with no account still fails: status 0 with account "" yields
                // CustomThrowable(0, msg).
                if (status != 0 || data.account.isNullOrEmpty()) {
                    UserInfoRepository.sendError(emitter, CustomThrowable(status, data.msg))
                    return
                }
                // Saving comes before onNext, so subscribers that read AccountUtils in their
                // success handler already see the merged profile.
                AccountUtils.saveUser(data.toUserInfo(), false)

                JsBridge.getUserInfoCallback().invoke("getUserInfo", data.toString())
                emitter.onNext(data)
                emitter.onComplete()
            }
        }

        /**
         * The named subclass fixes UserInfoData as the generic argument, so its type can be read
         * at runtime for parsing.
         */
        class UserInfoTypeToken : TypeToken<UserInfoData>()
    }

    // Reports the error only while the subscriber is still attached.
    private fun sendError(emitter: ObservableEmitter<*>, e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }
}
