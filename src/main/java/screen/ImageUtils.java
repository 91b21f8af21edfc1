package screen;

import com.elreto.diplus.cmd.ParkedScreenCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

public final class ImageUtils {

    public static void checkFormat(byte[] data) throws IOException {
        // Only leading signature bytes are checked; a matching header does not prove the rest of
        // the file decodes.
        boolean png = data.length >= 8
                && (data[0] & 0xff) == 0x89
                && data[1] == 'P'
                && data[2] == 'N'
                && data[3] == 'G'
                && data[4] == 0x0d
                && data[5] == 0x0a
                && data[6] == 0x1a
                && data[7] == 0x0a;
        boolean jpeg = data.length >= 3
                && (data[0] & 0xff) == 0xff
                && (data[1] & 0xff) == 0xd8
                && (data[2] & 0xff) == 0xff;
        // WebP is RIFF at bytes 0-3 and WEBP at bytes 8-11; bytes 4-7 hold the chunk size and are
        // skipped.
        boolean webp = data.length >= 12
                && data[0] == 'R'
                && data[1] == 'I'
                && data[2] == 'F'
                && data[3] == 'F'
                && data[8] == 'W'
                && data[9] == 'E'
                && data[10] == 'B'
                && data[11] == 'P';
        if (!png && !jpeg && !webp) {
            throw new IOException("图片仅支持PNG、JPEG或WebP");
        }
    }

    public static byte[] decodeImage(ParkedScreenCommand command) throws IOException {
        // Checked before decoding so a long string is rejected without allocating its decoded
        // bytes; 131072 characters of Base64 decode to at most 98304 bytes.
        if (command.image == null || command.image.length() > 131072) {
            throw new IOException("图片Base64超过128KiB");
        }
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(command.image);
        } catch (IllegalArgumentException err) {
            throw new IOException("图片Base64无效");
        }
        return switch (command.imageType) {
            // Type 2 is returned exactly as decoded, with no format check here.
            case 2 -> raw;
            // gzip-compressed image, limited to 8 MiB after decompression
            case 3 -> {
                try (GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(raw));
                        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(raw.length * 2, 65536))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // Written as a subtraction so the check cannot overflow; the output never
                        // exceeds 8388608 bytes, and a stream that reaches the limit mid-buffer
                        // fails as a whole.
                        if (read > 8388608 - output.size()) {
                            throw new IOException("图片解压后超过8MiB");
                        }
                        output.write(buffer, 0, read);
                    }
                    yield output.toByteArray();
                }
            }
            default -> throw new IOException("图片来源无效");
        };
    }

    public static File resolveImageFile(File baseDir, String name) throws IOException {
        ParkedScreenCommand.validateFileName(name);
        File base = baseDir.getCanonicalFile();
        File imageDir = new File(base, "img");
        // A canonical path differing from the plain one means a symbolic link or a relative part,
        // and either one is refused.
        if (!imageDir.equals(imageDir.getCanonicalFile())) {
            throw new IOException("img目录不能是链接");
        }
        File image = new File(imageDir, name);
        if (!image.equals(image.getCanonicalFile())) {
            throw new IOException("图片不能是链接");
        }
        // Both an empty file and a file over 8 MiB are rejected, matching the decompression limit.
        if (!image.isFile() || image.length() == 0 || image.length() > 8388608L) {
            throw new IOException("图片不存在、为空或超过8MiB");
        }
        return image;
    }
}
