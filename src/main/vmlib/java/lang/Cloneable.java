/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package java.lang;

public interface Cloneable {
}
