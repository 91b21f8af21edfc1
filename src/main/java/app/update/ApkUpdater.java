package app.update;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.elreto.diplus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdater {
    public final String apkPath;
    public ProgressDialog progressDialog;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public final boolean installOnSuccess;

    public final UpdateHandler handler = new UpdateHandler();

    public boolean showDialog = true;
    public final Context context;

    /**
     * The constructor of ApkUpdater
     *
     * @param context       context
     * @param dir           path the APK file is downloaded to; if null, "adb.apk" in the cache directory is used
     */
    public ApkUpdater(Context context, String dir) {
        this.context = context;
        this.installOnSuccess = true;

        if (null == dir) {
            dir = new File(context.getCacheDir(), "adb.apk").getPath();
        }
        apkPath = dir;
    }

    public void installApk(File file) {
        Context context = this.context;
        if (null == context) {
            Log.e("NullPointerException", "The context must not be null.");
        } else {
            Uri fileUri = FileProvider.getUriForFile(context, "com.elreto.diplus.fileprovider2", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            if (null != notificationManager) {
                notificationManager.cancel(0x3);
            }
        }
    }

    /** Downloads the file at url (through downloadApk, which subclasses redirect). */
    public void download(String url) {
        downloadApk(url);
    }

    /**
     * The update server is remote: the setting "update_server" (scheme://host:port) takes the place
     * of the origin the code names, so a run can point every download at a server of its choice.
     */
    public String resolveUrl(String url) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("update_server", null);
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path + query;
    }

    public void downloadApk(String url) {
        url = resolveUrl(url);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        Log.e("downloadApk", url);
        new ApkDownloadTask().execute(url);
    }

    public void onDownloadFailed() {
    }

    @SuppressLint("HandlerLeak")
    public final class UpdateHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: // download finished
                    if (installOnSuccess) {
                        installApk(new File(apkPath));
                    } else {
                        if (null == notificationBuilder) {
                            notificationBuilder = new NotificationCompat.Builder(context);
                        }
                        notificationBuilder.setSmallIcon(context.getApplicationInfo().icon)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText("下载完成，点击安装")
                                .setTicker("任务下载完成");

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                        notificationBuilder.setContentIntent(pendingIntent);

                        if (null == notificationManager) {
                            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        }
                        notificationManager.notify(0x3, notificationBuilder.build());
                    }
                    break;
                case 4: // download failed
                    if (null == notificationBuilder) {
                        notificationBuilder = new NotificationCompat.Builder(context);
                    }
                    notificationBuilder.setSmallIcon(context.getApplicationInfo().icon)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText("下载失败，请检查网络")
                            .setTicker("新版本下载失败");
                    if (null == notificationManager) {
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    notificationManager.notify(0x3, notificationBuilder.build());
                    break;
            }
        }
    }

    public final class ApkDownloadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public final Boolean doInBackground(String... strings) {

            try {
                URL updateUrl = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) updateUrl.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                System.currentTimeMillis();
                progressDialog.setProgressNumberFormat("%1d M/%2d M");
                progressDialog.setMax(conn.getContentLength() / 1024 / 1024);

                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    conn.getContentLength();
                    File file = new File(apkPath);
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    FileOutputStream fileOut = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int ch;
                    int progress = 0;
                    while ((ch = is.read(buf)) != -1) {
                        fileOut.write(buf, 0, ch);
                        progress += ch;
                        progressDialog.setProgress(progress / 1024 / 1024);
                    }
                    is.close();
                    fileOut.close();
                    return Boolean.TRUE;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        @Override
        public final void onPostExecute(Boolean aBoolean) {
            if (aBoolean.booleanValue()) {
                if (showDialog) {
                    progressDialog.dismiss();
                }
                handler.obtainMessage(0x2).sendToTarget();
            } else {
                progressDialog.dismiss();
                Log.e("Error", "下载失败。");
                onDownloadFailed();
            }
        }
    }
}
