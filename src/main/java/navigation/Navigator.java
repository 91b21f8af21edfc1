package navigation;

/** What the command runner's delegate is given to reach the navigation app; the host passes its own. */
public interface Navigator {
    void configure(String key, boolean compatMode);

    void reset();
}
