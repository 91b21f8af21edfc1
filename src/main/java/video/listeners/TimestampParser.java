/*
 * ResultTask that parses one day string from the list with AppUtils.dayFormat and returns its
 * getTime value, boxed as the call result. Kind 0 reads the last element and any other kind reads
 * the first. The list must therefore be non-empty and hold Strings in that format, and a
 * ParseException propagates to the caller.
 */
package video.listeners;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.video.PlayerFragment;

import app.util.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class TimestampParser implements SafeRunner.ResultTask {
    public final int kind;
    public final List items;

    public TimestampParser(ArrayList arrayList, int i) {
        this.kind = i;
        this.items = arrayList;
    }

    @Override
    public final Object call() throws ParseException {
        int kind = this.kind;
        List list = this.items;
        switch (kind) {
            case 0:
                PlayerFragment.ThumbnailHashMap thumbnailPathHash=PlayerFragment.thumbnailCache;
                return AppUtils.dayFormat.parse((String) list.get(list.size() - 1)).getTime();
            default:
                PlayerFragment.ThumbnailHashMap thumbnailPathHash2=PlayerFragment.thumbnailCache;
                return AppUtils.dayFormat.parse((String) list.get(0)).getTime();
        }
    }
}
