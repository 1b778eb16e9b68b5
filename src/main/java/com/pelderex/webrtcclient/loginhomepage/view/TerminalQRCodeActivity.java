/*
 * Reads the signed-in account's address from the contact manager, shows it as text, and renders it
 * into a QR bitmap with ZXing. Either back control closes the screen.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelderex.webrtcclient.CCIBaseActivity;
import com.pelderex.webrtcclient.MyApplication;
import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.util.CommonUtils;

/**
 * A QR code of the user's account address, for a meeting terminal to scan.
 */
public class TerminalQRCodeActivity extends CCIBaseActivity implements View.OnClickListener {
    /**
     * The width and height in pixels requested from the encoder.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_qr_code);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_qr_code);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);

        String address = MyApplication.getInstance().getContactManager().getAddress();
        ((TextView) findViewById(R.id.address_text)).setText(address);
        try {
            ((ImageView) findViewById(R.id.qr_image)).setImageBitmap(encode(address));
        } catch (WriterException e) {
            CommonUtils.showToast(this, e.getMessage());
        }
    }

    private static Bitmap encode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        // The sizes are read back from the matrix rather than assumed to equal QR_SIZE.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Fills row by row, with set modules black and others white. With width 480, x 2,
                // y 1 lands at index 482.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
