package com.elreto.diplus.cmd;

/**
 * A trigger rule: when signal id changes and the condition turns true, cmd runs; when it turns
 * false again, elseCmd runs.
 */
public class TriggerConfItem extends ConditionCmd {
    public int id;

    public TriggerConfItem() {
    }

    public TriggerConfItem(int id, Condition condition, String cmd, String elseCmd) {
        super(condition, cmd, elseCmd);
        this.id = id;
    }
}
