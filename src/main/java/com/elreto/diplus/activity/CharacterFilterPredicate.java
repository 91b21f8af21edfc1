/*
 * Tests code points one of two ways, chosen by kind: kind 0 accepts only code point zero, and
 * every other kind accepts letters and digits.
 */
package com.elreto.diplus.activity;

import java.util.function.IntPredicate;

public final class CharacterFilterPredicate implements IntPredicate {
    /// Selects which test is applied.
    public final int kind;

    public CharacterFilterPredicate(final int kind) { this.kind = kind; }

    @Override
    public boolean test(final int c) {
        switch (kind) {
            case 0: {
                return c == 0;
            }
            default: {
                return Character.isLetterOrDigit(c);
            }
        }
    }
}
