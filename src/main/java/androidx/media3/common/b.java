package androidx.media3.common;

import app.trackdb.GpsPoint;

import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.ThemeBuilder2;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import series.SeriesAggregator;

/**
 * App code (a kind-switch class that an optimizer placed in this library package), one object and
 * a kind. 5: the theme preview's marquee filter, a Predicate on a view node that removes it unless
 * its binding counts as inside (a: the binding-to-inside map). 7: the trip series' point sink,
 * a Consumer and Predicate of GPS track points that feeds the aggregator (a: SeriesAggregator). 11: the
 * command runner handed to CarCommand.parseCommand as its helper (a: CommandRunner); the parser
 * only passes it on.
 */
public final class b implements Predicate<Object>, Consumer<Object> {
    public final Object a;
    public final int kind;

    public b(Object a, int kind) {
        this.a = a;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object value) {
        if (kind == 7) {
            // The trip series' point filter: every point feeds the aggregator; a full page ends the scan.
            accept(value);
            return !((SeriesAggregator) a).hasMore;
        }
        if (kind == 5) {
            @SuppressWarnings("unchecked")
            Map<DiPlusTheme.ThemeComponent, Boolean> inside = (Map<DiPlusTheme.ThemeComponent, Boolean>) a;
            return !Boolean.TRUE.equals(inside.get(((ThemeBuilder2.ViewNode) value).binding));
        }
        throw new UnsupportedOperationException("test " + kind);
    }

    @Override
    public final void accept(Object value) {
        if (kind == 7) {
            ((SeriesAggregator) a).add((GpsPoint) value);
            return;
        }
        throw new UnsupportedOperationException("accept " + kind);
    }
}
