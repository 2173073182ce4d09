/*
 * Empty class with no fields, constructors or methods declared.
 */
package app.layout2;

class ModelStub {
}
