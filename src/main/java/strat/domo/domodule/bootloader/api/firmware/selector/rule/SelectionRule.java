package strat.domo.domodule.bootloader.api.firmware.selector.rule;

/**
 * A rule of a {@link strat.domo.domodule.bootloader.api.firmware.selector.RuledFirmwareSelector},
 * known by its id. A disabled rule stays in the list.
 */
public abstract class SelectionRule {

	private int id;

	private String name;

	private boolean enabled;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
