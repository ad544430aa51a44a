/*
 * NEW (missing from the first commit): shows a cloud ID as a QR code (ZXing), so another device
 * can scan it. Opened with "is_from_cid_qr" true after an export (ImportExportSettings), it
 * returns result 201 with the "cloud_id", which the caller then shows in its cloud ID dialog.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ActivityViewQRCloudID extends AppCompatActivity {

    private static final int QR_SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_qr_cloud_id);
        setTitle(R.string.cloud_id_qr_title);
        String cloudId = getIntent().getStringExtra("cloud_id");
        ((TextView) findViewById(R.id.txtCloudId)).setText("Cloud ID: " + cloudId);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(cloudId, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ((ImageView) findViewById(R.id.imgQrCode)).setImageBitmap(
                    Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (getIntent().getBooleanExtra("is_from_cid_qr", false)) {
            setResult(201, new Intent().putExtra("cloud_id", cloudId));
        }
        findViewById(R.id.btnCloseQr).setOnClickListener(v -> finish());
    }
}
