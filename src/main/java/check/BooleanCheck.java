package check;

/** Told of a yes/no flag. */
public interface BooleanCheck {
    void onFlag(Boolean flag);
}
