package callback;

import android.os.RemoteException;

import com.elreto.diplus.service.IMainService;

/** Runs once the activity is bound to the main service (queued until then). */
public interface EventListener2 {
    void onServiceReady(IMainService service) throws RemoteException;
}
