/*
 * Cleanup callback for an Mp4StreamWriter: kind 0 unregisters the writer's key from the shared
 * FileRegistry, and any other kind deletes the writer's temp file.
 */
package app.storage;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.media.Mp4StreamWriter;

import java.io.File;

public final class DeleteTask implements SafeRunner.VoidTask {
    public final int kind;
    public final Mp4StreamWriter owner;

    public DeleteTask(Mp4StreamWriter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    FileRegistry registry = FileRegistry.Holder.INSTANCE;
                    String path = this.owner.writer.key;
                    // Holding registry.lock serializes this removal with any other code that
                    // synchronizes on the same lock.
                    synchronized (registry.lock) {
                        registry.activeFiles.remove(path);
                        return;
                    }
                }
            default:
                new File(this.owner.tempPath).delete();
                return;
        }
    }
}
