package com.elreto.diplus.service;

/** Takes the packets (frames or payloads) that a vehicle big-data session delivers. */
@FunctionalInterface
public interface ServiceConsumer {
    void accept(Object packet);
}
