/*
 * Passes the Integer tag of the newly checked radio button to an IntConsumer; nothing is passed
 * when no child has checkedId, as with -1 after clearCheck, or when the tag is not an Integer.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.View;
import android.widget.RadioGroup;

import java.util.function.IntConsumer;

/** Radio 选中回调：把选中项的 Integer tag 交给监听器 */
public final class ModernRadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final IntConsumer listener;
    public ModernRadioCheckListener(IntConsumer l) { this.listener = l; }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View child = group.findViewById(checkedId);
        if (child != null && child.getTag() instanceof Integer) {
            listener.accept((Integer) child.getTag());
        }
    }
}
