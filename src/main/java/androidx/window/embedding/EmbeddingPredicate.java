/*
 * Tests an object against a stored set, with the kind fixed at construction deciding how the
 * object is read and matched.
 */
package androidx.window.embedding;

import android.app.Activity;
import android.content.Intent;

import java.util.Set;
import java.util.function.Predicate;

import app.http.server.CacheFileIndex;

public final class EmbeddingPredicate implements Predicate {
    public final Set values;
    public final int kind;

    public EmbeddingPredicate(Set set, int kind) {
        this.kind = kind;
        this.values = set;
    }

    public final boolean test(Object object) {
        // Kind 0 falls through to the last branch, which asks whether any ActivityFilter matches
        // the object as an Activity. Kind 1 asks the same for an Intent. Any other kind checks
        // whether the set holds the path of the item's file. An empty set gives false for kinds 0
        // and 1.
        switch (this.kind) {
            default: {
                Set set = this.values;
                return set.contains(((CacheFileIndex.MediaItem2)object).file.getPath());
            }
            case 1: {
                Set set = this.values;
                return set.stream().anyMatch(filter -> ((ActivityFilter) filter).matchesIntent((Intent)object));
            }
            case 0: 
        }
        Set set = this.values;
        return set.stream().anyMatch(filter -> ((ActivityFilter) filter).matchesActivity((Activity)object));
    }
}
