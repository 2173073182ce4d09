/*
 * Edge label that adds a layout data box and a style to the base label state. The style starts as
 * BlockListener.of for byte 0. It can be set from a byte or an object, and setStyle throws
 * IllegalArgumentException for null.
 */
package app.layout;

public class EdgeLabel extends AbstractLabel implements BlockRecord
{
    private LayoutDataFactory box;
    private BlockListener style;

    public EdgeLabel() {
        this.style = BlockListener.of( (byte) 0 );
    }

    public LayoutDataFactory getBox() {
        return this.box;
    }

    public void setBox( LayoutDataFactory box ) {
        this.box = box;
    }

    public void setStyleByte( byte style ) {
        this.style = BlockListener.of( style );
    }

    /**
     * Rebuilds the byte by OR-ing the style's high and low bits.
     */
    public byte getStyleByte() {
        return (byte) ( this.style.getHighBits() | this.style.getLowBits() );
    }

    public void setStyle( BlockListener style ) {
        try {
            if ( style == null )
                throw new IllegalArgumentException( "null" );
        }
        catch ( IllegalArgumentException ex ) {
            throw ex;
        }

        this.style = style;
    }

    public BlockListener getStyle() {
        return this.style;
    }
}
