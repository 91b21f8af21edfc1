/*
 * Supplies a piece of text on demand through getText.
 */
package com.elreto.diplus.cmd;

public interface StringValueSource {
   String getText();
}
