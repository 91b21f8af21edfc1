package com.elreto.diplus.logic.client;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.IMainService;

import app.display.BydCallTask;
import app.util.DispatchTask;

import java.io.FileNotFoundException;

public final class LogicVideoProvider extends ContentProvider {
    /**
     * Guards service and binding. Waiters in openFile block on it, and every change to those
     * fields notifies it.
     */
    public final Object lock = new Object();
    public final ServiceConnectionHandler connection = new ServiceConnectionHandler();
    public Context context;
    public IMainService service;
    public boolean binding;

    @Override
    public boolean onCreate() {
        Context current = getContext();
        if (current == null) return false;
        context = current.getApplicationContext();
        // Starts binding early so a later openFile usually finds the service already connected.
        bindRemoteService();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Validates the URI before building anything, so a bad URI throws instead of returning an
        // empty cursor.
        String id = getKeyFromUri(uri);
        String[] columns = projection != null
                ? projection
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        String name = VideoRepository.fileNameOf(id);
        // Only DISPLAY_NAME gets a value; every other requested column, SIZE included, stays null.
        for (int i = 0; i < columns.length; ++i)
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i]))
                row[i] = name != null ? name : "video.mp4";
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return isVideoUri(uri) ? "video/mp4" : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode other than exactly "r" is refused, including "rw" and "w".
        if (!"r".equals(mode)) throw new FileNotFoundException("录像只允许只读访问");
        String id = getKeyFromUri(uri);
        LogicServiceClient scopedClient = LogicServiceClient.current;
        ParcelFileDescriptor fd = null;
        // Tries the already-connected client first; the bind-and-wait path below runs only when
        // this yields no descriptor.
        if (scopedClient != null && !isBlank(id)) {
            DiplusDataService scopedRemote = scopedClient.getDataService();
            if (scopedRemote != null) {
                fd = (ParcelFileDescriptor) SafeRunner.callOrDefault(new StringRemoteCall(0, scopedRemote, id), null);
            }
        }
        if (fd == null) {
            // Give the background service up to three seconds to connect and deliver the file
            long end = SystemClock.elapsedRealtime() + 3000L;
            bindRemoteService();
            IMainService current;
            synchronized (lock) {
                // Never blocks the main thread. There it only takes whatever service is already
                // set.
                if (service == null && Looper.myLooper() != Looper.getMainLooper()) {
                    // Stops waiting when the connection arrives, when clearConnection resets
                    // binding, or when the three-second deadline passes.
                    while (service == null && binding) {
                        long remaining = end - SystemClock.elapsedRealtime();
                        if (remaining <= 0) break;
                        try {
                            lock.wait(remaining);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag so callers still see the interruption
                            // after the wait is abandoned.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // Copied under the lock, so the remote calls below run without holding it.
                current = service;
            }
            if (current != null) {
                do {
                    DiplusDataService remote = (DiplusDataService) SafeRunner.callOrDefault(new ServiceRemoteCall(current, 2), null);
                    fd = remote != null
                            ? (ParcelFileDescriptor) SafeRunner.callOrDefault(new StringRemoteCall(3, remote, id), null)
                            : null;
                    // Stops retrying on a descriptor, when task 15 on the remote reports true, on
                    // the main thread, or once the shared three-second deadline has passed.
                    if (fd != null
                            || (remote != null && (Boolean) SafeRunner.callOrDefault(new BydCallTask(remote, 15), false))
                            || Looper.myLooper() == Looper.getMainLooper()
                            || SystemClock.elapsedRealtime() >= end) {
                        break;
                    }
                    // Polls every 100 ms until the deadline.
                    SystemClock.sleep(100L);
                } while (true);
            }
        }
        if (fd == null) throw new FileNotFoundException("后台服务录像不可用");
        return fd;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public void bindRemoteService() {
        synchronized (lock) {
            // At most one bind is in flight. This returns at once while one is pending or already
            // connected.
            if (context == null || service != null || binding) return;
            binding = true;
        }
        Intent intent = new Intent("com.elreto.diplus.service").setPackage("com.elreto.diplus");
        // If dispatching the bind fails, state is reset and waiters are woken, so they do not wait
        // out the full deadline.
        if (!SafeRunner.callOrDefault(new DispatchTask(10, this, intent), Boolean.FALSE)) {
            clearConnection();
        }
    }

    /**
     * Drops the service and wakes every waiter so they can give up or try again.
     */
    public void clearConnection() {
        synchronized (lock) {
            service = null;
            binding = false;
            lock.notifyAll();
        }
    }

    public static String getKeyFromUri(Uri uri) {
        if (!isVideoUri(uri)) throw new SecurityException("录像 URI 无效");
        String id = uri.getQueryParameter("key");
        if (id == null || isBlank(id)) throw new SecurityException("录像 URI 缺少 ID");
        return id;
    }

    public static boolean isVideoUri(Uri uri) {
        // The check is exact and case-sensitive on scheme, authority and path, and a null URI is
        // rejected.
        return uri != null
                && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && "com.elreto.diplus.logicvideo".equals(uri.getAuthority())
                && "/video".equals(uri.getPath());
    }

    // Empty or made only of whitespace code points
    private static boolean isBlank(String text) {
        int length = text.length();
        for (int i = 0; i < length; ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) return false;
            i += Character.charCount(codePoint);
        }
        return true;
    }

    public final class ServiceConnectionHandler implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (lock) {
                // Sets the service and clears binding in one locked step, so no waiter sees both
                // as unset.
                service = IMainService.Stub.asInterface(binder);
                binding = false;
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            clearConnection();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            clearConnection();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            clearConnection();
        }
    }
}
