/*
 * Declares an empty abstract class holding no state or behavior.
 */
package lt.fennerel.tv;

public abstract class ReservedMarker {}
