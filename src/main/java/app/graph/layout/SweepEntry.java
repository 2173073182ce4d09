/*
 * Pairs a coordinate with a value and orders entries by coordinate alone through MathUtil.compare,
 * so two entries with the same coordinate compare as equal whatever their values.
 */
package app.graph.layout;

import app.util.MathUtil;

class SweepEntry implements Comparable
{
    final double coordinate;
    final double value;

    private SweepEntry(double coordinate, double value)
    {
        this.coordinate = coordinate;
        this.value = value;
    }

    public int compareTo(Object other)
    {
        return MathUtil.compare(coordinate, ((SweepEntry)other).coordinate);
    }

    public String toString()
    {
        return "SweepEntry{coordinate=" + coordinate + ", value=" + value + '}';
    }

    SweepEntry(double coordinate, double value, Object comparator)
    {
        this(coordinate, value);
    }
}
