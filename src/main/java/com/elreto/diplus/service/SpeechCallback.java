package com.elreto.diplus.service;

import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.safe.SpeechQueue;

/**
 * What MainService.handleVoiceAction hangs on a queued utterance: the service and the speak action,
 * so the queue can answer the action's id once the utterance is done.
 */
public final class SpeechCallback implements SpeechQueue.Callback2 {
    public final MainService service;
    public final AgentAction action;

    public SpeechCallback(MainService service, AgentAction action) {
        this.service = service;
        this.action = action;
    }
}
