/*
 * Fixed pair of two CompactNode values, read through static accessors that take the pair as their
 * argument.
 */
package layout.kandinsky.compact;

class NodePair 
{
    private final CompactNode first;
    private final CompactNode second;
    
    NodePair(CompactNode first, CompactNode second) 
    {
        this.first = first;
        this.second = second;
    }
    
    static CompactNode getFirst(NodePair item) 
    {
        return item.first;
    }
    
    static CompactNode getSecond(NodePair item) 
    {
        return item.second;
    }
}
