package com.elreto.diplus.cmd;

import java.util.ArrayList;

/**
 * A named conditional command: when the condition holds, cmd is the script to run, else elseCmd
 * (which may be null, meaning nothing runs).
 */
public class ConditionCmd {
    public Condition condition;
    public String cmd;
    public String elseCmd;
    public boolean enable = true;

    /** For Gson, so a rule read without "enable" stays enabled. */
    public ConditionCmd() {
    }

    public ConditionCmd(Condition condition, String cmd, String elseCmd) {
        this.condition = condition;
        this.cmd = cmd;
        this.elseCmd = elseCmd;
    }

    public final boolean isEnable() {
        return enable;
    }

    public final void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Adds the signal ids an item reads: its left id and, when it compares two signals, the right one. */
    public static void collectItem(ArrayList list, Condition.Item item) {
        if (item.id >= 0) {
            list.add(item.id);
        }
        if (item.rightId >= 0) {
            list.add(item.rightId);
        }
    }

    /** The script the command stands for, picked by evaluating the condition when it is read. */
    public final StringValueSource Covent2ICmd() {
        return new ConditionalStringValue(cmd, elseCmd) {
            @Override
            public int selectorIndex() {
                if (!enable) {
                    return -1; // switched off in the automation dialog: no script
                }
                Condition c = condition;
                if (c == null) {
                    return 1;
                }
                return c.test(ConditionContext.getInstance()) ? 1 : 0;
            }
        };
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (condition != null) {
            sb.append("如果 ").append(condition).append(' ');
        }
        sb.append("执行 ").append(cmd);
        if (elseCmd != null && !elseCmd.isEmpty()) {
            sb.append(" 否则 ").append(elseCmd);
        }
        return sb.toString();
    }
}
