/*
 * Wraps a provider of FixableFlag port sides and, on each lookup, returns a new flag whose side is
 * remapped by a table chosen by the resolver's current mode and by whether that mode is supported,
 * keeping the flipped property.
 */
package app.layout;

import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Remaps port sides according to the current mode of an {@link ItemResolver}.
 */
class PortRotator extends ForwardingMap
{
	NodeMap source;
  private final ItemResolver resolver;

	PortRotator(ItemResolver resolver, NodeMap source)
  {
    this.resolver = resolver;
    this.source = source;
  }

	public Object get(Object key)
	{
		FixableFlag fc = (FixableFlag)source.get(key);
		// A missing flag, or one with no side, passes through as it is without consulting the
		// resolver.
		if(fc != null && !fc.isNone())
		{
			boolean f = fc.isFlipped();
			byte mode = resolver.currentMode();
			// sides 1, 2, 4 and 8 are remapped; any other side is returned unchanged
			if (resolver.isSupported(mode))
			{
				switch (mode)
				{
					case 0:
					{
						switch (fc.getSide())
						{
							case 4:
							return FixableFlag.of((byte) 8,f);
							case 8:
							return FixableFlag.of((byte) 4,f);
						}
						break;
					}
					case 1:
					{
						switch (fc.getSide())
						{
							case 1:
							return FixableFlag.of((byte) 8,f);
							case 2:
							return FixableFlag.of((byte) 4,f);
							case 4:
							return FixableFlag.of((byte) 2,f);
							case 8:
							return FixableFlag.of((byte) 1,f);
						}
						break;
					}
					case 2:
					{
						switch (fc.getSide())
						{
							case 1:
							return FixableFlag.of((byte) 2,f);
							case 2:
							return FixableFlag.of((byte) 1,f);
						}
						break;
					}
					case 3:
					{
						switch (fc.getSide())
						{
							case 1:
							return FixableFlag.of((byte) 4,f);
							case 2:
							return FixableFlag.of((byte) 8,f);
							case 4:
							return FixableFlag.of((byte) 1,f);
							case 8:
							return FixableFlag.of((byte) 2,f);
						}
						break;
					}
				}
				// A mode or side without a case, such as side 1 under mode 0, returns the original
				// flag object.
				return fc;
			}
			
			// Unsupported modes use a second table, where mode 2 swaps both pairs; mode 0 has no
			// case here and leaves the flag unchanged.
			switch (mode)
			{
				case 1:
				{
					switch (fc.getSide())
					{
						case 1:
						return FixableFlag.of((byte) 4,f);
						case 2:
						return FixableFlag.of((byte) 8,f);
						case 4:
						return FixableFlag.of((byte) 2,f);
						case 8:
						return FixableFlag.of((byte) 1,f);
					}
					break;
				}
				case 2:
				{
					switch (fc.getSide())
					{
						case 1:
						return FixableFlag.of((byte) 2,f);
						case 2:
						return FixableFlag.of((byte) 1,f);
						case 4:
						return FixableFlag.of((byte) 8,f);
						case 8:
						return FixableFlag.of((byte) 4,f);
					}
					break;
				}
				case 3:
				{
					switch (fc.getSide())
					{
						case 1:
						return FixableFlag.of((byte) 8,f);
						case 2:
						return FixableFlag.of((byte) 4,f);
						case 4:
						return FixableFlag.of((byte) 1,f);
						case 8:
						return FixableFlag.of((byte) 2,f);
					}
					break;
				}
			}
			return fc;	
		}
		return fc;
	}
}
