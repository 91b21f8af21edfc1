/*
 * Passes vehicle ADAS listener callbacks on to a delegate AdasListener. Data events and errors go
 * through unchanged. In onDataChanged, the four event ids eventCodeQ, eventCodeUpperR, eventCodeN
 * and eventCodeP go to the delegate's 设置 method with only the event's value; every other event
 * goes to the delegate's onDataChanged.
 */
package app.byd;

import android.hardware.IBYDAutoEvent;
import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.BYDAutoEventValue;

public final class AdasListenerAdapter implements IBYDAutoListener {
    public final AdasListener delegate;

    public AdasListenerAdapter(AdasListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onDataEventChanged(int eventType, BYDAutoEventValue data) {
        delegate.onDataEventChanged(eventType, data);
    }

    public void onError(int code, String message) {
        delegate.onError(code, message);
    }

    public void onDataChanged(IBYDAutoEvent event) {
        int eventType = event.getEventType();
        if (eventType == EventIds.eventCodeQ || eventType == EventIds.eventCodeUpperR
                || eventType == EventIds.eventCodeN || eventType == EventIds.eventCodeP) {
            delegate.设置(eventType, event.getValue());
        } else {
            delegate.onDataChanged(event);
        }
    }
}
