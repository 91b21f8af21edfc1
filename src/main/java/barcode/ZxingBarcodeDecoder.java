/*
 * Decodes a barcode from a planar YUV frame with ZXing, looking only at a centred square crop. It
 * tries a HybridBinarizer first and falls back to a GlobalHistogramBinarizer, returning the first
 * result found or null. Every exception is swallowed, and the reader is reset after each call.
 */
package barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;

import scanner.DecodeHints;
import app.util.DeviceFeatures;

public final class ZxingBarcodeDecoder extends BarcodeDecoder {
    public final EnumMap hints;
    public MultiFormatReader reader;

    public ZxingBarcodeDecoder() {
        EnumMap enumMap = DecodeHints.DEFAULT_HINTS;
        this.hints = enumMap;
        this.reader = new MultiFormatReader();
    }

    @Override
    public final Result decode(int width, int height, byte[] data) {
        Result result;
        // Centered square crop covering 80% of the shorter side
        int cropSize = (int) (Math.min(width, height) * 0.8f);
        int cropLeft = (width - cropSize) / 2;
        int cropTop = (height - cropSize) / 2;
        try {
            long startTime = System.currentTimeMillis();
            reader.setHints(hints);

            // data must hold at least width*height luminance bytes; the final false disables
            // horizontal flipping.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data,
                    width,
                    height,
                    0 + cropLeft,
                    0 + cropTop,
                    cropSize,
                    cropSize,
                    false
            );

            Result barcodeResult = null;
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                // decodeWithState keeps the readers set up by setHints above
                barcodeResult = this.reader.decodeWithState(bitmap);
            } catch (Exception ignored) {}

            if (barcodeResult == null) {
                try {
                    // The fallback reuses the same luminance source and runs only if the hybrid
                    // pass threw or found nothing.
                    BinaryBitmap bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                    barcodeResult = this.reader.decodeWithState(bitmap);
                } catch (Exception ignored) {
                }
            }
            
            result = barcodeResult;

            if(result!=null){
                DeviceFeatures.logInfo("Found barcode in " + (System.currentTimeMillis() - startTime) + " ms");
            }
            return result;
        } catch (Exception ignored){
        } finally {
            // reset runs on every exit path, including the return of a result above.
            reader.reset();
        }

        return null;
    }
}
