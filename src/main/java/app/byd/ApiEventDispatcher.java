/*
 * Routes a pair of callback values to one of two handlers on the api object: a dispatcher built
 * with type 0 calls onPrimaryEvent, and any other type calls onSecondaryEvent, after casting the
 * pair to an Integer id and an event value.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;

import com.elreto.diplus.safe.DiplusBYDDataByApi;

import java.util.function.BiConsumer;

public final class ApiEventDispatcher implements BiConsumer {
    public final int type;
    public final DiplusBYDDataByApi api;

    public ApiEventDispatcher(DiplusBYDDataByApi api, int type) {
        this.type = type;
        this.api = api;
    }

    /**
     * Arguments of any other runtime type make the casts throw ClassCastException.
     */
    @Override
    public final void accept(Object v1, Object v2) {
        int t = type;
        if (t == 0) {
            api.onPrimaryEvent((Integer) v1, (BYDAutoEventValue) v2);
        } else {
            api.onSecondaryEvent((Integer) v1, (BYDAutoEventValue) v2);
        }
    }
}
