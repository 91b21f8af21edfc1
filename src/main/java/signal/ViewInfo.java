package signal;

/**
 * The car link's last reported state, compared before each update so that only changes are
 * announced: the Wi-Fi group and items (name, label), the Bluetooth device (enabled, address in
 * description, name in tag) and the two volume streams (width, height).
 */
public final class ViewInfo {
    public String name = "";
    public String label = "";
    public boolean enabled;
    public String description = "";
    public String tag = "";
    public int width = -1;
    public int height = -1;
}
