/*
 * Turns a raw process name into a display label. A fixed set of known names maps to string
 * resources, and any other name, or a null one, is returned unchanged.
 */
package app.cpumonitor;

import android.content.Context;

import com.elreto.diplus.R;

public final class ProcessLabels
{
    public static String labelFor( final Context context, final String processName )
    {
        final int resourceId;
        // Zero stands for "no mapping", since Android never hands out zero as a resource id.
        if ( processName == null ) resourceId = 0;
        else switch ( processName )
        {
            case "com.elreto.diplus:remote" : resourceId = R.string.cpu_process_diplus_remote; break;
            case "com.byd.automap" : resourceId = R.string.cpu_process_diplus_tts; break;
            case "com.byd.warning" : resourceId = R.string.cpu_process_diplus_ui; break;
            case "com.byd.cdr" : resourceId = R.string.cpu_process_oem_recorder; break;
            case "aps_diplus" : resourceId = R.string.cpu_process_diplus_core; break;
            // These four names all share one label resource.
            case "vanpss", "vandg", "vanss", "vankpl" :
                resourceId = R.string.cpu_process_diplus_helper;
                break;
            default : resourceId = 0;
        }
        final String label = resourceId == 0 ? null : context.getString( resourceId );
        // A null from getString also falls back to the raw name, so a null processName yields
        // null.
        return label != null ? label : processName;
    }
}
