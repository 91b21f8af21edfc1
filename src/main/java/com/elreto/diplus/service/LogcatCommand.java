/*
 * Builds one shell line that kills any running logcat file writer for the log directory and, when
 * enabled, starts a new one, then passes it to AppUtils.appCache.execute.
 */
package com.elreto.diplus.service;

import com.elreto.diplus.safe.SafeRunner;

import app.util.AppUtils;

public final class LogcatCommand implements SafeRunner.VoidTask {
  public final boolean enabled;

  public LogcatCommand(boolean enabled) {
    this.enabled = enabled;
  }

  @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
  public void run() {
    // The pid lookup greps for the exact logcat command, drops the grep process itself and kills
    // only when a pid was found. With enabled false, the line only stops logging.
    String cmds = "pid=$(ps -ef | grep \"logcat -f /sdcard/vandiplus/logs/cat\" | grep -v grep | awk '{print $2}') && [ -n \"$pid\" ] && kill $pid ;";
    if (this.enabled) {
      // logcat -G 4m sets the log buffer to 4 MB. nohup with discarded output and a trailing &
      // keeps the writer running in the background. The file name carries the current time
      // formatted by hourFormat.
      cmds = cmds + "logcat -G 4m; nohup logcat -f /sdcard/vandiplus/logs/cat" + AppUtils.hourFormat.format(Long.valueOf(System.currentTimeMillis())) + ".log > /dev/null 2>&1 &";
    }
    AppUtils.appCache.execute(cmds);
  }
}
