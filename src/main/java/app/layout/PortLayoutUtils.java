/*
 * Package-private class that declares no fields or methods.
 */
package app.layout;

class PortLayoutUtils
  {
  }
