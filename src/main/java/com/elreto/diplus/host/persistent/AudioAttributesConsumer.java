/*
 * Turns a two-argument callback into a call on the owner's gate, passing the five values fixed at
 * construction ahead of the attributes and the result callback.
 */
package com.elreto.diplus.host.persistent;

import android.media.AudioAttributes;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

// Hands the attributes and the result callback to the owner's gate together with the captured route values.
public final class AudioAttributesConsumer implements BiConsumer<AudioAttributes, Consumer> {
  public final RouteSession owner;
  public final String tag;
  public final int streamType;
  public final String name;
  public final int usageHint;

  /**
   * Arguments come in a different order from the gate call, so callers pass streamType and
   * usageHint first.
   */
  public AudioAttributesConsumer(int streamType, int usageHint, RouteSession owner, String tag, String name) {
    this.owner = owner;
    this.tag = tag;
    this.streamType = streamType;
    this.name = name;
    this.usageHint = usageHint;
  }

  @Override
  public final void accept(AudioAttributes audioAttributes, Consumer consumer) {
    owner.gate.handle(owner, tag, streamType, name, usageHint, audioAttributes, consumer);
  }
}
