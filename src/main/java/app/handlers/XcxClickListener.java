/*
 * Click handler for an XcxView, started with one of two modes. Mode 0 first switches the view to
 * its refresh state, showing the refresh text and the second button while removing the first, and
 * then runs TaskDispatcher for the view through SafeRunner.runQuietly. Any other mode only runs
 * that same task.
 */
package app.handlers;

import android.view.View;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.databinding.LayoutIntXcxBinding;
import com.elreto.diplus.ui.common.XcxView;

import app.externalaudio.TaskDispatcher;

public final class XcxClickListener implements View.OnClickListener {
    public final XcxView view;
    public final int mode;

    @Override
    public final void onClick(View clicked) {
        XcxView xcxView;
        switch(this.mode) {
            case 0:
                xcxView = this.view;
                LayoutIntXcxBinding binding = xcxView.binding;
                binding.textView.setText(R.string.qly_refresh);
                // 0 is View.VISIBLE and 8 View.GONE, so the first button stops taking layout space
                // as well as being hidden.
                binding.secondButton.setVisibility(0);
                binding.firstButton.setVisibility(8);
                // The view is switched to its refresh state before the task is started.
                SafeRunner.runQuietly(new TaskDispatcher(xcxView, 10));
                return;
            default:
                xcxView = this.view;
                SafeRunner.runQuietly(new TaskDispatcher(xcxView, 10));
        }
    }

    public XcxClickListener(XcxView view, int mode) {
        this.mode = mode;
        this.view = view;
    }
}
