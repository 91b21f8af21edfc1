/*
 * Copies text lines from the given BydLogger's queue into byddatalog.txt inside its logDir,
 * replacing any earlier file, for as long as the logger's enabled flag stays true. When the queue
 * is empty it waits one second before checking again. Once the flag clears, it writes whatever is
 * still queued and flushes.
 */
package app.byd;

import com.elreto.diplus.safe.BydLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public final class LogWriter implements Runnable {
   public final BydLogger source;

   public LogWriter(BydLogger source) {
      this.source = source;
   }

   @Override
   public void run() {
      try {
         File 日志目录 = this.source.logDir;
         // The directory is created if it is absent; if logDir is null or mkdirs fails, the task
         // returns without writing anything.
         File 日志文件 = 日志目录 != null && (日志目录.exists() || 日志目录.mkdirs()) ? new File(日志目录, "byddatalog.txt") : null;
         if (日志文件 == null) {
            return;
         }

         try (Writer bw = new FileWriter(日志文件, false)) {
            while(this.source.enabled) {
               if (this.source.queue.isEmpty()) {
                  Thread.sleep(1000L);
               } else {
                  ArrayList<String> drained = new ArrayList<>();
                  this.source.queue.drainTo(drained);
                  for(int i = 0; i < drained.size(); ++i) {
                     bw.write(drained.get(i));
                  }
               }
            }
            // Lines queued during the last pause before the stop are written too.
            ArrayList<String> rest = new ArrayList<>();
            this.source.queue.drainTo(rest);
            for (String line : rest) {
               bw.write(line);
            }

            bw.flush();
         }
      } catch (IOException e) {
         // An I/O error ends the task with only a printed stack trace; an interrupt during the
         // sleep ends it silently, skipping the final drain, though try-with-resources still
         // closes the writer.
         e.printStackTrace();
      } catch (InterruptedException ignored) {
      }

   }
}
