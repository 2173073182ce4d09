package app.layout;

/**
 * Flag class that contains the three flags 'selected', 'active' and 'locked'.
 */
public class BooleanFlags
{
	/**
	 * A plain mutable holder whose fields are read and written directly, with no checks.
	 */
	private boolean selected;
	private boolean active;
  private boolean locked;

	/**
	 * Creates new flags with default settings:
	 * not selected, active and not locked.
	 */
	public BooleanFlags()
	{
		this.selected = false;
		this.active = true;
    this.locked = false;
	}

	/**
	 * Creates new element flags with given settings.
	 * @param other The flags to copy the settings from.
	 */
	public BooleanFlags(BooleanFlags other)
	{
		// Copies the three values, so later changes to either instance do not affect the other.
		this.selected = other.isSelected();
		this.active = other.isActive();
    this.locked = other.isLocked();
	}

	/**
	 * Gets whether or not the element is active.
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Sets whether or not the element is active.
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isSelected()
	{
		return selected;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isLocked() {
		return this.locked;
	}


	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
