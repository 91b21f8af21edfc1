package app.util;

import com.elreto.diplus.safe.SafeRunner;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads one value from a JSON reply: kind 3 the text under key (a missing key throws). */
public final class ConfigTask implements SafeRunner.ResultTask<String> {
    public final String json;
    public final String key;
    public final int kind;

    public ConfigTask(String json, String key, int kind) {
        this.json = json;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public String call() throws JSONException {
        JSONObject object = new JSONObject(json);
        return kind == 3 ? object.getString(key) : String.valueOf(object.get(key));
    }
}
