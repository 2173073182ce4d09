package app.diagram;

/**
 * Diagram listener whose events arrive through the single handle method.
 */
public interface EventHandler extends DiagramListener
{

    /**
     * Handle the event.
     */
    void handle(DiagramEvent event);

}
