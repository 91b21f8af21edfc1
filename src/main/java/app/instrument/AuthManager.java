/*
 * Holds one authorization record (VIN, instrument id, token), loaded from preferences at
 * construction, and runs background checks that fetch fresh tokens on the executor. Every method
 * that reads or writes current, pendingCheck or pendingOwner locks this instance. Background work
 * captures the record it started from and writes results only if current is still that same
 * object. The pending fields track one check, tied to its record, so callers asking about the same
 * record share a future. A token counts only when verifiedExpiry finds a well-formed block for the
 * instrument id whose expiry is later than now.
 */
package app.instrument;

import android.content.SharedPreferences;

import app.byd.BydTaskRunner;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class AuthManager {
    /**
     * Cap on the Base64 text, shared with the HTTP reader. A valid token decodes to 356 bytes (98
     * signed + 2 + 256), which is 476 Base64 chars, so it fits.
     */
    static final int MAX_PAYLOAD_BYTES = 672;

    public interface AuthStore { }

    public interface Limiter { }

    public static final class AuthRecord {
        public final String vin;
        public final String instrumentId;
        public final String token;

        public AuthRecord(String vin, String instrumentId, String token) {
            this.vin = vin;
            this.instrumentId = instrumentId;
            this.token = token;
        }
    }

    public final AuthStore store;
    public final Limiter limiter;
    public final Executor executor;
    public AuthRecord current;
    /**
     * Set by the first refresh that has a VIN and never cleared in this class, so each instance
     * does that startup check at most once.
     */
    public boolean checkStarted;
    public CompletableFuture<String> pendingCheck;
    public AuthRecord pendingOwner;

    public AuthManager(PreferenceAuthStore store, BydTaskRunner limiter, ExecutorService executor) {
        this.store = store;
        this.limiter = limiter;
        this.executor = executor;
        SharedPreferences preferences = store.preferences;
        current = new AuthRecord(preferences.getString("vin", ""), preferences.getString("id", ""), preferences.getString("authorization", ""));
        // An invalid stored id throws away the whole record, including its VIN and token.
        if (!isValidId(current.instrumentId)) current = new AuthRecord("", "", "");
    }

    public void refresh(String currentVin, long nowSec) {
        synchronized (this) {
            if (checkStarted || currentVin == null || currentVin.isEmpty()) return;
            checkStarted = true;
            // The flag stays set even here, so later refresh calls do nothing and only authorize
            // can start checks.
            if (!isValidId(current.instrumentId)) return;
            if (!currentVin.equals(current.vin)) {
                AuthRecord stale = current;
                // current is captured as stale so clearAndCheck does nothing if authorize has
                // replaced the record before the task runs.
                executor.execute(() -> clearAndCheck(stale, currentVin, nowSec));
            } else {
                scheduleCheck(currentVin, true, nowSec);
            }
        }
    }

    // 结构：2字节长度、8字节到期时间、ASCII头部，随后是256字节尾部
    public static long verifiedExpiry(String authorization, String instrumentId) {
        // 0 means unverified. Every rejected or failing input ends here.
        long expiry = 0L;
        try {
            if (isValidId(instrumentId) && authorization != null && authorization.length() <= MAX_PAYLOAD_BYTES && authorization.matches("[A-Za-z0-9+/]+={0,2}")) {
                byte[] decoded = Base64.getDecoder().decode(authorization);
                String header = "DIPLUS-INSTRUMENT-CAST-V1:" + instrumentId;
                // Example: 26-char prefix + 64-char id = 90, so signedLength is 98 and decoded
                // must be exactly 356 bytes.
                int signedLength = header.length() + 8;
                if (decoded.length != signedLength + 2 + 256) return 0L;
                ByteBuffer buffer = ByteBuffer.wrap(decoded);
                // ByteBuffer reads big-endian by default. The mask makes the length unsigned.
                if ((buffer.getShort() & 0xffff) != signedLength) return 0L;
                long candidate = buffer.getLong();
                // The header starts at byte 10, after the 2-byte length and the 8-byte expiry. The
                // 256-byte tail is not examined here.
                if (!header.equals(new String(decoded, 10, header.length(), StandardCharsets.US_ASCII))) return 0L;
                // Out-of-range expiries leave 0. The lower bound is exclusive and the upper bound
                // inclusive.
                if (candidate > 1767225600L && candidate <= 4102444800L) expiry = candidate;
            }
        } catch (RuntimeException ignored) { }
        return expiry;
    }

    public synchronized CompletableFuture<String> authorize(String currentVin, String instrumentId, String authorization, long nowSec) throws IOException {
        if (!isValidId(instrumentId)) throw new IOException("仪表标识格式无效");
        if (currentVin == null || currentVin.isEmpty()) throw new IOException("车辆标识尚未就绪");
        if (currentVin.equals(current.vin) && instrumentId.equals(current.instrumentId)) {
            if (verifiedExpiry(current.token, instrumentId) > nowSec) return CompletableFuture.completedFuture(current.token);
            // With no pending check for this record, the stored token is returned even when
            // expired or empty.
            if (pendingCheck == null || pendingOwner != current) return CompletableFuture.completedFuture(current.token);
            return pendingCheck;
        }

        // A caller-supplied token is kept only when no instrument id was stored before and it
        // verifies for the new id. Otherwise the new record starts with an empty token.
        String safeAuthorization = !current.instrumentId.isEmpty() || verifiedExpiry(authorization, instrumentId) <= 0L ? "" : authorization;
        AuthRecord record = new AuthRecord(currentVin, instrumentId, safeAuthorization);
        ((PreferenceAuthStore) store).save(record);
        current = record;
        CompletableFuture<String> future = scheduleCheck(currentVin, true, nowSec);
        // A still-valid token is returned at once while the forced check keeps running.
        return verifiedExpiry(safeAuthorization, instrumentId) > nowSec ? CompletableFuture.completedFuture(safeAuthorization) : future;
    }

    public synchronized CompletableFuture<String> scheduleCheck(String currentVin, boolean force, long nowSec) {
        if (!isValidId(current.instrumentId) || currentVin == null || currentVin.isEmpty() || !currentVin.equals(current.vin)) {
            // An empty completed future means no check was possible: no valid id, or the VIN is
            // not the record's.
            return CompletableFuture.completedFuture("");
        }
        if (pendingCheck != null && pendingOwner == current) return pendingCheck;
        if (!force && verifiedExpiry(current.token, current.instrumentId) > nowSec) return CompletableFuture.completedFuture(current.token);

        AuthRecord snapshot = current;
        CompletableFuture<String> future = new CompletableFuture<>();
        // Set under the lock before execute, so concurrent callers find and share this future.
        pendingCheck = future;
        pendingOwner = snapshot;
        executor.execute(() -> refreshAuthorization(snapshot, nowSec, future));
        return future;
    }

    /**
     * The car's VIN changed since the stored authorization: the token bound to the old VIN is
     * dropped (the instrument id stays) and a fresh check is scheduled for the new VIN.
     */
    public void clearAndCheck(AuthRecord stale, String currentVin, long nowSec) {
        synchronized (this) {
            // Identity comparison: any record replacement since refresh queued this task cancels
            // it.
            if (current != stale) return;
            AuthRecord cleared = new AuthRecord(currentVin, stale.instrumentId, "");
            try {
                ((PreferenceAuthStore) store).save(cleared);
            } catch (IOException ignored) {
                // The record stays in memory; the next start reads the old one and checks again.
            }
            current = cleared;
            // The cleared record carries currentVin, so this call passes the VIN match in
            // scheduleCheck.
            scheduleCheck(currentVin, true, nowSec);
        }
    }

    /**
     * Asks the authorization server for a token for the snapshot's VIN and instrument id. A token
     * is kept only if its signature block names this instrument and it has not expired; the
     * pending check completes with the token in force afterwards ("" when there is none).
     */
    public void refreshAuthorization(AuthRecord snapshot, long nowSec, CompletableFuture<String> future) {
        String fetched = "";
        try {
            fetched = InstrumentAuthorizer.fetchAuthorization(snapshot.vin, snapshot.instrumentId);
        } catch (IOException | RuntimeException ignored) {
            fetched = "";
        }
        String result;
        // The network fetch above runs outside the lock, so other callers are not blocked while it
        // waits.
        synchronized (this) {
            if (current == snapshot && !fetched.isEmpty() && verifiedExpiry(fetched, snapshot.instrumentId) > nowSec) {
                AuthRecord updated = new AuthRecord(snapshot.vin, snapshot.instrumentId, fetched);
                try {
                    ((PreferenceAuthStore) store).save(updated);
                } catch (IOException ignored) {
                    // Kept in memory only.
                }
                current = updated;
            }
            // && binds tighter than ||. The result is current.token when the record is unchanged,
            // even if empty, or when a replacement with the same id holds a valid token. Otherwise
            // it is "".
            result = current == snapshot || current.instrumentId.equals(snapshot.instrumentId)
                    && verifiedExpiry(current.token, snapshot.instrumentId) > nowSec ? current.token : "";
            // Pending fields are cleared only if they still refer to this future, so a newer check
            // is left in place.
            if (pendingCheck == future) {
                pendingCheck = null;
                pendingOwner = null;
            }
        }
        // Completed outside the lock so dependent callbacks never run while holding the monitor.
        future.complete(result);
    }

    /**
     * Exactly 64 lowercase hex characters. Null gives false.
     */
    public static boolean isValidId(String id) { return id != null && id.matches("[0-9a-f]{64}"); }
}
