/*
 * Declares a set of keyed command hooks: applying a CarCommand, per-key enabled flags with
 * defaults, registering NextStepTask continuations, and removing, selecting and clearing keys.
 */
package app.command;

import com.elreto.diplus.cmd.CarCommand;

public interface CommandListener {
    boolean apply(CarCommand carCommand, boolean flag);

    void clear();

    boolean isEnabled(String key, boolean defaultValue);

    void register(String key, NextStepTask nextStepTask);

    void remove(String key);

    void select(String key);

    void setEnabled(String key, boolean enabled);

    void setFlag(String key, boolean value);
}
