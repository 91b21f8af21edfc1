package navigation;

/** What the command runner's delegate is given to reach the navigation app; the host passes its own. */
public interface Navigator {
}
