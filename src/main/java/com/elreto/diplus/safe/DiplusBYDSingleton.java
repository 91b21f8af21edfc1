/*
 * Holds one lazily created shared object that carries a state callback and a data listener;
 * getInstance synchronizes on the class, so simultaneous first calls create one object.
 */
package com.elreto.diplus.safe;

import java.util.function.Consumer;

/**
 * 比亚迪 代理 单例类
 */
public final class DiplusBYDSingleton {

    public static DiplusBYDSingleton instance = null;

    public Consumer<Boolean> stateCallback;

    public static synchronized DiplusBYDSingleton getInstance() {
        if (instance == null) {
            instance = new DiplusBYDSingleton();
        }
        return instance;
    }

    public DiplusBYDDataListener dataListener;

}
