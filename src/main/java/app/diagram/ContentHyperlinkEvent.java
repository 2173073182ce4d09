package app.diagram;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;

/**
 * HyperlinkEvent that also carries the port context the link belongs to.
 */
public class ContentHyperlinkEvent extends HyperlinkEvent
{

    private final PortContext content;

    /**
     * Creates a hyperlink event that carries a reference to its content.
     */
    public ContentHyperlinkEvent(Object source, EventType type, URL url, String desc, Element sourceElement, PortContext content)
    {
        super(source, type, url, desc, sourceElement);
        this.content = content;
    }

    public PortContext getContent()
    {
        return this.content;
    }
    
    /**
     * Returns the view for the given object.
     */
    public static DiagramView wrap(Object source)
    {
        return DiagramView.forObject(source);
    }

}
