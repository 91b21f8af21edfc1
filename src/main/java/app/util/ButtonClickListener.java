package app.util;

/** Told that a button was pressed. */
public interface ButtonClickListener {
    void onClick();
}
