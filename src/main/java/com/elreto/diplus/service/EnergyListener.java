package com.elreto.diplus.service;

/** Told when the settings were saved (with the settings) or a storage folder was trimmed (with its path). */
@FunctionalInterface
public interface EnergyListener {
    void accept(Object source);
}
