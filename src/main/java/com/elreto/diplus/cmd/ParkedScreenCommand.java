package com.elreto.diplus.cmd;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "熄火亮屏" (show a picture on the screen after the car is switched off): how long to keep the
 * screen on and which picture. Written as 熄火亮屏[-seconds][-picture], the picture being a file
 * name in the img folder ([name]), a Base64 image (&lt;...&gt;) or a gzip-compressed Base64 image
 * (&lt;gz:...&gt;).
 */
public final class ParkedScreenCommand {
    public static final int IMAGE_NONE = 0;
    public static final int IMAGE_FILE = 1;
    public static final int IMAGE_BASE64 = 2;
    public static final int IMAGE_GZIP = 3;
    public static final Pattern PATTERN = Pattern.compile("^熄火亮屏(-(\\d{1,4}))?(-(\\[([^\\]]+)\\]|<(gz:)?([A-Za-z0-9+/=]+)>))?$");
    public static final Pattern PAYLOAD = Pattern.compile("<(gz:)?[A-Za-z0-9+/=]{33,}>");
    public int seconds = 60;
    public int imageType = IMAGE_NONE;
    public String image;
    public String fileName;

    public static ParkedScreenCommand parse(String content) {
        Matcher matcher = PATTERN.matcher(content);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("熄火亮屏格式错误");
        }
        ParkedScreenCommand command = new ParkedScreenCommand();
        if (matcher.group(2) != null) {
            int seconds = Integer.parseInt(matcher.group(2));
            if (seconds <= 0 || seconds > 3600) {
                throw new IllegalArgumentException("熄火亮屏时长需在1到3600秒");
            }
            command.seconds = seconds;
        }
        if (matcher.group(5) != null) {
            try {
                validateFileName(matcher.group(5));
            } catch (IOException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            command.imageType = IMAGE_FILE;
            command.fileName = matcher.group(5);
        } else if (matcher.group(7) != null) {
            command.imageType = matcher.group(6) != null ? IMAGE_GZIP : IMAGE_BASE64;
            command.image = matcher.group(7);
        }
        return command;
    }

    /** A bare file name: no path separators, no leading dot, at most 128 characters. */
    public static void validateFileName(String name) throws IOException {
        if (name == null || name.isEmpty() || name.length() > 128 || name.startsWith(".")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0) {
            throw new IOException("图片文件名无效");
        }
    }

    /** The command with long embedded images cut out, for the log. */
    public static String redactLog(String command) {
        if (command == null) {
            return null;
        }
        return PAYLOAD.matcher(command).replaceAll("<图片已省略>");
    }
}
