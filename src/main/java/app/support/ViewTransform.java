/*
 * setViewSize and zoomAt both end in updateTransform, which derives scale, pan limits and offsets
 * from the view size, zoom and pan; callers then map a canvas point to the screen as offset plus
 * canvas coordinate times scale.
 */
package app.support;

// Maps a 1920x720 canvas into a view with zoom and clamped panning.
public final class ViewTransform
{
    public final void updateTransform() {
        final float n = 1920.0f;
        final float n2 = 720.0f;
        // Fit-to-view scale, floored at 0.01 so an empty view never gives zero. Example: a 960x720
        // view gives min(0.5, 1.0) = 0.5, and zoom 2 makes scale 1.0.
        final float max = Math.max(0.01f, Math.min(this.viewWidth / n, this.viewHeight / n2));
        this.scale = max * this.zoom;
        // Pan may move at most half the overflow: at scale 1.0 in a 960-wide view that is (1920 -
        // 960) / 2 = 480 either way, and 0 on an axis where the canvas fits.
        final float max2 = Math.max(0.0f, (n * this.scale - this.viewWidth) / 2.0f);
        final float max3 = Math.max(0.0f, (n2 * this.scale - this.viewHeight) / 2.0f);
        this.panX = Math.max(-max2, Math.min(max2, this.panX));
        this.panY = Math.max(-max3, Math.min(max3, this.panY));
        // Centers the scaled canvas, then shifts it by pan; in the example offsetX runs from -960
        // to 0.
        final float offsetX = (this.viewWidth - n * this.scale) / 2.0f;
        final float panX = this.panX;
        this.offsetX = offsetX + panX;
        final float offsetY = (this.viewHeight - n2 * this.scale) / 2.0f;
        final float panY = this.panY;
        this.offsetY = offsetY + panY;
    }
    
    // Zooms by the factor so that the canvas point under (focusX, focusY) ends up at (anchorX, anchorY).
    public final void zoomAt(final float factor, final float focusX, final float focusY, final float anchorX, final float anchorY) {
        if (Float.isFinite(factor)) {
            if (factor <= 0.0f) {
                return;
            }
            // The canvas point must be taken with the old offset and scale, before zoom changes.
            final float contentX = (focusX - this.offsetX) / this.scale;
            final float contentY = (focusY - this.offsetY) / this.scale;
            // Zoom stays between 0.5 and 8 however many times this is called.
            this.zoom = Math.max(0.5f, Math.min(8.0f, this.zoom * factor));
            final float baseScale = Math.max(0.01f, Math.min(this.viewWidth / 1920.0f, this.viewHeight / 720.0f));
            this.scale = baseScale * this.zoom;
            this.panX = anchorX - contentX * this.scale - (this.viewWidth - 1920.0f * this.scale) / 2.0f;
            this.panY = anchorY - contentY * this.scale - (this.viewHeight - this.scale * 720.0f) / 2.0f;
            // Clamping here can pull the focus point off the anchor when the requested pan exceeds
            // the limits.
            this.updateTransform();
        }
    }
    
    public final void setViewSize(final float viewWidth, final float viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.updateTransform();
    }
    
    public float offsetX;
    public float offsetY;
    public float panX;
    public float panY;
    public float scale = 1.0f;
    public float viewHeight;
    public float viewWidth;
    public float zoom = 1.0f;
}
