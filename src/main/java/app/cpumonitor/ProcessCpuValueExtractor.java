package app.cpumonitor;

import java.util.function.ToDoubleFunction;

/**
 * Lets a ProcessUsage be sorted or compared by its CPU percentage.
 */
public final class ProcessCpuValueExtractor implements ToDoubleFunction<ProcessReader.ProcessUsage>
{
    @Override
    public double applyAsDouble( final ProcessReader.ProcessUsage usage )
    {
        return usage.cpuPercent;
    }
}
