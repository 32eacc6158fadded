package com.torlavia.newpartybuild.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.BaseActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.utils.GotoUtils;

import java.util.List;

/**
 * Scans one QR code with the camera and opens its text as a link, then closes.
 */
public class QRCodeActivity extends BaseActivity {

    private DecoratedBarcodeView barcodeView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void initView() {
        barcodeView = findViewById(R.id.dbv);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asks with request code 1. Decoding is still set up in initData whether or not the
            // camera is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void initData() {
        // decodeSingle delivers one result, then stops decoding.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String text = result.getText();
                // The matcher turns the scanned text into a destination id, and the text itself is
                // passed as the link.
                GotoUtils.gotoWhere(BaseApps.getInstance().getUrlMatcher().match(text), text);
                finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while this screen is in front: it starts here and stops in onPause.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
