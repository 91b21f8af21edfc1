package com.elreto.diplus.service;

/** The external audio player's side of {@link ICarExternalAudioSession}, under the name the player uses. */
public interface PreviewRefreshRunnable extends ICarExternalAudioSession {

  abstract class Stub extends ICarExternalAudioSession.Stub implements PreviewRefreshRunnable {
  }
}
