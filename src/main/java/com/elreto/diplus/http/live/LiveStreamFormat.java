/*
 * Lists the two live stream formats, FMP4 and FLV, in declaration order.
 */
package com.elreto.diplus.http.live;

public enum LiveStreamFormat {
    FMP4,
    FLV
}
