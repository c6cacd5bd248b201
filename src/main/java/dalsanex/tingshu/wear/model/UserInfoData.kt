/*
 * Holds the user profile that Gson parses from the server reply, with status and msg reporting how
 * the request went.
 */
package dalsanex.tingshu.wear.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so an absent key keeps it; userState is read from either userState or
 * flag, and folderId from defaultFolderId.
 */
data class UserInfoData (
    val status : Int = -1,
    val msg: String? = null,
    val userId: Long = 0L,
    val token: String? = null,
    val account: String? = null,
    val nickname: String? = null,
    val cover: String? = null,
    @SerializedName(value = "userState", alternate = ["flag"])
    val userState: Int = 0,
    val vipExpireTime : Long = 0L,
    val serverTime : Long = 0L,

    @SerializedName("defaultFolderId")
    val folderId : Long = 0L
)
