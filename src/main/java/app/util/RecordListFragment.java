package app.util;

import com.elreto.diplus.safe.SafeRunner;

/**
 * Reads a platform constant by reflection: kind 1 the static field fieldName of the class named
 * className (e.g. a wake reason of the vehicle's power manager).
 */
public final class RecordListFragment implements SafeRunner.ResultTask<Object> {
    public final String className;
    public final String fieldName;
    public final int kind;

    public RecordListFragment(String className, String fieldName, int kind) {
        this.className = className;
        this.fieldName = fieldName;
        this.kind = kind;
    }

    @Override
    public Object call() throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Class<?> owner = Class.forName(className);
        return kind == 1 ? owner.getDeclaredField(fieldName).get(null) : owner.getField(fieldName).get(null);
    }
}
