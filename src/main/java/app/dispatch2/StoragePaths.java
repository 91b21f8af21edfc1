/*
 * Builds the app's file locations as plain File objects from a root folder, without creating
 * anything on disk. The two short constructors pick the root, runtime and log folders, either from
 * a Context's cache directory or from a given path, and pass them to the full constructor. The
 * full constructor derives the fixed subfolders of dataDir, and the getters build further paths
 * from these fields.
 */
package app.dispatch2;

import android.content.Context;

import com.elreto.diplus.logic.LogicHostStatus;

import java.io.File;

import app.util.AppUtils;

public final class StoragePaths {
	public final File rootDir;
	public final File dataDir;
	public final File cacheDir;
	public final File panoCacheDir;
	public final File baseDir;
	public final File configDir;
	public final File aiDir;
	public final File logsDir;
	public final File websiteDir;
	public final File runtimeRoot;
	public final File logRoot;
	public final File meshDir;

	/**
	 * Runtime and log roots sit under the app cache directory as diplus/cache and diplus/logs,
	 * while data and base both resolve to AppUtils.rootDir/vandiplus.
	 */
	public StoragePaths(Context context) {
		this(new File(AppUtils.rootDir), new File(AppUtils.rootDir, "vandiplus"),
				new File(context.getCacheDir(), "diplus/cache"),
				new File(context.getCacheDir(), "diplus/logs"),
				new File(AppUtils.rootDir, "vandiplus"));
	}

	/**
	 * Data and base are the given path plus vandiplus, and runtime and log roots come from
	 * AppUtils.cacheDir and AppUtils.logDir.
	 */
	public StoragePaths(String string) {
		this(new File(string), new File(string, "vandiplus"), new File(AppUtils.cacheDir), new File(AppUtils.logDir), new File(string, "vandiplus"));
	}

	public static File getSdcardDir() {
		return new File("/storage/sdcard");
	}

	public static File getUsbDir() {
		return new File("/storage/usbotg");
	}

	/**
	 * The subfolders all hang off dataDir: with dataDir /x/vandiplus, panoCacheDir becomes
	 * /x/vandiplus/cache/pano and configDir /x/vandiplus/config.
	 */
	public StoragePaths(File rootDir, File dataDir, File runtimeRoot, File logRoot, File baseDir) {
		this.rootDir = rootDir;
		this.dataDir = dataDir;
		this.cacheDir = new File(dataDir, "cache");
		this.panoCacheDir = new File(this.cacheDir, "pano");
		this.baseDir = baseDir;
		this.configDir = new File(dataDir, "config");
		new File(dataDir, "roi");
		new File(dataDir, "realtime");
		this.aiDir = new File(dataDir, "ai");
		this.logsDir = new File(dataDir, "logs");
		// The fisheye calibration the mesh is built from sits in the pano cache, as for the other mesh builds.
		this.meshDir = this.panoCacheDir;
		new File(dataDir, "Recorder");
		this.websiteDir = new File(dataDir, "website");
		this.runtimeRoot = runtimeRoot;
		this.logRoot = logRoot;
	}

	public final File getConfigFile() {
		return new File(this.baseDir, "config_M.dat");
	}

	public final File getDataDir() {
		return dataDir;
	}

	/**
	 * A state that LogicHostStatus counts as success selects /data/local/tmp, and any other state
	 * selects runtimeRoot/runtime.
	 */
	public final File resolveRuntimeFile(int logicHostState, String fileName) {
		if (LogicHostStatus.isSuccessCode(logicHostState)) {
			return new File("/data/local/tmp", fileName);
		}
		return new File(new File(runtimeRoot, "runtime"), fileName);
	}

	public final File getRootDir() {
		return rootDir;
	}

	/** The folder called name of the user the uid belongs to (uid / 100000), under dataDir/user. */
	public final File userDir(int uid, String name) {
		// Integer division drops the remainder: uid 1010045 gives 10, so the result is
		// dataDir/user/10/name.
		return new File(dataDir, "user/" + (uid / 100000) + "/" + name);
	}

	/** The current session's runtime folder. */
	public final File getSessionDir() {
		return new File(runtimeRoot, "session");
	}
}
