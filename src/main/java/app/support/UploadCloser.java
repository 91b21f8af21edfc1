/*
 * Runnable that closes its KzbThemeUpload when run; every kind, unlisted values included, reaches
 * the same close call, so kind does not change the behaviour.
 */
package app.support;

import com.elreto.diplus.display.theme.KzbThemeUpload;

public final class UploadCloser implements Runnable
{
    @Override
    public final void run() {
        // Anything thrown by close is not caught here and reaches whoever runs this.
        switch (this.kind) {
            default: {
                this.upload.close();
                return;
            }
            case 3: {
                this.upload.close();
                return;
            }
            case 2: {
                this.upload.close();
                return;
            }
            case 1: {
                this.upload.close();
                return;
            }
            case 0: {
                this.upload.close();
            }
        }
    }
    
    public UploadCloser(final KzbThemeUpload upload, final int kind) {
        this.kind = kind;
        this.upload = upload;
    }
    
    public final int kind;
    public final KzbThemeUpload upload;
}
