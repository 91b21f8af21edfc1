package scanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.EnumSet;

/** The hints the camera barcode scan decodes with: QR codes, UTF-8 text, the thorough search. */
public final class DecodeHints {
    public static final EnumMap<DecodeHintType, Object> DEFAULT_HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        DEFAULT_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        DEFAULT_HINTS.put(DecodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
        DEFAULT_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    private DecodeHints() {
    }
}
