/*
 * Stand-in for the head unit's android.hardware.watermark.WatermarkRender, the renderer the car's
 * camera service stamps its text watermark with. The app only names the type (to look up an
 * AVMCamera constructor); the stand-in keeps the text it would stamp.
 */
package android.hardware.watermark;

public class WatermarkRender {
    private String text = "";

    public WatermarkRender() {
    }

    public synchronized void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public synchronized String getText() {
        return text;
    }
}
