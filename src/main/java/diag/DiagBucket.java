package diag;

import app.battery.CurveSample;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One time bucket of a charge curve page: the sample with the highest cell voltage, the last one
 * with temperatures and the last one with power, each with its sequence number. emit adds one
 * point per kept sample, in the shape the charging chart reads (sequence, wallMs and the values).
 */
public final class DiagBucket {
    public final long index;
    public CurveSample voltageSample;
    public long voltageSequence;
    public CurveSample temperatureSample;
    public long temperatureSequence;
    public CurveSample powerSample;
    public long powerSequence;

    public DiagBucket(long index) {
        this.index = index;
    }

    public final void emit(ArrayList voltagePoints, ArrayList temperaturePoints, ArrayList powerPoints) {
        if (voltageSample != null) {
            Map<String, Object> point = point(voltageSequence, voltageSample);
            point.put("lowMv", voltageSample.lowMv);
            point.put("highMv", voltageSample.highMv);
            point.put("deltaMv", voltageSample.cellVoltageSpread());
            point.put("socPermille", voltageSample.socPermille);
            voltagePoints.add(point);
        }
        if (temperatureSample != null) {
            Map<String, Object> point = point(temperatureSequence, temperatureSample);
            point.put("lowDeciC", temperatureSample.lowDeciC);
            point.put("highDeciC", temperatureSample.highDeciC);
            point.put("socPermille", temperatureSample.socPermille);
            temperaturePoints.add(point);
        }
        if (powerSample != null) {
            Map<String, Object> point = point(powerSequence, powerSample);
            point.put("powerW", powerSample.powerW);
            point.put("socPermille", powerSample.socPermille);
            powerPoints.add(point);
        }
    }

    private static Map<String, Object> point(long sequence, CurveSample sample) {
        Map<String, Object> point = new LinkedHashMap<>();
        point.put("sequence", sequence);
        point.put("wallMs", sample.wallMs);
        return point;
    }
}
