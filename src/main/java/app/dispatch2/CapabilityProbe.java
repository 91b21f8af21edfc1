/*
 * Probes the running process for a fixed set of capabilities and packs each check that passes into
 * one bit of a long held by the instance. detect runs every check in turn: directory writes,
 * creating a MediaPlayer, the input service, creating an AVC encoder, reading the default
 * display's info, and binding a loopback server socket. Each check swallows its own failure, so a
 * missing capability only leaves its bit clear and never stops the later checks. appendIfAbsent
 * turns the bits missing from a mask into a list of labels.
 */
package app.dispatch2;

import android.content.Context;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Process;
import android.view.Display;
import android.view.DisplayInfo;

import com.elreto.diplus.logic.LogicHostStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public final class CapabilityProbe
{
    /**
     * Each constant is a distinct single bit, so capabilities combine with | and are tested with
     * &; for example WRITE_APP | AUDIO is 2 + 16 = 18.
     */
    public static final long LOGIC_HOST = 1L;
    public static final long WRITE_APP = 1L << 1;
    public static final long WRITE_SDCARD = 1L << 2;
    public static final long WRITE_USB = 1L << 3;
    public static final long AUDIO = 1L << 4;
    public static final long INPUT = 1L << 5;
    public static final long ENCODER = 1L << 6;
    public static final long DISPLAY = 1L << 7;
    public static final long DAEMON_SOCKET = 1L << 8;
    public static final long WRITE_CACHE = 1L << 9;

    public final long flags;
    public volatile long cachedFlags;

    public CapabilityProbe(long value)
    {
        flags = value;
    }

    /**
     * paths must be non-null because its dataDir and cacheDir are read directly; the checks do not
     * depend on each other's results.
     */
    public static CapabilityProbe detect(Context context, StoragePaths paths)
    {
        long value = 0L;
        if (LogicHostStatus.isSuccessCode(Process.myUid()))
            value |= LOGIC_HOST;
        if (isWritableDir(paths.dataDir))
            value |= WRITE_APP;
        if (isWritableDir(paths.cacheDir))
            value |= WRITE_CACHE;
        if (isWritableDir(StoragePaths.getSdcardDir()))
            value |= WRITE_SDCARD;
        if (isWritableDir(StoragePaths.getUsbDir()))
            value |= WRITE_USB;

        AudioManager audioManager =
                context.getSystemService(AudioManager.class);
        boolean audioBacked = false;
        if (audioManager != null)
        {
            MediaPlayer player = null;
            try
            {
                // The player is only created to prove that media playback can be constructed, and
                // it is released at once; AUDIO needs both an AudioManager and a successful
                // construction.
                player = new MediaPlayer();
            }
            catch (Throwable ignored)
            {
            }
            if (player != null)
            {
                player.release();
                audioBacked = true;
            }
        }
        if (audioBacked)
            value |= AUDIO;
        if (context.getSystemService(InputManager.class) != null)
            value |= INPUT;

        MediaCodec codec = null;
        boolean encoderBacked = false;
        try
        {
            // Creating an encoder holds a codec resource, so it is released right away;
            // encoderBacked is set only if creation returned without throwing.
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            encoderBacked = true;
        }
        catch (Throwable ignored)
        {
        }
        if (codec != null)
            codec.release();
        if (encoderBacked)
            value |= ENCODER;

        boolean displayBacked = false;
        try
        {
            DisplayInfo infoValue = DisplayManagerGlobal.getInstance()
                    .getDisplayInfo(Display.DEFAULT_DISPLAY);
            // A display counts only when info exists and both logical sizes are positive, so a
            // 0-wide display leaves DISPLAY clear.
            displayBacked = infoValue != null
                    && infoValue.logicalWidth > 0
                    && infoValue.logicalHeight > 0;
        }
        catch (Throwable ignored)
        {
        }
        if (displayBacked)
            value |= DISPLAY;

        boolean socketBacked = true;
        try (ServerSocket socket = new ServerSocket())
        {
            // Port 0 lets the system choose a free port, and try-with-resources closes the socket;
            // a failure in construction, bind or close clears the bit.
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }
        catch (Throwable ignored)
        {
            socketBacked = false;
        }
        if (socketBacked)
            value |= DAEMON_SOCKET;

        return new CapabilityProbe(value);
    }

    public static void appendIfAbsent(
        StringBuilder builder,
        long value,
        long required,
        String label)
    {
        // The label is skipped if any bit of required is set in value, so a multi-bit mask needs
        // just one bit present; with value 0 and labels A then B the builder becomes "A、B".
        if ((value & required) != 0L)
            return;
        if (builder.length() > 0)
            builder.append('、');
        builder.append(label);
    }

    public static boolean isWritableDir(File directory)
    {
        if (directory == null)
            return false;
        try
        {
            // A missing directory is created first; a path that exists but is not a directory
            // fails.
            if (!directory.exists() && !directory.mkdirs())
                return false;
            if (!directory.isDirectory())
                return false;
            // The pid and nanoTime in the name keep concurrent probes from writing the same file.
            File probe = new File(directory,
                    ".p2000-probe-" + Process.myPid() + "-" + System.nanoTime());
            try (FileOutputStream output = new FileOutputStream(probe, false))
            {
                output.write(0);
                output.flush();
                // sync pushes the byte to storage, so a failure that shows up only when the data
                // reaches the device is caught too.
                output.getFD().sync();
            }
            finally
            {
                // The probe file is removed even when the write threw; if deletion fails it is
                // queued for removal at exit.
                if (probe.exists() && !probe.delete())
                    probe.deleteOnExit();
            }
            return true;
        }
        catch (Throwable ignored)
        {
            // Any throwable, such as a security error, counts as not writable.
            return false;
        }
    }
}
