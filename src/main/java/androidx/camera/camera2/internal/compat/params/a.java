/*
 * Static helpers that each forward one argument to a single platform call: content-info builder
 * fields (flags, clip, source, extras, link URI), big-picture notification style options, action
 * authentication, foreground-service behaviour, an exception's message, and a view's
 * receive-content MIME types. They hold no state, so call order matters only as it does for the
 * platform builders themselves.
 */
package androidx.camera.camera2.internal.compat.params;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.content.ClipData;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;

public final class a {
    /**
     * The builder setters in this class are called for their effect only, and their return value
     * is dropped, so callers keep using their own builder reference.
     */
    public static void D(final ContentInfo.Builder builder, final int flags) {
        builder.setFlags(flags);
    }

    public static void s(final ContentInfo.Builder builder, final ClipData clip) {
        builder.setClip(clip);
    }

    public static void r(final ContentInfo.Builder builder, final int source) {
        builder.setSource(source);
    }

    public static void u(final ContentInfo.Builder builder, final Bundle extras) {
        builder.setExtras(extras);
    }

    public static void n(final Notification.BigPictureStyle bigPictureStyle, final CharSequence contentDescription) {
        bigPictureStyle.setContentDescription(contentDescription);
    }

    public static void m(final Notification.BigPictureStyle bigPictureStyle, final Icon icon) {
        bigPictureStyle.bigPicture(icon);
    }

    public static void l(final Notification.Action.Builder builder, final boolean authenticationRequired) {
        builder.setAuthenticationRequired(authenticationRequired);
    }

    public static void p(final Notification.Builder builder, final int foregroundServiceBehavior) {
        builder.setForegroundServiceBehavior(foregroundServiceBehavior);
    }

    /**
     * Returns the message of the foreground-service start refusal, which can be null like any
     * Throwable message.
     */
    public static String k(final ForegroundServiceStartNotAllowedException ex) {
        return ex.getMessage();
    }

    public static void o(final Notification.BigPictureStyle bigPictureStyle, final boolean bigPictureWhenCollapsed) {
        bigPictureStyle.showBigPictureWhenCollapsed(bigPictureWhenCollapsed);
    }

    public static void t(final ContentInfo.Builder builder, final Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void v(final View view, final String[] mimeTypes) {
        view.setOnReceiveContentListener(mimeTypes, null);
    }
}
