/*
 * Empty package-private class with no members.
 */
package app.diagram;

class Placeholder {
}
