package app.instrument;

import com.elreto.diplus.display.instrument.ProjectionService;

import java.util.function.BooleanSupplier;

/**
 * Cancellation flag of an own-cast run, read by the network preparation (kind 0) and by the
 * connector (kind 1): both stop once the task is stopped.
 */
public final class InstrumentFlagSupplier implements BooleanSupplier {
    public final ProjectionService.ProjectionTask task;
    public final int kind;

    public InstrumentFlagSupplier(ProjectionService.ProjectionTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return task.stopped;
    }
}
