/*
 * Read-only result of a QR code request: the content to encode, the key used to poll for the scan
 * result, an expiry time and newbie gift texts. There are no setters and no constructor arguments,
 * so fields stay at their defaults unless set reflectively, as a JSON parser does.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;

public class QRCodeInfo implements Serializable {

    /**
     * 过期时间
     */
    private long expiredTime;
    /**
     * 赠品描述
     */
    private String newbieGiftDesc;
    /**
     * 赠品描述标题
     */
    private String newbieGiftTitle;
    /**
     * 唯一key，用于查询二维码扫描结果
     */
    private String qrcodeKey;
    /**
     * 二维码对应的内容
     */
    private String url;

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getNewbieGiftDesc() {
        return newbieGiftDesc;
    }

    public String getNewbieGiftTitle() {
        return newbieGiftTitle;
    }

    public String getQrcodeKey() {
        return qrcodeKey;
    }

    public String getUrl() {
        return url;
    }

}
