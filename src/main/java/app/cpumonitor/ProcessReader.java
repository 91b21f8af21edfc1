/*
 * Samples Linux /proc to report how much CPU the whole device and each process used between two
 * calls to sample(). It also resolves each busy process to an Android package, an app label and a
 * stoppable flag. sample() reads the aggregate cpu line and then the stat file of every numeric
 * /proc entry, keeping both as the baseline for the next call, so real results start from the
 * second call. Per-process details are cached by pid and start time, package lists by uid and
 * labels by package. These plain maps and the single read buffer mean one reader must serve one
 * thread at a time. Static helpers also wait for a process to exit and force-stop a package.
 */
package app.cpumonitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.system.Os;

import app.util.AppearanceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.elreto.diplus.performance.ProcessCpuSnapshot;

public final class ProcessReader
{
    public static final File PROC_DIR = new File( "/proc" );

    public final PackageManager packageManager;
    /**
     * Before use, each entry is checked against the current stat start time, so a stale entry for
     * a reused pid is replaced rather than returned.
     */
    public final HashMap<Integer, ProcessInfo> infoCache = new HashMap<>();
    /**
     * Package lists per uid; an empty array records a uid that has none, so that lookup is not
     * repeated.
     */
    public final HashMap<Integer, String[]> uidPackages = new HashMap<>();
    /**
     * Labels per package, empty results included, so failed lookups are not retried.
     */
    public final HashMap<String, String> labelCache = new HashMap<>();
    /**
     * A scratch line buffer shared by every read in one sample; readLine rejects a stat line that
     * fills 2048 bytes without a line break.
     */
    public final byte[] buffer = new byte[ 2048 ];
    /**
     * The baselines from the previous sample. Both are replaced on every call, even when the
     * aggregate read fails.
     */
    public CpuTimes cpuTimes;
    public HashMap<Integer, ProcStat> processStats = new HashMap<>();

    public ProcessReader( final Context context )
    {
        packageManager = context.getPackageManager();
    }

    /**
     * One sample against the previous one: the share of CPU time used overall and by each process
     * since then, busiest first. The first sample has nothing to compare with and reads as not
     * valid (usage -1).
     */
    public ProcessCpuSnapshot sample()
    {
        final CpuTimes now = readCpuTimes( buffer );
        final CpuTimes before = cpuTimes;
        final HashMap<Integer, ProcStat> previous = processStats;
        final HashMap<Integer, ProcStat> current = new HashMap<>();
        // Entries whose names start with a digit and parse as an int are pids; others, such as
        // self, are skipped. A null from listFiles is treated as no entries.
        final File[] entries = PROC_DIR.listFiles();
        for ( final File entry : entries == null ? new File[ 0 ] : entries )
        {
            final String name = entry.getName();
            if ( name.isEmpty() || !Character.isDigit( name.charAt( 0 ) ) ) continue;
            final int pid;
            try { pid = Integer.parseInt( name ); } catch ( NumberFormatException notPid ) { continue; }
            final ProcStat stat = readProcStat( pid, buffer );
            if ( stat != null ) current.put( pid, stat );
        }
        // The baselines are stored before the early return, so the first call seeds them and the
        // second can compute deltas. A null now leaves no aggregate baseline, so the next call
        // also returns empty.
        cpuTimes = now;
        processStats = current;
        // The aggregate line sums all CPUs, so shares are of whole-device capacity. If 4 cores are
        // each busy for 100 ticks, elapsed is 400, and a process using 100 ticks shows 25.
        final long elapsed = now == null || before == null ? 0L : now.total - before.total;
        if ( elapsed <= 0L ) return ProcessCpuSnapshot.empty();

        final ArrayList<Integer> busy = new ArrayList<>();
        final HashMap<Integer, Float> loads = new HashMap<>();
        for ( final java.util.Map.Entry<Integer, ProcStat> entry : current.entrySet() )
        {
            final ProcStat last = previous.get( entry.getKey() );
            // A pid whose start time changed is a new process; it counts from its own start.
            final long used = last != null && last.startTime == entry.getValue().startTime
                    ? entry.getValue().cpuTime - last.cpuTime : entry.getValue().cpuTime;
            // Processes with no new CPU time are left out, so a snapshot lists only busy
            // processes.
            if ( used <= 0L ) continue;
            busy.add( entry.getKey() );
            // Example: 60 ticks used over an elapsed 600 gives 60 * 100 / 600 = 10.
            loads.put( entry.getKey(), used * 100f / elapsed );
        }
        // The sort is descending by share, busiest first; loads holds an entry for every pid in
        // busy.
        busy.sort( ( left, right ) -> Float.compare( loads.get( right ), loads.get( left ) ) );
        final int count = busy.size();
        final int[] pids = new int[ count ];
        final long[] startTimes = new long[ count ];
        final String[] names = new String[ count ];
        final String[] packages = new String[ count ];
        final String[] labels = new String[ count ];
        final float[] shares = new float[ count ];
        final int[] stoppable = new int[ count ];
        for ( int index = 0; index < count; index++ )
        {
            final int pid = busy.get( index );
            final ProcStat stat = current.get( pid );
            // Package and label lookups run only for busy pids and, through the cache, once per
            // process instance.
            final ProcessInfo info = getProcessInfo( pid, stat );
            pids[ index ] = pid;
            startTimes[ index ] = stat.startTime;
            names[ index ] = info.processName == null ? "" : info.processName;
            packages[ index ] = info.packageName == null ? "" : info.packageName;
            labels[ index ] = info.label == null ? "" : info.label;
            shares[ index ] = loads.get( pid );
            // The stoppable column is encoded as 1 or 0.
            stoppable[ index ] = info.flagged ? 1 : 0;
        }
        // Overall usage is elapsed minus the idle-and-iowait delta: 600 elapsed with 450 idle
        // ticks gives (600 - 450) * 100 / 600 = 25.
        return new ProcessCpuSnapshot( SystemClock.elapsedRealtime(),
                ( elapsed - ( now.active - before.active ) ) * 100f / elapsed, true,
                pids, startTimes, names, packages, labels, shares, stoppable );
    }

    /**
     * Parses the first line of /proc/stat, summing its first eight columns into total and columns
     * 3 and 4 into active. It returns null when the line is not the aggregate cpu line, has fewer
     * than four columns, overflows or cannot be read. Example: cpu 100 20 30 400 50 0 0 0 gives
     * total 600 and active 450.
     */
    public static CpuTimes readCpuTimes( final byte[] line )
    {
        try ( FileInputStream input = new FileInputStream( new File( PROC_DIR, "stat" ) ) )
        {
            final int length = readLine( input, line );
            // The first four bytes must be exactly the aggregate prefix, cpu followed by a space.
            if ( length < 4 || line[ 0 ] != 'c' || line[ 1 ] != 'p' || line[ 2 ] != 'u' || line[ 3 ] != ' ' )
                return null;

            long total = 0L;
            long active = 0L;
            int index = 4;
            int column = 0;
            try
            {
                // Only the first eight columns are added; a shorter line stops at its end.
                for ( ; column < 8; column++ )
                {
                    while ( index < length && line[ index ] <= ' ' )
                        index++;
                    if ( index == length )
                        break;

                    final int start = index;
                    while ( index < length && line[ index ] > ' ' )
                        index++;
                    final long delta = parseDecimal( start, index, line );
                    // The sum is checked before adding, so it cannot wrap; an overflow rejects the
                    // whole line.
                    if ( Long.MAX_VALUE - total < delta )
                        return null;
                    total += delta;

                    // Linux publishes fields in a fixed order. Index 3 is
                    // idle and index 4 is iowait.
                    if ( column == 3 || column == 4 )
                        active += delta;
                }
            }
            catch ( final NumberFormatException ignored )
            {
                return null;
            }
            // With fewer than four parsed columns the idle column is missing, so the line is
            // rejected.
            return column < 4 ? null : new CpuTimes( total, active );
        }
        catch ( Throwable ignored )
        {
            return null;
        }
    }

    /**
     * Polls the pid's stat every 40 ms until it is gone or its start time differs, which means the
     * pid now belongs to another process; both count as exited. The do-while checks at least once,
     * even with a zero timeout. It returns false if the same process is still there at the
     * deadline. A fresh buffer on each call keeps it apart from any reader's shared buffer.
     */
    public static boolean waitForProcessExit( final int pid, final long startTime, final long timeoutMillis )
    {
        final long deadline = SystemClock.elapsedRealtime() + timeoutMillis;
        do
        {
            final ProcStat stat = readProcStat( pid, new byte[ 2048 ] );
            if ( stat == null || stat.startTime != startTime ) return true;
            SystemClock.sleep( 40L );
        }
        while ( SystemClock.elapsedRealtime() < deadline );
        return false;
    }

    // Force-stops the package for the Android user that owns the given uid.
    public static boolean forceStopApp( final int processUid, final String packageName )
    {
        if ( processUid < 0 || !AppearanceUtils.isNotBlank( packageName ) ) return false;

        Process process = null;
        try
        {
            // Android gives each user a block of 100000 uids, so uid 1010123 belongs to user 10
            // and uid 10123 to user 0.
            final int userId = processUid / 100000;
            // am force-stop acts on the whole package for that user, not only on the sampled pid.
            // Stderr is merged into stdout.
            process = new ProcessBuilder( "/system/bin/am", "force-stop",
                    "--user", String.valueOf( userId ), packageName )
                    .redirectErrorStream( true )
                    .start();
            // When this call returns false for the started process, the process is destroyed and
            // failure is reported; otherwise the exit code decides.
            if ( !io.netty.util.internal.a.C( process, TimeUnit.SECONDS ) )
            {
                process.destroy();
                return false;
            }
            // Exit code 0 counts as stopped; destroy is still called so the process handle is
            // released.
            final boolean stopped = process.exitValue() == 0;
            process.destroy();
            return stopped;
        }
        catch ( Throwable ignored )
        {
            if ( process != null ) process.destroy();
            return false;
        }
    }

    /**
     * Parses /proc/<pid>/stat. Counting from the state field as 0 after the parenthesised command
     * name, ppid is field 1, user and system ticks are fields 11 and 12 (summed into cpuTime), and
     * start time is field 19. It returns null when the file is missing, the line is too short, or
     * a needed value is not decimal or overflows.
     */
    public static ProcStat readProcStat( final int pid, final byte[] line )
    {
        try ( FileInputStream input = new FileInputStream( new File( PROC_DIR, pid + "/stat" ) ) )
        {
            final int length = readLine( input, line );
            int commandEnd = length - 1;
            // The last ')' ends the command name, because the name itself may contain spaces or
            // parentheses.
            while ( commandEnd >= 0 && line[ commandEnd ] != ')' )
                commandEnd--;
            // At least a ') ' and one more byte must follow, or there are no fields to read.
            if ( commandEnd < 0 || commandEnd + 2 >= length )
                return null;

            int index = commandEnd + 1;
            long cpuTime = 0L;
            long startTime = 0L;
            int parentPid = 0;
            for ( int field = 0; field <= 19; field++ )
            {
                while ( index < length && line[ index ] <= ' ' )
                    index++;
                if ( index == length ) return null;

                final int start = index;
                while ( index < length && line[ index ] > ' ' )
                    index++;
                // Only the needed fields are parsed; the rest, such as the state letter, are
                // skipped without being checked as numbers.
                if ( field == 1 || field == 11 || field == 12 || field == 19 )
                {
                    final long value = parseDecimal( start, index, line );
                    if ( field == 1 )
                    {
                        // A ppid that does not fit an int rejects the line.
                        if ( value > Integer.MAX_VALUE ) return null;
                        parentPid = (int) value;
                    }
                    else if ( field == 19 )
                    {
                        startTime = value;
                    }
                    else
                    {
                        if ( Long.MAX_VALUE - cpuTime < value ) return null;
                        cpuTime += value;
                    }
                }
            }
            return new ProcStat( cpuTime, startTime, parentPid );
        }
        catch ( Throwable ignored )
        {
            return null;
        }
    }

    /**
     * Returns the cached details when the same pid still has the same start time. Otherwise it
     * reads the name, uid, package, label and stoppable flag anew and replaces the cache entry.
     * stat must not be null.
     */
    public ProcessInfo getProcessInfo( final int pid, final ProcStat stat )
    {
        final ProcessInfo cached = infoCache.get( pid );
        if ( cached != null && cached.startTime == stat.startTime ) return cached;

        final String processName = readProcessName( pid );
        final int uid = getUidOf( pid );
        final boolean blankName = AppearanceUtils.isBlank( processName );
        final String packageName = blankName ? ""
                : resolvePackageName( uid, processName, false );
        // A label is looked up only for a resolved package; otherwise the row's label is empty.
        final String appLabel = AppearanceUtils.isNotBlank( packageName ) ? getApplicationLabel( packageName ) : "";
        final ProcessInfo fresh = new ProcessInfo( stat.startTime, processName, packageName,
                appLabel, !blankName && isFlaggedProcess( uid, stat.ppid, processName, packageName ) );
        infoCache.put( pid, fresh );
        return fresh;
    }

    /**
     * A process can be stopped from its row when it runs under an app uid, has a resolved owner
     * package (force-stop works per package) and was forked by zygote, so it is an app process
     * and not a native child of one.
     */
    public static boolean isFlaggedProcess( final int uid, final int ppid, final String processName,
            final String packageName )
    {
        // uid % 100000 is the per-user app id, and ids from 10000 up are app uids. So 1010123 (app
        // id 10123) passes and 1000 does not. A negative uid means the owner could not be read.
        if ( uid < 0 || uid % 100000 < 10000 || AppearanceUtils.isBlank( packageName ) ) return false;
        // The parent's name must begin with zygote, which also covers zygote64. A ppid of 0 has no
        // parent to read.
        return ppid > 0 && readProcessName( ppid ).startsWith( "zygote" );
    }

    /**
     * Uses the first NUL-separated argument of cmdline, which Android app processes set to their
     * process name. Kernel threads have an empty cmdline and fall back to comm. The result is
     * never blank, since pid-N is the last fallback.
     */
    public static String readProcessName( final int pid )
    {
        String name = readFirstLine( new File( PROC_DIR, pid + "/cmdline" ), true );
        if ( name.isBlank() ) name = readFirstLine( new File( PROC_DIR, pid + "/comm" ), false );
        return name.isBlank() ? "pid-" + pid : name;
    }

    /**
     * The owner of the /proc/<pid> directory is taken as the process uid. The result is -1 when
     * the stat call fails, for example after the process has exited.
     */
    public static int getUidOf( final int pid )
    {
        try
        {
            return Os.stat( new File( PROC_DIR, String.valueOf( pid ) ).getPath() ).st_uid;
        }
        catch ( Throwable ignored )
        {
            return -1;
        }
    }

    /**
     * Finds the single package a process belongs to among the packages on its uid, or returns an
     * empty string. With refresh set, it skips the per-uid cache and does not store the fresh
     * list.
     */
    public String resolvePackageName( final int uid, final String processName, final boolean refresh )
    {
        if ( uid < 0 || processName == null || processName.isBlank() ) return "";
        String[] packages = refresh ? null : uidPackages.get( uid );
        if ( packages == null )
        {
            try
            {
                packages = packageManager.getPackagesForUid( uid );
            }
            catch ( Throwable ignored )
            {
                packages = null;
            }
            if ( packages == null ) packages = new String[ 0 ];
            if ( !refresh ) uidPackages.put( uid, packages );
        }

        final boolean applicationUid = uid % 100000 >= 10000;
        String matched = "";
        if ( packages.length != 0 )
        {
            for ( final String packageName : packages )
            {
                // Matches either the package name itself or one of its private processes:
                // com.example.app:sync belongs to com.example.app.
                if ( processName.equals( packageName ) || processName.startsWith( packageName + ":" ) )
                {
                    matched = packageName;
                    break;
                }
            }
            // An app uid with exactly one package owns the process even when the name matches
            // neither form.
            if ( matched.isEmpty() && applicationUid && packages.length == 1 )
                matched = packages[ 0 ];
        }
        if ( !matched.isEmpty() ) return matched;

        // On shared UIDs, a process belongs to a package only by matching
        // declared component metadata; an ambiguous process has no owner.
        if ( packages.length == 0 ) return "";
        // This loop is reached with several packages, or with one package on a non-app uid. A
        // package owns the process when its application process name, or the process name of any
        // of its activities, receivers, services or providers, equals processName.
        for ( final String packageName : packages )
        {
            boolean owns = false;
            // A lookup failure, such as a package removed since the uid list was cached, leaves
            // owns false.
            if ( AppearanceUtils.isNotBlank( packageName ) ) try
            {
                final PackageInfo packageInfo = packageManager.getPackageInfo( packageName,
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                                | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS );
                owns = ( packageInfo.applicationInfo != null
                        && processName.equals( packageInfo.applicationInfo.processName ) )
                        || hasProcessComponent( packageInfo.activities, processName )
                        || hasProcessComponent( packageInfo.receivers, processName )
                        || hasProcessComponent( packageInfo.services, processName )
                        || hasProcessComponent( packageInfo.providers, processName );
            }
            catch ( Throwable ignored )
            {
            }
            if ( !owns ) continue;
            if ( !matched.isEmpty() ) return "";
            matched = packageName;
        }
        return matched;
    }

    /**
     * A component array is null when the package declares none of that kind, which counts as no
     * match.
     */
    public static boolean hasProcessComponent(
            final ComponentInfo[] components,
            final String processName )
    {
        if ( components == null ) return false;
        for ( final ComponentInfo component : components )
            if ( component != null && processName.equals( component.processName ) )
                return true;
        return false;
    }

    /**
     * Loads the app label through the package manager and trims it; a failed lookup gives an empty
     * label.
     */
    private String getApplicationLabel( final String packageName )
    {
        final String cached = labelCache.get( packageName );
        if ( cached != null ) return cached;

        String label = "";
        try
        {
            final ApplicationInfo info = packageManager.getApplicationInfo( packageName, 0 );
            final CharSequence value = info.loadLabel( packageManager );
            if ( value != null ) label = value.toString().trim();
        }
        catch ( Throwable ignored )
        {
        }
        // A label equal to the package name is dropped.
        if ( packageName.equals( label ) ) label = "";
        labelCache.put( packageName, label );
        return label;
    }

    /**
     * Makes a single read of up to 512 bytes and keeps the text before the first line break, or
     * before the first NUL when commandLine is set. The text is decoded as UTF-8 and trimmed. An
     * empty file, a failed read or any error gives an empty string, and longer content is cut at
     * 512 bytes.
     */
    public static String readFirstLine( final File file, final boolean commandLine )
    {
        final byte[] line = new byte[ 512 ];
        try ( FileInputStream input = new FileInputStream( file ) )
        {
            final int length = input.read( line );
            if ( length <= 0 ) return "";
            int end = 0;
            while ( end < length )
            {
                final byte value = line[ end ];
                if ( ( commandLine && value == 0 ) || value == '\n' || value == '\r' )
                    break;
                end++;
            }
            return new String( line, 0, end, StandardCharsets.UTF_8 ).trim();
        }
        catch ( Throwable ignored )
        {
            return "";
        }
    }

    /**
     * Parses the ASCII digits in [start, end) as a non-negative long, throwing
     * NumberFormatException for any other byte or on overflow; an empty range gives 0. The test
     * value > (Long.MAX_VALUE - digit) / 10 holds exactly when value * 10 + digit would exceed
     * Long.MAX_VALUE.
     */
    public static long parseDecimal( final int start, final int end, final byte[] data )
    {
        long value = 0L;
        for ( int index = start; index < end; index++ )
        {
            final int digit = data[ index ] - '0';
            if ( digit < 0 || digit > 9 || value > ( Long.MAX_VALUE - digit ) / 10L )
                throw new NumberFormatException();
            value = value * 10L + digit;
        }
        return value;
    }

    public static int readLine( final FileInputStream input, final byte[] buffer )
            throws IOException
    {
        int length = 0;
        while ( length < buffer.length )
        {
            final int read = input.read( buffer, length, buffer.length - length );
            if ( read < 0 )
                return length <= 0 ? -1 : length;
            if ( read == 0 )
                return -1;

            final int nextLength = length + read;
            for ( int index = length; index < nextLength; index++ )
            {
                final byte value = buffer[ index ];
                if ( value == '\n' || value == '\r' )
                    return index;
            }
            length = nextLength;
        }
        return -1;
    }

    /**
     * total is the sum of the first eight /proc/stat columns and active the sum of the idle and
     * iowait columns, both in clock ticks since boot.
     */
    public static final class CpuTimes
    {
        public final long total;
        public final long active;

        public CpuTimes( final long total, final long active )
        {
            this.total = total;
            this.active = active;
        }
    }

    /**
     * cpuTime is the user plus system ticks of one process and startTime its start in ticks since
     * boot. Together, pid and startTime identify a process instance across pid reuse.
     */
    public static final class ProcStat
    {
        public final long cpuTime;
        public final long startTime;
        public final int ppid;

        public ProcStat( final long cpuTime, final long startTime, final int ppid )
        {
            this.cpuTime = cpuTime;
            this.startTime = startTime;
            this.ppid = ppid;
        }
    }

    /**
     * Cached per pid; startTime is compared with fresh stat data to tell whether the entry still
     * describes the same process. flagged marks a process whose row may offer a stop.
     */
    public static final class ProcessInfo
    {
        public final long startTime;
        public final String processName;
        public final String packageName;
        public final String label;
        public final boolean flagged;

        public ProcessInfo(
                final long startTime,
                final String processName,
                final String packageName,
                final String label,
                final boolean flagged )
        {
            this.startTime = startTime;
            this.processName = processName;
            this.packageName = packageName;
            this.label = label;
            this.flagged = flagged;
        }
    }

    public static final class ProcessUsage
    {
        public final int pid;
        public final long startTime;
        public final String name;
        public final String packageName;
        public final String label;
        public final float cpuPercent;
        public final boolean flagged;

        public ProcessUsage(
                final int pid,
                final long startTime,
                final String name,
                final String packageName,
                final String label,
                final float cpuPercent,
                final boolean flagged )
        {
            this.pid = pid;
            this.startTime = startTime;
            this.name = name;
            this.packageName = packageName;
            this.label = label;
            this.cpuPercent = cpuPercent;
            this.flagged = flagged;
        }
    }
}
