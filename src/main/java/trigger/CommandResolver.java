package trigger;

import com.elreto.diplus.cmd.ConditionContext;

/** Gives a trigger the context its condition is evaluated in. */
public interface CommandResolver {
    ConditionContext context();
}
