package com.elreto.diplus.service;

/** Receives one result (a frame, a balance result or an error text) of a diagnostic session. */
@FunctionalInterface
public interface ResultCallback<T> {
    void accept(T result);
}
