/*
 * Holds a signed-in user's profile as a Serializable bean that Gson fills from JSON, with plain
 * getters and setters over each field. Two pairs of accessors share one field each. The cover
 * field is reached through both getCover/setCover and getUserCover/setUserCover. The nickname
 * field is reached through both getNickname/setNickname and getUserName/setUserName. A write
 * through either name is therefore seen by both.
 */
package dalsanex.tingshu.wear.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {

    //userid
    private long userId;

    // 用户账号
    private String account;

    //用户的令牌
    private String token;

    private int userState;
    //服务器的当前时间
    private long serverTime;

    private long vipExpireTime;

    //默认文件夹
    @SerializedName("defaultFolderId")
    private long folderId;

    //用户名
    private String nickname;

    //用户图标
    private String cover;

    public String getAccount() {
        return account;
    }

    public String getCover() {
        return cover;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getNickname() {
        return nickname;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getToken() {
        return token;
    }

    /**
     * Reads the same cover field as getCover, so the two getters can never disagree.
     */
    public String getUserCover() {
        return cover;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Returns nickname, the same field getNickname reads.
     */
    public String getUserName() {
        return nickname;
    }

    public int getUserState() {
        return userState;
    }

    public long getVipExpireTime() {
        return vipExpireTime;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Writes cover, so it replaces whatever setCover stored, and the other way round.
     */
    public void setUserCover(String cover) {
        this.cover = cover;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Writes nickname, overwriting any value set through setNickname.
     */
    public void setUserName(String nickname) {
        this.nickname = nickname;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public void setVipExpireTime(long vipExpireTime) {
        this.vipExpireTime = vipExpireTime;
    }
}
