package dalsanex.tingshu.wear.utils

import android.util.Log

/**
 * The named callbacks (method, data) that the app reports results through; they write to the log.
 */
object JsBridge {

    /**
     * Both callbacks share this one lambda, which only logs at debug level.
     */
    private val logCallback: (String, String) -> Unit = { method, data -> Log.d("JsBridge", "$method: $data") }

    fun getUserInfoCallback(): (String, String) -> Unit = logCallback

    fun getQueryCallback(): (String, String) -> Unit = logCallback

    /**
     * JvmStatic lets Java call JsBridge.formatDate without INSTANCE.
     */
    @JvmStatic
    fun formatDate(time: Long): String = DateUtils.formatDate(time, "yyyy-MM-dd")
}
