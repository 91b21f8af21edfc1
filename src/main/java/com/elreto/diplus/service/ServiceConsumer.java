package com.elreto.diplus.service;

/** Takes the packets (frames or payloads) that a vehicle big-data session delivers. */
@FunctionalInterface
@SuppressWarnings("rawtypes")
public interface ServiceConsumer extends java.util.function.Consumer {
    @Override
    void accept(Object packet);
}
