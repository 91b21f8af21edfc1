/*
 * Keeps named trigger configurations in a map guarded by lock, filled from JSON by apply or
 * loadConfig, extended by mergeConfig and written back by serialize. A null or blank input to
 * apply resets the map to two defaults, one per condition item 57 and 58, each requiring the value
 * 1.
 */
package com.elreto.diplus.cmd;

import android.util.ArrayMap;

import app.util.SnapshotStore;

import com.elreto.diplus.common.GsonFactory;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class TriggerConfStore2 extends SnapshotStore {
    public ArrayMap<String, TriggerConfItem> triggers = new ArrayMap<>();
    public final Object lock = new Object();

    public TriggerConfStore2() {
        super(null);
    }

    public TriggerConfStore2(File triggerFile) {
        super(triggerFile.getPath());
    }

    @Override
    public final void apply(String json) {
        synchronized (lock) {
            // Java monitors are reentrant, so loadConfig taking lock again inside this block does
            // not deadlock.
            if (json != null && !json.isEmpty() && !json.codePoints().allMatch(Character::isWhitespace)) {
                this.loadConfig(json);
            } else {
                // A fresh map replaces the old one, so entries from any earlier load are dropped
                // before the defaults go in.
                this.triggers = new ArrayMap<>();

                {
                    List<Condition.Item> l = new ArrayList<>();

                    l.add(new Condition.Item(57, Condition.Operator.EQUAL, 1));
                    triggers.put("左转自动全景", new TriggerConfItem(57, new Condition(l), "车速判断开全景,延迟500毫秒,自动左视角", "延迟2秒,自动退全景"));
                }

                {
                    List<Condition.Item> l = new ArrayList<>();

                    l.add(new Condition.Item(58, Condition.Operator.EQUAL, 1));
                    triggers.put("右转自动全景", new TriggerConfItem(58, new Condition(l), "车速判断开全景,延迟500毫秒,自动右视角", "延迟2秒,自动退全景"));
                }

            }
        }
    }

    @Override
    public final String serialize() {
        synchronized (lock) {
            return GsonFactory.getInstance().toJson(triggers);
        }
    }

    public final void mergeConfig(String jsonString) {
        synchronized (lock) {
            Type type = new TriggerConfMergeToken().getType();
            ArrayMap<String, TriggerConfItem> theirTriggerConfigurations = GsonFactory.getInstance().fromJson(jsonString, type);
            // Incoming entries overwrite ones with the same key and keys absent from the JSON are
            // kept, unlike loadConfig, which replaces the whole map.
            triggers.putAll(theirTriggerConfigurations);
        }
    }

    public final void loadConfig(String jsonString) {
        synchronized (lock) {
            Type type = new TriggerConfLoadToken().getType();
            triggers = GsonFactory.getInstance().fromJson(jsonString, type);
        }
    }
}
