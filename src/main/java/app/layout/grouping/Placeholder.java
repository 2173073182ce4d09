/*
 * Empty class with no fields, methods or behaviour.
 */
package app.layout.grouping;

class Placeholder {
}
