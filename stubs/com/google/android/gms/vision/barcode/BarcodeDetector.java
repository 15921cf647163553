// Stand-in for Google Play services' BarcodeDetector: it decodes the QR codes of each frame with
// ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Only QR codes are read.
         */
        public Builder setBarcodeFormats(int formats) {
            // This stub ignores formats, while the public builder limits detection to the given
            // formats.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }

    @Override
    public SparseArray<Barcode> detect(BufferedImage frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(frame))));
            barcodes.append(0, new Barcode(result.getText()));
        } catch (ReaderException e) {
            // no QR code in this frame
        }
        return barcodes;
    }
}
