/*
 * Gives each search entry a rank from 0 to 4 by how its title or summary matches the query, for
 * use as a sort key.
 */
package com.elreto.diplus.ui.modern.setting;

import java.util.function.ToIntFunction;

/** Ranks a search entry against the query; lower values are closer matches. */
public final class SearchIndexRanker implements ToIntFunction {
  public final String query;

  public SearchIndexRanker(String q) {
    this.query = q;
  }

  /**
   * Checks run from the closest match to the loosest, and the first hit wins. With the query
   * "wifi", a title of "wifi" ranks 0, "wifi band" ranks 1, "home wifi" ranks 2, a match only in
   * the summary ranks 3, and anything else ranks 4. The query is compared as given against the
   * normalized fields.
   */
  @Override
  public final int applyAsInt(Object o) {
    ModernSettingsSearchIndex.SearchEntry x = (ModernSettingsSearchIndex.SearchEntry) o;
    String q = this.query;
    int i;
    if (x.normalizedTitle.equals(q)) {
      i = 0;
    } else if (x.normalizedTitle.startsWith(q)) {
      i = 1;
    } else if (x.normalizedTitle.contains(q)) {
      i = 2;
    } else if (x.normalizedSummary.contains(q)) {
      i = 3;
    } else {
      i = 4;
    }
    return i;
  }
}
