/*
 * Holds the settings for one floating window: its content source, position, size, opacity, and
 * drag and edge-alignment flags. The content comes from b64 (inline Base64 HTML), gb64
 * (gzip-compressed Base64 HTML) or path, and FloatingWindow tries them in that order. The public
 * @Keep fields let Gson fill instances by field name, which bypasses the clamping done in the
 * setters.
 */
package com.elreto.diplus.floating;

import androidx.annotation.Keep;

@Keep
public class DipWindow {

    @Keep
    public String path;
    @Keep
    public int x;
    @Keep
    public int y;
    @Keep
    public int width = 200;
    @Keep
    public int height = 150;
    @Keep
    public float alpha = 1.0f;
    @Keep
    public boolean draggable = true;

    @Keep
    public boolean autoAlignEdge = true;

    @Keep
    public String b64;
    @Keep
    public String gb64;

    @Override
    public String toString() {
        // Only path and geometry are printed; alpha, the flags and the content strings are left
        // out.
        return "DipWindow{" +
                "path='" + path + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public DipWindow() {

    }

    public DipWindow(String path, int x, int y) {
        this.path = path;
        this.x = x;
        this.y = y;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        // A non-positive width becomes 100, so setWidth(0) and setWidth(-5) both store 100, not
        // the field default of 200.
        if (width <= 0) width = 100;
        this.width = width;
    }

    public void setHeight(int height) {
        // A non-positive height becomes 80, not the field default of 150.
        if (height <= 0) height = 80;
        this.height = height;
    }

    public void setAutoAlignEdge(boolean autoAlign) {
        this.autoAlignEdge = autoAlign;
    }

    public void setB64(String b64) {
        this.b64 = b64;
    }

    public void setGb64(String gb64) {
        this.gb64 = gb64;
    }

    public void setAlpha(float alpha) {
        // Clamps into [0.1, 1.0], so 1.5 stores 1.0 and 0 stores 0.1.
        this.alpha = Math.max(0.1f, Math.min(1.0f, alpha));
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }


    public boolean isValid() {
        // Values set by Gson skip the setters, so width or height can still be zero or negative
        // here. A path is required even when b64 or gb64 supplies the content.
        return path != null && !path.isEmpty() && width > 0 && height > 0;
    }


    public String getPath() {
        return path;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isAutoAlignEdge() {
        return autoAlignEdge;
    }

    public String getB64() {
        return b64;
    }

    public String getGb64() {
        return gb64;
    }
}
