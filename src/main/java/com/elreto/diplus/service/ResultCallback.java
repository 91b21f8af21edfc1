package com.elreto.diplus.service;

/** Receives one result (a frame, a balance result or an error text) of a diagnostic session. */
@FunctionalInterface
public interface ResultCallback<T> extends java.util.function.Consumer<T> {
    @Override
    void accept(T result);
}
