package app.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws text as a square QR code bitmap: dark modules in the given colour on white. A text the
 * encoder cannot take gives null, which callers show as a failure.
 */
public final class QrCodeEncoder {

    /** UTF-8, with the encoder's default error correction and a one-module margin. */
    public static Bitmap encode(String text, int size, int color) {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        return encode(text, size, 0.0f, hints, color);
    }

    /**
     * padding is a fraction of size kept white around the code (0 for none); hints go to the
     * encoder as they are.
     */
    public static Bitmap encode(String text, int size, float padding, Map hints, int color) {
        int inset = Math.round(size * Math.max(0.0f, Math.min(padding, 0.45f)));
        int codeSize = size - 2 * inset;
        BitMatrix matrix;
        try {
            @SuppressWarnings("unchecked")
            Map<EncodeHintType, ?> typed = (Map<EncodeHintType, ?>) hints;
            matrix = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, codeSize, codeSize, typed);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[size * size];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < matrix.getHeight() && y < codeSize; y++) {
            for (int x = 0; x < matrix.getWidth() && x < codeSize; x++) {
                if (matrix.get(x, y)) {
                    pixels[(y + inset) * size + x + inset] = color;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
