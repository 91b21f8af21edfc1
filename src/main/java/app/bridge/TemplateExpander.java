/*
 * Expands bracketed item placeholders in a text for the JavaScript bridge, or executes the text as
 * a command. call() first replaces each placeholder whose name is a known ConditionContext item
 * supported on this device, then rescans the text. If any placeholder still names a variable or a
 * known item, the whole current text is rendered through the remote DiplusDataService instead.
 * run() passes the unexpanded text to the main service's executeCommand. Both call() and run()
 * cast bridge.configs to DisplayStateProvider, so the bridge must be built with one.
 */
package app.bridge;

import agent.DisplayStateProvider;

import app.command.VariableScanner;

import app.util.DeviceFeatures;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

import com.elreto.diplus.cmd.ConditionContext;

import com.elreto.diplus.logic.client.StringRemoteCall;

import java.util.regex.Matcher;

public final class TemplateExpander implements SafeRunner.VoidTask, SafeRunner.ResultTask {
    public final JsBridge bridge;
    public final String owner;


    public TemplateExpander(JsBridge jsBridge, String owner) {
        this.bridge = jsBridge;
        this.owner = owner;
    }

    /**
     * Replaces supported variables with their current values; if placeholders remain,
     * the text is rendered through the remote data service instead.
     */
    @Override
    public Object call() {
        DisplayStateProvider displayStateProvider = (DisplayStateProvider) bridge.configs;
        String patternStr = owner;
        // Null or empty text skips both passes and is returned as is.
        if (patternStr != null && !patternStr.isEmpty()) {
            Matcher bracketPattern = VariableScanner.BRACKET_PATTERN.matcher(patternStr);
            while (bracketPattern.find()) {
                String string = bracketPattern.group(2);
                if (VariableScanner.VARIABLE_PATTERN.matcher(string).matches()) {
                    continue;
                }
                int id = ConditionContext.getInstance().items.getIdByName(string);
                // MIN_VALUE marks an unknown name; known but unsupported items stay in the text
                // and force remote rendering later.
                if (id != Integer.MIN_VALUE && DeviceFeatures.isSupported(id)) {
                    String value = ConditionContext.getInstance().items.formatValue(string, "[".equals(bracketPattern.group(1)));
                    String placeholder = bracketPattern.group();
                    if (value == null) {
                        value = "";
                    }
                    // The matcher still scans the original text, and replace swaps every copy, so
                    // with "[a] [a]" the first hit replaces both and the second hit changes
                    // nothing.
                    patternStr = patternStr.replace(placeholder, value);
                }
            }
        }
        boolean remaining = false;
        if (patternStr != null && !patternStr.isEmpty()) {
            Matcher bracketPattern = VariableScanner.BRACKET_PATTERN.matcher(patternStr);
            while (bracketPattern.find()) {
                String string = bracketPattern.group(2);
                if (VariableScanner.VARIABLE_PATTERN.matcher(string).matches() ||
                        ConditionContext.getInstance().items.getIdByName(string) != Integer.MIN_VALUE) {
                    remaining = true;
                    break;
                }
            }
        }
        if (remaining) {
            DiplusDataService service = displayStateProvider.getRemoteService();
            // Without a service the result is empty, not the partly expanded text.
            patternStr = service != null ? SafeRunner.callOrDefault(new StringRemoteCall(4, service, patternStr), "") : "";
        }
        return patternStr;
    }

    @Override
    public void run() {
        ((DisplayStateProvider) bridge.configs).mainService.executeCommand(owner, false);
    }
}
