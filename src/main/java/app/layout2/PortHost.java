package app.layout2;

/**
 * The layout whose port placement a listener follows.
 */
interface PortHost {
}
