/*
 * Lets an object report its length as an int through a single method.
 */
package app.io;

public interface Measurable {
    int length();
}
