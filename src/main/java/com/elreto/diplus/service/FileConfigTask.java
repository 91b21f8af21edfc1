/*
 * Task run through SafeRunner that either writes a text value into a slot file or sends a
 * hex-encoded payload, chosen by mode. Mode 0 returns a Boolean telling whether the file now holds
 * exactly the value; any other mode returns an Integer, 1 for a successful send and 0 otherwise.
 */
package com.elreto.diplus.service;

import com.elreto.diplus.safe.SafeRunner;
import app.ui.TextLabel;
import app.util.SnapshotStore;

import java.io.File;

public final class FileConfigTask implements SafeRunner.ResultTask {
    public FileConfigTask(P2000Service service, int index, String value, int mode) {
        this.mode = mode;
        this.service = service;
        this.index = index;
        this.value = value;
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            case 0: {
                File file = this.service.getSlotFile(this.index);
                TextLabel label = new TextLabel(file.getPath());
                label.checkWritable();
                label.label = this.value;
                label.save();
                // Verify the written content by reading it back
                return file.isFile() && this.value.equals(SnapshotStore.readFile(file.getPath()));
            }
            default: {
                Integer result;
                // Only index 0 sends anything; other indexes return 0 without touching the sender.
                if (this.index == 0) {
                    String hex = this.value;
                    int length = hex.length();
                    byte[] bytes = new byte[length / 2];

                    // Each pair of hex digits becomes one byte, so "0a1f" gives two bytes, 10 and
                    // 31.
                    for (int position = 0; position < length; position += 2) {
                        bytes[position / 2] = (byte) Integer.parseInt(hex.substring(position, position + 2), 16);
                    }

                    // The payload is set on the shared sender before send(), whose result maps to
                    // 1 or 0.
                    P2000Service.PayloadSender sender = this.service.payloadSender;
                    sender.payload = bytes;
                    result = sender.send() ? 1 : 0;
                } else {
                    result = 0;
                }

                return result;
            }
        }
    }

    public final int mode;
    public final P2000Service service;
    public final int index;
    public final String value;
}
