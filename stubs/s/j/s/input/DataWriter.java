// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.input;

/**
 * The writer of a graph's data elements, chosen by GraphMLSerializerBase.createDataWriter.
 */
public class DataWriter {
}
