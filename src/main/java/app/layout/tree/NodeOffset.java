/*
 * Holds a half width and an offset as mutable fields; toString gives, for example, {offset:2.0
 * hw:5.0}.
 */
package app.layout.tree;

class NodeOffset
{
    double halfWidth;
    double offset;

    NodeOffset( double halfWidth, double offset )
    {
        this.halfWidth = halfWidth;
        this.offset = offset;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "{" );
        sb.append( "offset:" ).append( offset ).append( " " );
        sb.append( "hw:" ).append( halfWidth );
        sb.append( "}" );
        return sb.toString();
    }
}
