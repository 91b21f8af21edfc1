/*
 * Adapts a rule's on/off switch to a Predicate that forwards the new Boolean state to the
 * automation fragment. The type chosen at construction decides how the held command is cast and
 * which rule kind number is passed to setRuleEnabled. The predicate's answer is whatever
 * setRuleEnabled returns.
 */
package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.cmd.CTriggerConfItem;
import com.elreto.diplus.cmd.ConditionCmd;
import com.elreto.diplus.cmd.TriggerConfItem;

import java.util.function.Predicate;

public final class AutomationToggleFilter implements Predicate
{
	public final int type;
	public final ModernAutomationSettingsDialogFragment fragment;
	public final ConditionCmd cmd;

	public AutomationToggleFilter(ModernAutomationSettingsDialogFragment fragment, ConditionCmd cmd, int type) {
		this.type = type;
		this.fragment = fragment;
		this.cmd = cmd;
	}

	@Override  // java.util.function.Predicate
	public final boolean test(Object obj) {
		// Type 0 treats cmd as a TriggerConfItem and uses kind 1; any other type treats it as a
		// CTriggerConfItem and uses kind 2. A mismatched cmd, or an obj that is not a Boolean,
		// throws ClassCastException.
		switch (type) {
		    case 0:
		        final TriggerConfItem triggerConfItem = (TriggerConfItem) cmd;
		        final Boolean bool = (Boolean) obj;
		        fragment.getClass();
		        return fragment.setRuleEnabled(1, triggerConfItem, bool);
		    default:
		        final CTriggerConfItem cTriggerConfItem = (CTriggerConfItem) cmd;
		        final Boolean bool2 = (Boolean) obj;
		        fragment.getClass();
		        return fragment.setRuleEnabled(2, cTriggerConfItem, bool2);
		}
	}
}
