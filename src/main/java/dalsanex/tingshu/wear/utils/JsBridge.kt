package dalsanex.tingshu.wear.utils

import android.util.Log

/**
 * What the app hands on to the page side: named answers (method, data), written to the log.
 */
object JsBridge {

    private val logCallback: (String, String) -> Unit = { method, data -> Log.d("JsBridge", "$method: $data") }

    fun getUserInfoCallback(): (String, String) -> Unit = logCallback

    fun getQueryCallback(): (String, String) -> Unit = logCallback

    @JvmStatic
    fun formatDate(time: Long): String = DateUtils.formatDate(time, "yyyy-MM-dd")
}
