/*
 * Loads the command library from the bundled miniDictConfig.json at most once per successful
 * attempt and delivers it through tasks posted on the main looper. load answers straight from
 * cachedConfig when it is set; otherwise it queues the listener and starts a loader thread if none
 * is running. loadInBackground either caches the result or resets loaded so a later call retries,
 * and then drains the queue. loadConfig walks the groups and their children, and parseItem turns
 * each child into a CommandItem, attaching a ParamRange to numeric temperature, fan speed and SOC
 * commands.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import android.util.Log;

import app.handlers.DispatchTask;
import app.util.DeviceFeatures;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 从 APK 内置 miniDictConfig.json 加载命令库。
 */
final public class ModernCommandLibrary {

  /**
   * Guards listeners, loaded and the locked recheck of cachedConfig together, so at most one
   * loader thread is started per attempt.
   */
  public final static Object LOCK = new Object();

  /**
   * Listeners waiting on the load in progress; only touched under LOCK and emptied by
   * loadInBackground after each attempt.
   */
  public final static ArrayList<LibraryListener> listeners = new ArrayList<>();
    /**
     * Assigned only on success, under LOCK, and never cleared by this class, so once set every
     * later load call returns before taking the lock.
     */
    public static volatile CommandConfig cachedConfig;  // volatile 保证可见性
    /**
     * True from the moment a loader thread is started; reset to false only after a failed attempt.
     */
    public static boolean loaded;

  /**
   * load and loadInBackground never call these methods directly; they wrap the listener in
   * DispatchTask objects posted to the main looper.
   */
  public interface LibraryListener {

    void onError();

    void onLoaded(CommandConfig config);
  }

  public static void load(Context context, LibraryListener listener) {
    if (context == null) {
      throw new IllegalArgumentException("context 不能为空");
    }
    // Unlocked fast path; the volatile field makes a config published by the loader thread visible
    // here.
    CommandConfig config = cachedConfig;
    if (config != null) {
      new Handler(Looper.getMainLooper()).post(
              new DispatchTask(11, listener, config));
      return;
    }
    // The recheck is needed because the loader may publish the config and drain the queue between
    // the unlocked read and this lock; without it the listener would be queued after draining and
    // never called.
    synchronized (LOCK) {
      CommandConfig lockedConfig = cachedConfig;
      if (lockedConfig != null) {
        new Handler(Looper.getMainLooper()).post(
                new DispatchTask(11, listener, lockedConfig));
        return;
      }
      listeners.add(listener);
      // A load already in flight will also notify this newly queued listener, so no second thread
      // is started.
      if (loaded) {
        return;
      }
      loaded = true;
    }
    // The thread keeps the application context when one exists rather than the caller's context,
    // falling back to the given context otherwise.
    Context appContext = context.getApplicationContext();
    if (appContext == null) {
      appContext = context;
    }
    // 在后台守护线程中加载命令库
    Context loaderContext = appContext;
    Thread thread = new Thread(() -> loadInBackground(loaderContext));
    thread.setName("modern-command-library");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Runs on the loader thread: reads the library once and hands it, or the failure, to every
   * queued listener on the main looper. After a failure the next load call tries again.
   */
  public static void loadInBackground(Context context) {
    CommandConfig config = null;
    // Gson parse failures are runtime exceptions and structural errors arrive as IOException from
    // loadConfig; both are logged and leave config null.
    try {
      config = loadConfig(context);
    } catch (IOException | RuntimeException e) {
      Log.w("ModernCommandLibrary", "Command library not loaded", e);
    }
    ArrayList<LibraryListener> waiting;
    synchronized (LOCK) {
      if (config != null) {
        cachedConfig = config;
      } else {
        // Clearing loaded on failure lets the next load call start a fresh thread instead of only
        // queuing a listener that nobody will serve.
        loaded = false;
      }
      // Copying and clearing under the lock means a listener added after this point either finds
      // cachedConfig set or triggers a new attempt.
      waiting = new ArrayList<>(listeners);
      listeners.clear();
    }
    Handler mainHandler = new Handler(Looper.getMainLooper());
    for (LibraryListener listener : waiting) {
      // Each waiting listener gets its own posted task, all sharing the same config object.
      mainHandler.post(config != null ? new DispatchTask(11, listener, config) : new DispatchTask(10, listener, null));
    }
  }

  // 处理 miniDictConfig.json 的每条指令
  public static CommandItem parseItem(String groupLabel, String groupValue, JsonElement element) {
    // A non-object child yields null, which loadConfig skips; a missing label, value or
    // description becomes an empty string through getString.
    if (!element.isJsonObject()) {
      return null;
    }
    JsonObject object = element.getAsJsonObject();
    String label = getString(object, "label");
    String value = getString(object, "value");
    String description = getString(object, "description");
    ParamRange range;
    // Only labels carrying the [数字] marker can get a range: temperature 16 to 32 with ℃, fan speed
    // 0 to 7, SOC 15 to 70 with %. Any other marked label keeps a null range and is sent as its
    // raw value.
    if (!label.contains("[数字]")) {
      range = null;
    } else if (label.contains("设置温度")) {
      range = parseRange(
              value, "迪加设置温度", "目标温度",
              "℃", 16, 32);
    } else if (label.contains("设置风速")) {
      range = parseRange(
              value, "迪加设置风速", "目标风速",
              "", 0, 7);
    } else if (label.toUpperCase(Locale.ROOT).contains("设置SOC")) {
      range = parseRange(
              value, "迪加设置SOC",
              "目标 SOC", "%", 15, 70);
    } else {
      range = null;
    }
    return new CommandItem(groupLabel, groupValue, label, value, description, range);
  }

  /**
   * Splits value into the fixed prefix, the run of digits right after it, and the remaining
   * suffix. Example: value 迪加设置温度26 with prefix 迪加设置温度 stops index after 26; 26 lies within 16 to
   * 32, giving current 26, prefix 迪加设置温度 and an empty suffix. Returns null when the prefix is
   * absent, no digit follows it, or the number is out of range.
   */
  private static ParamRange parseRange(String value, String prefix, String name, String hint,
                                       int min, int max) {
    if (!value.startsWith(prefix)) {
      return null;
    }
    int index = prefix.length();
    while (index < value.length() && Character.isDigit(value.charAt(index))) {
      index++;
    }
    if (index == prefix.length()) {
      return null;
    }
    try {
      // A digit run too long for an int throws NumberFormatException here, which also yields null.
      int amount = Integer.parseInt(value.substring(prefix.length(), index));
      if (amount < min || amount > max) {
        return null;
      }
      return new ParamRange(
              name, hint, amount, min, max,
              value.substring(0, prefix.length()), value.substring(index));
    } catch (NumberFormatException ignored) {
      return null;
    }
  }

  /**
   * Every IllegalStateException raised while reading, including getAsJsonObject on a root that is
   * not an object, is rethrown as IOException, so structural errors reach the caller as
   * IOException.
   */
  public static CommandConfig loadConfig(Context context) throws IOException {
    try (InputStream stream = context.getAssets().open("miniDictConfig.json");
         InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
      JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

      // 结构：root "dicmds" object "treeOptions" [分组] ("children") [(指令)]
      // 获取根字典
      JsonElement dicmdsElement = root.get("dicmds");
      if (dicmdsElement == null || !dicmdsElement.isJsonObject()) {
        throw new IllegalStateException("缺少对象：dicmds");
      }

      // 获取分组
      JsonElement treeElement = dicmdsElement.getAsJsonObject().get("treeOptions");
      JsonArray treeOptions = treeElement != null && treeElement.isJsonArray() ? treeElement.getAsJsonArray() : null;
      if (treeOptions == null) {
        throw new IllegalStateException("缺少数组：treeOptions");
      }

      ArrayList<CommandGroup> groups = new ArrayList<>(treeOptions.size());
      ArrayList<CommandItem> items = new ArrayList<>();

      // Non-object groups are dropped; a group without a children array is still added with an
      // empty item list.
      for (JsonElement groupElement : treeOptions) {
        if (!groupElement.isJsonObject()) {
          continue;
        }
        JsonObject groupObject = groupElement.getAsJsonObject();
        String groupLabel = getString(groupObject, "label");
        String groupValue = getString(groupObject, "value");
        JsonElement childrenElement = groupObject.get("children");
        JsonArray children = childrenElement != null && childrenElement.isJsonArray() ? childrenElement.getAsJsonArray() : null;
        ArrayList<CommandItem> groupItems = new ArrayList<>(children == null ? 0 : children.size());

        if (children != null) {
          for (JsonElement childElement : children) {
            CommandItem item = parseItem(groupLabel, groupValue, childElement);
            if (item != null) {
              groupItems.add(item);
              // Each accepted item goes both into its group and into the flat list, keeping file
              // order in each.
              items.add(item);
            }
          }
        }
        groups.add(new CommandGroup(groupLabel, groupValue, groupItems));
      }
      return new CommandConfig(groups, items);
    } catch (IllegalStateException e) {
      throw new IOException("内置指令配置格式错误", e);
    }
  }

  /**
   * Returns an empty string for a missing key or a JSON null; any other value is read with
   * getAsString.
   */
  public static String getString(JsonObject object, String key) {
    JsonElement element = object.get(key);
    return element == null || element.isJsonNull() ? "" : element.getAsString();
  }


  /**
   * The constructor copies both lists into unmodifiable wrappers, so later changes to the loader's
   * ArrayLists do not show through.
   */
  public static final class CommandConfig {

    public final List<CommandGroup> groups;
    public final List<CommandItem> items;

    public CommandConfig(ArrayList<CommandGroup> groups, ArrayList<CommandItem> items) {
      this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
      this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    /**
     * With full features enabled, returns the shared items list itself. Otherwise it builds a new
     * unmodifiable list that drops items whose value exactly matches one of the nine listed
     * commands.
     */
    public List<CommandItem> getFilteredItems() {
      if (DeviceFeatures.isFullFeatureEnabled()) {
        return items;
      }
      ArrayList<CommandItem> filtered = new ArrayList<>(items.size());
      for (CommandItem item : items) {
        switch (item.value) {
          case "迪加打开ADB":
          case "迪加打开熄火哨兵":
          case "迪加打开熄火录制":
          case "迪加打开缩时哨兵":
          case "开启哨兵模式":
          case "迪加关闭熄火录制":
          case "开启自动启动哨兵模式":
          case "关闭自动启动哨兵模式":
          case "关闭哨兵模式":
            break;
          default:
            filtered.add(item);
            break;
        }
      }
      return Collections.unmodifiableList(filtered);
    }
  }

  public static final class CommandGroup {

    public final String label;
    public final String value;
    public final List<CommandItem> items;

    public CommandGroup(String label, String value, ArrayList<CommandItem> items) {
      this.label = label;
      this.value = value;
      this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }
  }

  public static final class CommandItem {

    public final String groupLabel;
    public final String groupValue;
    public final String label;
    public final String value;
    public final String description;
    public final ParamRange range;
    public final String searchKey;

    public CommandItem(String groupLabel, String groupValue, String label, String value,
            String description, ParamRange range) {
      this.groupLabel = groupLabel;
      this.groupValue = groupValue;
      this.label = label;
      this.value = value;
      this.description = description;
      this.range = range;
      // Group label, label, description and value are joined with single spaces and lower-cased
      // with Locale.ROOT, so one string covers all four fields.
      this.searchKey = (groupLabel + " " + label + " " + description + " " + value).toLowerCase(Locale.ROOT);
    }

    public String getCommandText() {
      // For ranged items this rebuilds prefix, current and suffix, which equals the original value
      // unless its digits had leading zeros; items without a range send value unchanged.
      return range == null ? value : range.format(range.current);
    }
  }

  public static final class ParamRange {

    public final String name;
    public final String hint;
    public final int current;
    public final int min;
    public final int max;
    public final String prefix;
    public final String suffix;

    public ParamRange(String name, String hint, int current, int min, int max, String prefix,
            String suffix) {
      this.name = name;
      this.hint = hint;
      this.current = current;
      this.min = min;
      this.max = max;
      this.prefix = prefix;
      this.suffix = suffix;
    }

    /**
     * Rejects values outside min to max: with min 16 and max 32, format(20) gives prefix + 20 +
     * suffix and format(33) throws IllegalArgumentException.
     */
    public String format(int value) {
      if (value < min || value > max) {
        throw new IllegalArgumentException("指令参数超出范围：" + value + "，允许 " + min + "-" + max);
      }
      return prefix + value + suffix;
    }
  }
}
