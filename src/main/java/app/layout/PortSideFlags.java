/*
 * Byte flags for port sides: the five single-bit sides 1 to 16 combine into SIDE_ANY (31), and
 * SIDE_MASK_HIGH (0xE0) covers the 32, 64 and 0x80 bits. SIDE_FLAG_HIGH, cast to byte, is -128.
 */
package app.layout;

public interface PortSideFlags
  {
    public static final byte SIDE_TOP = 1;
    public static final byte SIDE_BOTTOM = 2;
    public static final byte SIDE_LEFT = 4;
    public static final byte SIDE_RIGHT = 8;
    public static final byte SIDE_CENTER = 16;
    public static final byte SIDE_ANY = 31;
    public static final byte SIDE_DISTRIBUTED = 32;
    public static final byte SIDE_EXTRA = 64;
    public static final byte SIDE_FLAG_HIGH = (byte)0x80;
    public static final byte SIDE_MASK_HIGH = (byte)0xE0;
    public static final byte SIDE_NONE = 0;
  }
