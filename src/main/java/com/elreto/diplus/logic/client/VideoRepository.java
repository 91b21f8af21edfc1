/*
 * Reads recordings through an HTTP API on the loopback address and turns its JSON replies into
 * CacheFileIndex.MediaItem2 entries keyed by the server's video key. apiUrl builds the request
 * URLs with the configured authorization, fetchBody performs the GETs, and listVideoDirs and
 * listVideos parse the replies with Gson and order them newest first. playbackUri turns an item's
 * key into a content URI of the logicvideo provider, which loadThumbnail reads back through
 * openVideoDescriptor, scaling pictures to 320 by 240. Network failures end as null, empty lists
 * or no action rather than exceptions.
 */
package com.elreto.diplus.logic.client;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import app.externalaudio.TaskDispatcher;
import app.http.server.CacheFileIndex;
import app.dvr.config.DvrSettings;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.http.model.DipVideo;
import com.elreto.media.DiMp4CusInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class VideoRepository {
    /**
     * One client shared by every repository; the 2 s connect and 10 s read timeouts bound how long
     * a stalled local server can block a caller.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * The application context, so the repository does not keep the activity alive.
     */
    public final Context context;
    public final DvrSettings settings;

    public VideoRepository(NaviActivity activity, DvrSettings settings) {
        this.context = activity.getApplicationContext();
        this.settings = settings;
    }

    public static String playbackUri(CacheFileIndex.MediaItem2 item) {
        if (item != null && item.key != null) {
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority("com.elreto.diplus.logicvideo")
                    .appendPath("video")
                    .appendQueryParameter("key", item.key)
                    .appendQueryParameter("start", Long.toString(item.startTime))
                    .appendQueryParameter("end", Long.toString(item.endTime))
                    .build()
                    .toString();
        }
        if (item != null && item.file != null) {
            return item.file.getPath();
        }
        return "";
    }

    /**
     * Tries the picture stored in the MP4's custom info first and captures a video frame only when
     * that is missing or does not decode; items without a key give null even when they have a
     * file.
     */
    public final Bitmap loadThumbnail(CacheFileIndex.MediaItem2 item) {
        final Context appContext = context;
        if (item == null || item.key == null) {
            return null;
        }
        final String videoUri = playbackUri(item);
        // Each attempt opens its own descriptor, because try-with-resources closes the first one
        // before the fallback runs.
        try (final ParcelFileDescriptor fd = openVideoDescriptor(appContext, videoUri)) {
            if (fd == null) {
                return null;
            }
            final DiMp4CusInfo info = DiMp4CusInfo.fromFileDescriptor(fd.getFileDescriptor());
            if (info != null && info.payload != null && info.payload.length > 0) {
                final BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                // RGB_565 uses half the memory per pixel of ARGB_8888.
                bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                final Bitmap decoded = BitmapFactory.decodeByteArray(info.payload, 0, info.payload.length,
                        bitmapFactoryOptions);
                if (decoded != null) {
                    return normalizeSize(decoded);
                }
            }
        } catch (Throwable ignored) {
        }
        // Any failure in the first attempt lands here; a failure in this one gives null.
        try (final ParcelFileDescriptor fd = openVideoDescriptor(appContext, videoUri)) {
            return fd == null ? null : normalizeSize(DiMp4CusInfo.captureFrame(new TaskDispatcher(fd.getFileDescriptor(), 28)));
        } catch (Throwable ignored) {
            return null;
        }
    }

    public final HttpUrl.Builder apiUrl(String action) {
        final HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("http")
                .host("127.0.0.1")
                .port(8988)
                .addPathSegment("api")
                .addPathSegment(action);
        final String authorization = settings.apiAuthorization;
        if (authorization != null && !authorization.isEmpty()) {
            builder.addQueryParameter("auth", authorization);
        }
        return builder;
    }

    /**
     * Only content URIs of the logicvideo authority are opened, so plain file paths from
     * playbackUri give null; the descriptor is read-only and the caller must close it.
     */
    public static ParcelFileDescriptor openVideoDescriptor(Context context, String medium) {
        if (medium == null || isBlank(medium)) {
            return null;
        }
        final Uri uri = Uri.parse(medium);
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                || !"com.elreto.diplus.logicvideo".equals(uri.getAuthority())) {
            return null;
        }
        try {
            return context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * When a new bitmap is made the input is recycled, so callers must use only the returned one.
     */
    public static Bitmap normalizeSize(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 320 && bitmap.getHeight() == 240) {
            return bitmap;
        }
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 320, 240, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public final ArrayList<String> listVideoDirs(int mediaMode) {
        // the server numbers media types 1 and 2 the other way round
        int t = mediaMode;
        if (mediaMode == 1) {
            t = 2;
        } else if (mediaMode == 2) {
            t = 1;
        }
        // startTime 0 and endTime Long.MAX_VALUE ask for folders from any time.
        final String responce = fetchBody(apiUrl("videoDirs")
                .addQueryParameter("type", Integer.toString(t))
                .addQueryParameter("startTime", "0")
                .addQueryParameter("endTime", Long.toString(Long.MAX_VALUE))
                .build());
        final List<String> dates = responce == null ? null
                : GsonFactory.getInstance().fromJson(responce, new StringListTypeToken().getType());
        final ArrayList<String> ret = dates == null ? new ArrayList<>() : new ArrayList<>(dates);
        // Reverse string order puts names that sort by date newest first; a failed request gives
        // an empty list.
        ret.sort(Collections.reverseOrder());
        return ret;
    }

    public final void deleteVideo(CacheFileIndex.MediaItem2 item) {
        if (item == null || item.key == null) {
            return;
        }
        // A POST with an empty body; network errors and unsuccessful replies end the call quietly.
        final HttpUrl url = apiUrl("videoDelete").addQueryParameter("key", item.key).build();
        try (final Response response = client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(null, new byte[0])).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                response.body().string().contains("\"success\":true");
            }
        } catch (Throwable ignored) {
        }
    }

    public final ArrayList<CacheFileIndex.MediaItem2> listVideos(int mediaMode, String date) {
        // the server numbers media types 1 and 2 the other way round
        int t = mediaMode;
        if (mediaMode == 1) {
            t = 2;
        } else if (mediaMode == 2) {
            t = 1;
        }
        final String responce = fetchBody(apiUrl("videoFiles")
                .addQueryParameter("type", Integer.toString(t))
                .addQueryParameter("dir", date)
                .build());
        final List<DipVideo> videos = responce == null ? null
                : GsonFactory.getInstance().fromJson(responce, new DipVideoListTypeToken().getType());
        final ArrayList<CacheFileIndex.MediaItem2> ret = new ArrayList<>();
        if (videos != null) {
            for (DipVideo video : videos) {
                if (video == null) {
                    continue;
                }
                try {
                    // videoKey wins unless it is blank, in which case the older key field is used.
                    final String videoKey = isBlank(video.videoKey) ? video.key : video.videoKey;
                    if (videoKey == null || isBlank(videoKey)) {
                        continue;
                    }
                    String fileName = fileNameOf(videoKey);
                    // When the chosen key yields no file name, the other key is tried, but only if
                    // it differs.
                    if (fileName == null && !videoKey.equals(video.key)) {
                        fileName = fileNameOf(video.key);
                    }
                    if (fileName == null) {
                        continue;
                    }
                    final CacheFileIndex.MediaItem2 item = new CacheFileIndex.MediaItem2();
                    // The parent directory is the hex hash of the key, which keeps same-named
                    // files from different keys apart; eight digits, as long as the day folder
                    // that the row's time parser reads.
                    item.file = new File(String.format(java.util.Locale.ROOT, "%08x", videoKey.hashCode()), fileName);
                    item.key = videoKey;
                    item.storage = video.storage;
                    item.startTime = video.startTime;
                    item.endTime = video.endTime;
                    item.person = video.person;
                    item.car = video.car;
                    item.motionG = video.motionG;
                    item.motionGyro = video.motionGyro;
                    ret.add(item);
                } catch (Throwable ignored) {
                }
            }
        }
        // Newest first, as the local index (CacheFileIndex.NEWEST_FIRST) lists the same recordings.
        ret.sort((a, b) -> Long.compare(b.startTime, a.startTime));
        return ret;
    }

    public static String fileNameOf(String medium) {
        if (medium == null || isBlank(medium)) {
            return null;
        }
        try {
            // Invalid Base64 throws and gives null. Splitting with limit 4 keeps any bar inside
            // the path; for example a decoded v1|a|b|/x/y/clip.mp4 gives clip.mp4, and text
            // without the v1 form is used whole as the path.
            final String plainKey = new String(Base64.decode(medium, Base64.DEFAULT), StandardCharsets.UTF_8);
            final String[] parts = plainKey.split("\\|", 4);
            final String path = parts.length == 4 && "v1".equals(parts[0]) ? parts[3] : plainKey;
            final String fileName = new File(path).getName();
            return isBlank(fileName) ? null : fileName;
        } catch (Throwable t) {
            return null;
        }
    }

    public static String fetchBody(HttpUrl url) {
        try (final Response rsp = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            final ResponseBody body = rsp.body();
            // The body is read before try-with-resources closes the response; non-2xx replies and
            // exceptions give null.
            return rsp.isSuccessful() && body != null ? body.string() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    // null or only whitespace code points
    private static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        int index = 0;
        while (index < text.length()) {
            final int codePoint = text.codePointAt(index);
            if (!Character.isWhitespace(codePoint)) {
                return false;
            }
            // Steps by the code point's char count so surrogate pairs are tested as one character.
            index += Character.charCount(codePoint);
        }
        return true;
    }

}
