/*
 * Holds the latest voltage, temperature and power samples of one session, each paired with its own
 * public sequence counter, and turns them into ordered key-value points for export. exportSeries
 * appends at most one point to each of the three lists and skips any series whose sample is still
 * null.
 */
package app.battery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SampleSeries {
    public final long sessionId;
    public long mvSequence;
    public long tempSequence;
    public long powerSequence;
    public CurveSample voltageSample;
    public CurveSample tempSample;
    public CurveSample powerSample;

    public SampleSeries(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Each point is a LinkedHashMap, so keys keep the order they are put in; each sequence value
     * is read from its counter as it stands at call time.
     */
    public final void exportSeries(
            ArrayList<Map<String, Object>> mv,
            ArrayList<Map<String, Object>> temp,
            ArrayList<Map<String, Object>> power
    ) {
        // The lists are appended to, not cleared, so repeated calls add further points.
        if (voltageSample != null) {
            LinkedHashMap<String, Object> point = new LinkedHashMap<>();
            point.put("sequence", mvSequence);
            point.put("wallMs", voltageSample.wallMs);
            point.put("socPermille", voltageSample.socPermille);
            point.put("highMv", voltageSample.highMv);
            point.put("lowMv", voltageSample.lowMv);
            point.put("deltaMv", voltageSample.deltaMv());
            mv.add(point);
        }
        if (tempSample != null) {
            LinkedHashMap<String, Object> point = new LinkedHashMap<>();
            point.put("sequence", tempSequence);
            point.put("wallMs", tempSample.wallMs);
            point.put("socPermille", tempSample.socPermille);
            point.put("highDeciC", tempSample.highDeciC);
            point.put("lowDeciC", tempSample.lowDeciC);
            temp.add(point);
        }
        if (powerSample != null) {
            LinkedHashMap<String, Object> point = new LinkedHashMap<>();
            point.put("sequence", powerSequence);
            point.put("wallMs", powerSample.wallMs);
            point.put("socPermille", powerSample.socPermille);
            point.put("batteryPowerW", powerSample.powerW);
            power.add(point);
        }
    }
}
