/*
 * Owns a logic-service client, the file path it works on, and a single-thread executor. close
 * increments the volatile version and, if work was flagged as pending, queues a client release
 * before shutting down. Shutdown lets tasks already queued finish, so the release runs after them.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.logic.client.LogicServiceClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ClientExecutor implements AutoCloseable {
   public LogicServiceClient client;
   public boolean hasPendingWork;
   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   public String filePath;
   public volatile int version;

   public final void close() {
      ++this.version;
      if (this.hasPendingWork) {
         this.executor.execute(new DelegatingRunnable(this, 2));
      }

      this.executor.shutdown();
   }

   public final void releaseClient() {
      // The client is released only when both the path and the client are set. Both fields are
      // cleared either way.
      if (this.filePath != null && this.client != null) {
         this.client.release(this.filePath);
      }

      this.filePath = null;
      this.client = null;
   }
}
