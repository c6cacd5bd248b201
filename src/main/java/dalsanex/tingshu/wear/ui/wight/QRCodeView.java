/*
 * A vertical column, inflated from a layout, that draws a URL as a QR bitmap with texts around it.
 * setQRCodeInfo encodes the URL into a size-by-size BitMatrix, copies it into a pixel array and
 * sets that as the image. The title and description setters only set text, and setQRCodeInfo
 * replaces the description only when a gift text is present. showRefreshView lays the refresh
 * control over the code and fades it, and hands the control's clicks to the caller.
 */
package dalsanex.tingshu.wear.ui.wight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.model.QRCodeInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * A title, the QR code of the info's url, a description, and a refresh button for an expired code.
 */
public class QRCodeView extends LinearLayout {
    private final TextView titleView;
    private final ImageView codeView;
    private final TextView descView;
    private final TextView refreshView;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_qrcode, this);
        titleView = findViewById(R.id.tv_qrcode_title);
        codeView = findViewById(R.id.iv_qrcode);
        descView = findViewById(R.id.tv_qrcode_desc);
        refreshView = findViewById(R.id.tv_qrcode_refresh);
    }

    /**
     * Draws the code of the info's url, and shows the gift text that comes with it.
     */
    public void setQRCodeInfo(int type, QRCodeInfo info) {
        // No info or an empty URL leaves the previous image and texts as they were.
        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            return;
        }
        // A pixel size, used for both the width and the height of the code.
        int size = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
        try {
            // Margin 1 keeps a quiet zone one module wide instead of the library's wider default;
            // the library scales the matrix to the requested size.
            BitMatrix matrix = new QRCodeWriter().encode(info.getUrl(), BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major order: with size 100, x 3 and y 2 go to index 203; set bits become
                    // black and the rest white.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            codeView.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // An empty gift text keeps whatever description was set before.
        if (!TextUtils.isEmpty(info.getNewbieGiftDesc())) {
            setQRCodeDescText(info.getNewbieGiftDesc());
        }
    }

    public void setQRCodeTitleText(String text) {
        titleView.setText(text);
    }

    public void setQRCodeDescText(String text) {
        descView.setText(text);
    }

    public void showRefreshView(boolean show, OnClickListener listener) {
        refreshView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The listener is set even while the control is hidden; passing null clears it.
        refreshView.setOnClickListener(listener);
        // At 0.2 alpha the code fades under the refresh control; hiding the control restores full
        // opacity.
        codeView.setAlpha(show ? 0.2f : 1f);
    }
}
