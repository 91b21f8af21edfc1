/*
 * Recycles direct ByteBuffers in twelve per-pool buckets whose capacities double from 1 KiB to 2
 * MiB. A static counter sums the idle bytes of all pools against a shared 96 MiB cap. obtain draws
 * from the smallest bucket that fits, and release pools a buffer only when its capacity equals a
 * bucket size. A release that would pass the cap first trims idle buffers from every live pool
 * under the class lock. Each pool registers a weak reference holding its idle counter, so
 * drainQueue can deduct the bytes of pools that were collected.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** 按固定容量分桶复用直接缓冲区，所有池中空闲缓冲区的总量共享同一上限 */
public final class ByteBufferPool {
  public static final AtomicInteger idCounter = new AtomicInteger(1);
  public static final ReferenceQueue<ByteBufferPool> refQueue = new ReferenceQueue<>();
  public static final ConcurrentLinkedQueue<PoolRef> refs = new ConcurrentLinkedQueue<>();
  /**
   * Idle bytes of every live pool together; each change to a pool's pooledBytes is mirrored here,
   * and drainQueue removes the shares of collected pools.
   */
  public static final AtomicLong totalBytes = new AtomicLong();
  public static final int[] sizes = {
    1 * 1024, 2 * 1024, 4 * 1024, 8 * 1024, 16 * 1024, 32 * 1024,
    64 * 1024, 128 * 1024, 256 * 1024, 512 * 1024, 1 * 1024 * 1024, 2 * 1024 * 1024
  };

  /**
   * Cap on shared idle bytes: 96 * 1024 * 1024 = 100663296.
   */
  private static final long memoryLimted = 96 * 1024 * 1024;

  /** 移除已被回收的池，并从总量中扣除它们的空闲字节 */
  public static void drainQueue() {
    PoolRef ref;
    while ((ref = (PoolRef) refQueue.poll()) != null) {
      refs.remove(ref);
      // getAndSet(0) zeroes the collected pool's idle counter while reading it, so its bytes are
      // deducted from the shared total exactly once.
      totalBytes.addAndGet(-ref.bytes.getAndSet(0));
    }
  }

  public static final class PoolRef extends WeakReference<ByteBufferPool> {
    /**
     * The pool's own pooledBytes counter, kept here because the pool itself is unreachable once
     * this reference is enqueued.
     */
    public final AtomicLong bytes;

    public PoolRef(ByteBufferPool ref, AtomicLong amount) {
      super(ref, refQueue);
      this.bytes = amount;
    }
  }

  public final Bucket[] buckets;
  public final AtomicLong usedBytes, pooledBytes;

  public static final class Bucket {
    public final int size;
    public final ConcurrentLinkedQueue<ByteBuffer> buffers;
    public volatile long lastUsed;

    public Bucket(int size) {
      this.buffers = new ConcurrentLinkedQueue<>();
      this.lastUsed = System.currentTimeMillis();
      this.size = size;
    }
  }

  public static final class BucketRef {
    public final ByteBufferPool pool;
    public final Bucket bucket;

    public BucketRef(ByteBufferPool pool, Bucket bucket) {
      this.pool = pool;
      this.bucket = bucket;
    }
  }

  public ByteBufferPool() {
    this.buckets = new Bucket[sizes.length];
    idCounter.getAndIncrement();
    this.usedBytes = new AtomicLong();
    this.pooledBytes = new AtomicLong();
    for (int i = 0; i < sizes.length; i++) {
      buckets[i] = new Bucket(sizes[i]);
    }
    // Collected pools are purged before registering, so the refs list does not keep gathering dead
    // entries between releases.
    drainQueue();
    refs.offer(new PoolRef(this, pooledBytes));
  }

  /** @param requiredCapacity the returned buffer's limit; its capacity may be larger */
  @NonNull
  public final ByteBuffer obtain(int requiredCapacity) {
    Bucket targetBucket = null;
    // Buckets are in ascending size order, so the first fit is the smallest; a request for 3000
    // bytes lands in the 4096-byte bucket.
    for (Bucket bucket : buckets) {
      if (requiredCapacity <= bucket.size) {
        targetBucket = bucket;
        break;
      }
    }
    // larger than every bucket: allocate directly without pooling
    if (targetBucket == null) {
      // Anything above 2 MiB is allocated at its exact size, and release later drops it because no
      // bucket matches that capacity.
      ByteBuffer buffer = ByteBuffer.allocateDirect(requiredCapacity);
      usedBytes.addAndGet(buffer.capacity());
      return buffer;
    }
    targetBucket.lastUsed = System.currentTimeMillis();
    ByteBuffer buffer;
    {
      targetBucket.lastUsed = System.currentTimeMillis();
      buffer = targetBucket.buffers.poll();
      if (buffer == null) buffer = ByteBuffer.allocateDirect(targetBucket.size);
      else {
        int amount = buffer.capacity();
        // A reused buffer leaves the idle counts, both this pool's own count and the shared total.
        pooledBytes.addAndGet(-amount);
        totalBytes.addAndGet(-amount);
        buffer.clear();
      }
    }
    // expose only the requested size
    buffer.limit(requiredCapacity);
    // usedBytes counts full capacity, not the requested size, which matches the subtraction in
    // release.
    usedBytes.addAndGet(buffer.capacity());
    return buffer;
  }

  /**
   * Puts a buffer back into the bucket of the same capacity. Buffers matching no bucket are
   * dropped; if pooling would exceed the shared limit, idle buffers of all pools are trimmed
   * first, and the buffer is dropped if the limit is still exceeded.
   *
   * @param buffer the buffer to return, may be null
   */
  public final void release(@Nullable ByteBuffer buffer) {
    if (buffer == null) return;
    usedBytes.addAndGet(-buffer.capacity());
    Bucket myBucket;
    {
      int amount = buffer.capacity();
      Bucket targetBucket = null; // Bucket
      for (Bucket bucket : buckets) {
        if (amount == bucket.size) {
          targetBucket = bucket;
          break;
        }
      }
      if (targetBucket == null) return; // (may be not allocated directly) not pooled
      myBucket = targetBucket;
      drainQueue();
      if (totalBytes.get() + amount > memoryLimted) {
        int size = buffer.capacity();
        synchronized (ByteBufferPool.class) {
          drainQueue();
          // Trimming aims below the cap by this buffer's size, so for a 2 MiB buffer the target is
          // 100663296 - 2097152 = 98566144 bytes.
          long target = Math.max(0, memoryLimted - size);
          ArrayList<BucketRef> list = new ArrayList<>();
          for (Iterator<PoolRef> itr = refs.iterator(); itr.hasNext(); ) {
            PoolRef ref = itr.next();
            ByteBufferPool pool = ref.get();
            if (pool == null) itr.remove();
            else {
              for (Bucket bucket : pool.buckets) {
                if (!bucket.buffers.isEmpty()) {
                  list.add(new BucketRef(pool, bucket));
                }
              }
            }
          }
          list.sort(new androidx.media3.datasource.cache.a(2));
          for (BucketRef bucketRef : list) {
            ByteBufferPool ownedPool = bucketRef.pool;
            ownedPool.clear(bucketRef.bucket, target, totalBytes);
            if (totalBytes.get() <= target) break;
          }
        }
      }
      // Checked again after trimming, and if the pools could not free enough, the buffer is not
      // pooled.
      if (totalBytes.get() + amount > memoryLimted) return;
    }
    // reset position and limit before pooling
    buffer.clear();
    myBucket.lastUsed = System.currentTimeMillis();
    myBucket.buffers.offer(buffer);
    {
      int amount = buffer.capacity();
      pooledBytes.addAndGet(+amount);
      totalBytes.addAndGet(+amount);
    }
  }

  private void clear(Bucket bucket, long target, AtomicLong totalCler) {
    // Polls only this bucket, and stops once the shared total reaches target or the bucket is
    // empty.
    while (totalCler.get() > target) {
      ByteBuffer buffer = bucket.buffers.poll();
      if (buffer == null) break;
      int amount = buffer.capacity();
      pooledBytes.addAndGet(-amount);
      totalCler.addAndGet(-amount);
    }
  }
}
