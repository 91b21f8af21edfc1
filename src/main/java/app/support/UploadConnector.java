/*
 * Adapts a KzbThemeUpload to the SocketConnector interface: for every kind, connect opens a socket
 * through upload.openSocket, and any IOException it raises passes straight to the caller.
 */
package app.support;

import com.elreto.diplus.display.theme.KzbThemeUpload;

import java.io.IOException;
import java.net.Socket;

public final class UploadConnector implements KzbThemeUpload.SocketConnector
{
    @Override
    public final Socket connect() throws IOException {
        switch (this.kind) {
            default: {
                return this.upload.openSocket();
            }
            case 1: {
                return this.upload.openSocket();
            }
            case 0: {
                return this.upload.openSocket();
            }
        }
    }
    
    public UploadConnector(final KzbThemeUpload upload, final int kind) {
        this.kind = kind;
        this.upload = upload;
    }
    
    public final int kind;
    public final KzbThemeUpload upload;
}
