/*
 * Decodes preview images from file descriptors at a bounded size and tears down the state of a
 * pending preview. decodeSampled checks the file header, reads only the bounds, picks a
 * power-of-two sample size through setSampleSize and then decodes. stop sends any pending position
 * and duration to the data service as a power-off and an archive call. clearOverlay then drops the
 * scheduled stop task and the parked-screen image.
 */
package app.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import app.camera.encoder.MultiTaskRunner;
import screen.ImageUtils;
import com.elreto.diplus.activity.NamedThreadFactory;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.databinding.FloatingParkedScreenBinding;
import com.elreto.diplus.service.MainService;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PreviewLoader {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker with a one-slot queue and a discard-oldest policy. When a task is queued while
     * another is waiting, the waiting one is dropped, so only the newest pending job survives.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
        1, 1, 30, TimeUnit.SECONDS,
        new ArrayBlockingQueue<>(1),
        new NamedThreadFactory(5),
        new ThreadPoolExecutor.DiscardOldestPolicy()
    );
    public final DeathHandler deathHandler = new DeathHandler(this, 0);
    public final ShutdownTask stopTask = new ShutdownTask(this, 0);
    public final MainService service;

    /**
     * Zero means there is no pending position. stop reads this value and zeroes it before issuing
     * any calls.
     */
    public volatile long pendingPosition;
    public long pendingDuration;
    public boolean cancelled;
    public FloatingParkedScreenBinding parkedBinding;
    public DiplusDataService bydService;

    public PreviewLoader(MainService service) {
        this.service = service;
        executor.allowCoreThreadTimeOut(true);
    }

    public static Bitmap decodeSampled(ParcelFileDescriptor descriptor, int width, int height) throws ErrnoException, IOException {
        BitmapFactory.Options options;
        // The header is read through a duplicated descriptor so that closing the stream leaves the
        // caller's descriptor open. Up to 12 bytes are read, or fewer if the file ends first.
        try (ParcelFileDescriptor.AutoCloseInputStream input = new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.dup(descriptor.getFileDescriptor()))) {
            byte[] header = new byte[12];
            int total = 0;
            int read = 0;
            while (total < 12 && (read = input.read(header, total, 12 - total)) >= 0) {
                total += read;
            }
            ImageUtils.checkFormat(Arrays.copyOf(header, total));
        }
        // A duplicated descriptor shares its file offset with the original, so the offset is
        // rewound before each decode pass.
        Os.lseek(descriptor.getFileDescriptor(), 0L, OsConstants.SEEK_SET);
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        setSampleSize(options, width, height);
        Os.lseek(descriptor.getFileDescriptor(), 0L, OsConstants.SEEK_SET);
        return BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
    }

    public static void setSampleSize(BitmapFactory.Options options, int width, int height) throws IOException {
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        // Rejects any side below 1 or above 16384, or more than 67,108,864 pixels in total. The
        // long cast keeps the product from overflowing int.
        if (originalWidth < 1 || originalHeight < 1 || originalWidth > 16384 || originalHeight > 16384
            || (long) originalWidth * originalHeight > 67_108_864L) {
            throw new IOException("图片尺寸无效或过大");
        }
        int scale = 1;
        // Doubles scale while the rounded-up decoded size exceeds 4,194,304 pixels, or while
        // halving again would still cover the request. Example: for 4000x3000 to 1000x750, scale 1
        // gives 12,000,000 pixels, so scale becomes 2. At scale 2, 4000/4=1000 and 3000/4=750
        // still fit, so scale becomes 4. At scale 4, 4000/8=500 is below 1000, so the loop stops.
        // A width or height of 0 counts as 1.
        while ((long) ((originalWidth + scale - 1) / scale) * ((originalHeight + scale - 1) / scale) > 4_194_304L
            || originalWidth / (scale * 2) >= Math.max(1, width)
            && originalHeight / (scale * 2) >= Math.max(1, height)) {
            scale *= 2;
        }
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    public final void stop(boolean deleteSource) {
        long cancelledPosition = this.pendingPosition;
        long archivePosition = this.pendingDuration;
        // Cleared before the calls below, so a second stop finds no position and skips the seek
        // call.
        this.pendingPosition = 0L;
        this.executor.getQueue().clear();
        DiplusDataService dds = this.bydService;
        if (dds != null) {
            if (cancelledPosition != 0L) {
                SafeRunner.runQuietly(new BydSeekTask(2, cancelledPosition, dds));
            }
            if (archivePosition != 0L) {
                SafeRunner.runQuietly(new ArchiveTask(dds, archivePosition, deleteSource));
            }
        }
        // The overlay is cleared even when no data service is bound.
        this.clearOverlay();
    }

    public final void clearOverlay() {
        // Removes any delayed stop so it does not fire after this cleanup.
        this.mainHandler.removeCallbacks(this.stopTask);
        this.pendingDuration = 0L;
        if (this.parkedBinding != null) {
            SafeRunner.runQuietly(new MultiTaskRunner(this, 12));
            this.parkedBinding.imageView.setImageDrawable(null);
            this.parkedBinding = null;
        }
    }
}
