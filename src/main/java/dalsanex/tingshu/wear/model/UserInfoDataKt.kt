@file:JvmName("UserInfoDataKt")

package dalsanex.tingshu.wear.model

import dalsanex.tingshu.wear.utils.AccountUtils

// Writes the fetched values into the stored user; missing texts keep the stored ones.
fun UserInfoData.toUserInfo(): UserInfo {
    val user = AccountUtils.getUser()
    // Numeric fields are always overwritten, so a reply without them writes their zero defaults
    // over the stored values.
    user.userId = this.userId
    user.token = this.token ?: user.token
    user.account = this.account ?: user.account
    user.nickname = this.nickname ?: user.nickname
    user.cover = this.cover ?: user.cover
    user.userState = this.userState
    user.vipExpireTime = this.vipExpireTime
    user.serverTime = this.serverTime
    user.folderId = this.folderId
    return user
}
