/*
 * Primitive-int version for four other RenderSettings fields: kind 0 sets enabled, 1 sets offset,
 * 2 sets dpi and any other value sets size. Each change is followed by sending the whole settings
 * object to the preview again.
 */
package app.theme.editor;

import com.elreto.diplus.display.theme.RenderSettings;
import com.elreto.diplus.ui.theme.KzbPreviewView;

import java.util.function.IntConsumer;

public final class PreviewStateIntConsumer implements IntConsumer {

    public final int kind;
    public final RenderSettings state;
    public final KzbPreviewView preview;

    public PreviewStateIntConsumer(RenderSettings state,
                                   KzbPreviewView preview,
                                   int kind)
    {
        this.kind = kind;
        this.state = state;
        this.preview = preview;
    }

    @Override
    public final void accept(int value)
    {
        int i = this.kind;
        KzbPreviewView preview_ = this.preview;
        RenderSettings state_ = this.state;
        switch (i) {
            case 0:
                // The value is inverted: 0 enables, and any nonzero value disables. For example, a
                // selector reporting index 1 turns the setting off.
                state_.enabled = value == 0;
                preview_.setPreviewState(state_);
                break;
            case 1:
                // The value is stored as given; offset, dpi and size are not range-checked here.
                state_.offset = value;
                preview_.setPreviewState(state_);
                break;
            case 2:
                state_.dpi = value;
                preview_.setPreviewState(state_);
                break;
            default:
                state_.size = value;
                preview_.setPreviewState(state_);
                break;
        }
    }
}
