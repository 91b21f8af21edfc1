/*
 * Writes a boxed Integer into one RenderSettings field, chosen by kind, and sends the updated
 * settings to the preview.
 */
package app.theme.editor;

import com.elreto.diplus.display.theme.RenderSettings;
import com.elreto.diplus.ui.theme.KzbPreviewView;

import java.util.function.Consumer;

public final class PreviewIntConsumer implements Consumer {

    /**
     * 0 sets speedValue; any other value sets defaultValue.
     */
    public final int kind;
    public final RenderSettings state;
    public final KzbPreviewView preview;

    public PreviewIntConsumer(RenderSettings state,
                              KzbPreviewView preview,
                              int kind)
    {
        this.kind = kind;
        this.state = state;
        this.preview = preview;
    }

    @Override
    public final void accept(Object value)
    {
        int i = this.kind;
        KzbPreviewView preview_ = this.preview;
        RenderSettings state_ = this.state;
        switch (i) {
            case 0:
                state_.speedValue = (Integer) value;
                // The same settings object is changed and sent again each time, so the preview
                // sees the combined changes of every consumer that shares it.
                preview_.setPreviewState(state_);
                break;
            default:
                state_.defaultValue = (Integer) value;
                preview_.setPreviewState(state_);
                break;
        }
    }
}
