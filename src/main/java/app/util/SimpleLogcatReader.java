/*
 * A final LogcatReader that adds nothing to the base behavior.
 */
package app.util;

public final class SimpleLogcatReader extends LogcatReader {}
