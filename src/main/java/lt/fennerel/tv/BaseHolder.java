/*
 * Declares an abstract class with no fields or methods, so it gives subclasses no state or
 * behavior.
 */
package lt.fennerel.tv;

public abstract class BaseHolder
{
}
