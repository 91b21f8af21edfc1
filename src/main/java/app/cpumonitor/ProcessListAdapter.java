/*
 * Binds the rows of a per-process CPU list from the snapshot held in processSnapshot. Each
 * position reads the same index from the snapshot's parallel arrays, so those arrays must stay
 * aligned and at least sampleCount() long. Replacing processSnapshot or stoppingPid changes
 * nothing on screen until the adapter is notified of the change. Item ids are pids, which lets
 * RecyclerView keep a row tied to its process as the busiest-first order shifts between snapshots.
 */
package app.cpumonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.encoder.MultiTaskRunner;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ItemCpuProcessBinding;
import com.elreto.diplus.performance.ProcessCpuSnapshot;

public final class ProcessListAdapter extends RecyclerView.Adapter<ProcessListAdapter.ProcessViewHolder>
{
    public interface Listener
    {
    }

    public final Listener listener;
    /**
     * Starts as ProcessCpuSnapshot.empty() rather than null, so counting and binding never
     * dereference a null snapshot.
     */
    public ProcessCpuSnapshot processSnapshot = ProcessCpuSnapshot.empty();
    // Pid of the process being stopped, or -1 when none is.
    public int stoppingPid = -1;

    public ProcessListAdapter( final MultiTaskRunner listener )
    {
        this.listener = listener;
        // The stable ids come from getItemId, which returns the row's pid.
        setHasStableIds( true );
    }

    @Override
    @NonNull
    public ProcessViewHolder onCreateViewHolder( @NonNull final ViewGroup parent, final int viewType )
    {
        final LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
        return new ProcessViewHolder( ItemCpuProcessBinding.inflate( inflater, parent, false ) );
    }

    @Override
    public void onBindViewHolder( @NonNull final ProcessViewHolder holder, final int position )
    {
        final Context context = holder.binding.getRoot().getContext();
        final int pid = processSnapshot.pids[ position ];
        final long startTime = processSnapshot.cpuTimes[ position ];
        final String processName = processSnapshot.names[ position ];
        final String packageName = processSnapshot.cmdlines[ position ];
        final String appLabel = processSnapshot.labels[ position ];
        final float cpuPercent = processSnapshot.loads[ position ];
        // A row offers a stop only when its priorities entry is exactly 1; any other value hides
        // the button.
        final boolean canStop = position >= 0 && position < processSnapshot.sampleCount()
                && processSnapshot.priorities[ position ] == 1;

        final ItemCpuProcessBinding binding = holder.binding;
        binding.processLabel.setText( ProcessLabels.labelFor( context, processName ) );

        // Holders are recycled, so each bind resets this line: a blank application label hides it
        // and also clears its text.
        final boolean showApplication = !appLabel.isBlank();
        binding.processApplication.setVisibility( showApplication ? View.VISIBLE : View.GONE );
        binding.processApplication.setText( showApplication
                ? context.getString( R.string.cpu_monitor_application_label, appLabel ) : "" );

        // With no package, the details show only the process name and pid.
        final String processDetails = packageName.isBlank()
                ? context.getString( R.string.cpu_monitor_process_raw, processName, pid )
                : context.getString( R.string.cpu_monitor_process_raw_with_package, processName, pid, packageName );
        binding.processName.setText( processDetails );

        binding.processPercent.setText( context.getString(
                R.string.cpu_monitor_process_percent, Float.valueOf( cpuPercent ) ) );
        // Progress is in hundredths of a percent: 12.34 percent gives 1234.
        binding.processBar.setProgress( Math.round( cpuPercent * 100.0f ) );

        // For the pid in stoppingPid the button stays visible but disabled and shows the stopping
        // text, so the same process cannot get a second stop request while one is pending.
        binding.processStop.setVisibility( canStop ? View.VISIBLE : View.GONE );
        binding.processStop.setEnabled( pid != stoppingPid );
        binding.processStop.setText( pid == stoppingPid
                ? R.string.cpu_monitor_stopping : R.string.cpu_monitor_stop_process );
        // Rows that cannot be stopped get a null listener, so a recycled holder keeps no handler
        // from its previous process. The pid is passed with its start time because pids are
        // reused, and only the pair names one process instance.
        binding.processStop.setOnClickListener( canStop
                ? new StopConfirmClickListener( this, pid, startTime, processName, packageName ) : null );
    }

    @Override
    public long getItemId( final int position )
    {
        return processSnapshot.pids[ position ];
    }

    @Override
    public int getItemCount()
    {
        return processSnapshot.sampleCount();
    }

    /**
     * Names one process instance by pid and start time, with its name kept alongside.
     */
    public static final class ProcessKey
    {
        public final int pid;
        public final long startTime;
        public final String name;

        public ProcessKey(
                final int pid,
                final long startTime,
                final String name,
                final String packageName )
        {
            this.pid = pid;
            this.startTime = startTime;
            this.name = name;
        }
    }

    public static final class ProcessViewHolder extends RecyclerView.ViewHolder
    {
        public final ItemCpuProcessBinding binding;

        public ProcessViewHolder( final ItemCpuProcessBinding binding )
        {
            super( binding.getRoot() );
            this.binding = binding;
        }
    }
}
