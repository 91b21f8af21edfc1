/*
 * Accepts only broadcasts whose resultDealType extra is TEXT_RECEIVE and passes their
 * resultDealViewText extra to the service in lower case.
 */
package com.elreto.diplus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

public final class TextReceiver extends BroadcastReceiver {
  public final MainService service;

  public TextReceiver(MainService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null && "TEXT_RECEIVE".equals(intent.getStringExtra("resultDealType"))) {
      String text = intent.getStringExtra("resultDealViewText");
      if (text != null) {
        // Locale.ROOT keeps lowercasing independent of the device language, so Turkish rules for
        // I, for example, do not apply. A missing text extra is passed on as null.
        text = text.toLowerCase(Locale.ROOT);
      }
      service.sendInputText(text);
    }
  }
}
