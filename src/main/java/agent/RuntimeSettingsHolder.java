/*
 * Mutable holder for the agent runtime settings, which ConnectionTask type 1 reads.
 */
package agent;

import com.elreto.diplus.logic.AgentRuntimeSettings;

public final class RuntimeSettingsHolder {
    public volatile AgentRuntimeSettings settings;
    public String deviceAddress = "";
    public long timestamp;
}
