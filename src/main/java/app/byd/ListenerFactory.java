/*
 * Builds a new device listener on each getInstance call, with an integer kind fixed at
 * construction choosing the class. Most listeners receive both the api and the ltData object, but
 * TyreListener and DoorLockListener receive only ltData. The ADAS listener is wrapped in
 * AdasListenerAdapter before it is returned. Kinds 0 to 18 each pick one class, and any other
 * value yields a SafetyBeltListener.
 */
package app.byd;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.safe.GearboxModeListener;

/* Creates the device listener selected by kind. */
public final class ListenerFactory implements DiplusBYDDataByApi.InstanceFactory {
    /**
     * No range check is made. Kind 19 and every unlisted value produce a SafetyBeltListener.
     */
    public final int kind;
    /**
     * Passed to most of the created listeners, and null-checked on every call.
     */
    public final DiplusBYDDataByApi api;
    /**
     * One data object shared by every listener this factory creates.
     */
    public final DiplusBYDDataLT ltData;

    @Override // com.elreto.diplus.safe.DiplusBYDDataByApi.InstanceFactory
    public final Object getInstance() {
        switch (this.kind) {
            case 0:
                // getClass() raises NullPointerException for a null api before any listener is
                // built. This holds even in cases 0 and 10, which never pass api on.
                this.api.getClass();
                return new TyreListener(this.ltData);
            case 1:
                this.api.getClass();
                return new LightStateListener(this.api, this.ltData);
            case 2:
                this.api.getClass();
                return new EnergyModeListener(this.api, this.ltData);
            case 3:
                this.api.getClass();
                return new InstrumentListener(this.api, this.ltData);
            case 4:
                this.api.getClass();
                return new SpeedListener(this.api, this.ltData);
            case 5:
                this.api.getClass();
                return new EngineListener(this.api, this.ltData);
            case 6:
                this.api.getClass();
                return new BodyworkListener(this.api, this.ltData);
            case 7:
                this.api.getClass();
                return new StatisticListener(this.api, this.ltData);
            case 8:
                this.api.getClass();
                return new ChargingListener(this.api, this.ltData);
            case 9:
                this.api.getClass();
                return new SensorListener(this.api, this.ltData);
            case 10:
                this.api.getClass();
                return new DoorLockListener(this.ltData);
            case 11:
                this.api.getClass();
                return new SettingListener(this.api, this.ltData);
            case 12:
                this.api.getClass();
                // Returns the adapter rather than the AdasListener itself, so callers of this kind
                // receive the wrapper.
                return new AdasListenerAdapter(new AdasListener(this.api, this.ltData));
            case 13:
                this.api.getClass();
                return new OtaStateListener(this.api, this.ltData);
            case 14:
                this.api.getClass();
                return new WiperListener(this.api, this.ltData);
            case 15:
                this.api.getClass();
                return new YunEventListener(this.api, this.ltData);
            case 16:
                this.api.getClass();
                return new AcListener(this.api, this.ltData);
            case 17:
                this.api.getClass();
                return new RadarListener(this.api, this.ltData);
            case 18:
                this.api.getClass();
                return new GearboxModeListener(this.api, this.ltData);
            default:
                this.api.getClass();
                return new SafetyBeltListener(this.api, this.ltData);
        }
    }

    /**
     * Takes the api and the data object first, with the kind last.
     */
    public ListenerFactory(DiplusBYDDataByApi diplusBYDDataByApi, DiplusBYDDataByApi diplusBYDDataLT, int i) {
        this.kind = i;
        this.api = diplusBYDDataByApi;
        this.ltData = diplusBYDDataLT;
    }
}
