/*
 * Packs the instrument projection state into a compact JSON string, turning the summary resource
 * id into text through the service. It never throws; any failure yields an empty object.
 */
package com.elreto.diplus.display.instrument;

import com.elreto.diplus.service.MainService;

import org.json.JSONObject;

public final class InstrumentReport {
    /**
     * The summary argument is a string resource id. Any JSON failure yields "{}".
     */
    public static String build(MainService service, int count, int maxLength,
                                         int summary, boolean sending, boolean projecting, String version) {
        try {
            // The keys differ from the parameter names: count becomes "usb", maxLength "firmware",
            // and projecting "enabled".
            return new JSONObject()
                    .put("usb", count)
                    .put("firmware", maxLength)
                    .put("sending", sending)
                    .put("firmwareVersion", version)
                    .put("enabled", projecting)
                    .put("summary", service.getString(summary))
                    .toString();
        } catch (Exception ignored) {
            // Also reached when getString throws for an unknown resource id.
            return "{}";
        }
    }

}
