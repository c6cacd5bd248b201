/*
 * Holds one scan status code from polling, with constants for the states from initial through
 * login, purchase and newbie gift. Result declares no members and has source retention, so it
 * marks the field for readers without any check at compile or run time.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 二维码扫描状态
 *
 */
public class QRCodeStatus implements Serializable {

    public static final int QRCODE_INIT = 0;      // 初始化值
    public static final int QRCODE_SUCCESS = 1;    // 扫码成功
    public static final int QRCODE_LOGIN_SUCCESS = 2; // 扫码绑定成功
    public static final int QRCODE_BUY_SUCCESS = 3;  // 购买成功
    public static final int QRCODE_GIFT_SUCCESS = 4; // 新手礼包赠送

    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {
    }

    /**
     * 二维码扫描结果
     */
    @Result
    private int qrcodeStatus;

    public int getQrcodeStatus() {
        return qrcodeStatus;
    }
}
