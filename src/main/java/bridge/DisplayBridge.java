package bridge;

import com.elreto.diplus.logic.LogicDisplayState;
import com.elreto.diplus.safe.DiplusDataService;

/** What the floating windows need of the main service: the data service, the display state and setting commands. */
public interface DisplayBridge {
    DiplusDataService getRemoteService();

    LogicDisplayState getDisplayState();

    boolean sendCommand(String command, String value);
}
