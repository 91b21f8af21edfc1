package concurrency;

import scheduling.Scheduler;

/** The scheduler the host hands to its tickers. */
public interface AppScheduler extends Scheduler {
}
