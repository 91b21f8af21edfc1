/*
 * Holds the token patterns shared with CommandRunner and collects the item ids of named tokens in
 * a text.
 */
package app.command;

import com.elreto.diplus.cmd.ConditionContext;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VariableScanner {
    /**
     * Opening and closing brackets match independently and lazily, so "[a}" counts as a token and
     * "[a][b]" yields two.
     */
    public static final Pattern BRACKET_PATTERN = Pattern.compile("(\\[|\\{)(.*?)(\\]|\\})");
    public static final Pattern VARIABLE_PATTERN = Pattern.compile("^变量(\\d+)$");

    /**
     * Numbered-variable tokens are skipped; a name the item table returns Integer.MIN_VALUE for is
     * left out. Null text or a null set does nothing.
     */
    public static void collectVariableIds(String text, HashSet ids) {
        if (text != null && !text.isEmpty() && ids != null) {
            Matcher matcher = BRACKET_PATTERN.matcher(text);
            while (matcher.find()) {
                String content = matcher.group(2);
                if (!VARIABLE_PATTERN.matcher(content).matches()) {
                    int id = ConditionContext.getInstance().items.getIdByName(content);
                    if (id != Integer.MIN_VALUE) {
                        ids.add(id);
                    }
                }
            }
        }
    }
}
