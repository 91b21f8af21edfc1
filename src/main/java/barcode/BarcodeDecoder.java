/*
 * Abstract decoder from a frame's width, height and bytes to a ZXing Result or null.
 */
package barcode;

import androidx.annotation.Nullable;

import com.google.zxing.Result;

public abstract class BarcodeDecoder {
    @Nullable
    public abstract Result decode(int width, int height, byte[] data);
}
