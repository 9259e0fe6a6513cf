/*
 * Defines a package-private callback with one no-argument, no-result method.
 */
package lt.fennerel.tv;

interface Action {
    void perform();
}
