/*
 * Keeps, for each domodule model, the firmware id and version that this rule gives it, plus a set
 * of disabled models. Both collections keep insertion order, so reading them back gives the order
 * in which each key was first set.
 */
package strat.domo.domodule.bootloader.impl.firmware.selector.rule;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import strat.domo.domodule.bootloader.api.firmware.selector.rule.SelectionRule;

/**
 * Gives domodules the firmware set for their model, one entry per domodule model.
 */
public class DomoduleModelMatchingRule extends SelectionRule {

	/**
	 * The key is the model string as given, matched exactly and case-sensitively.
	 */
	private Map<String, DomoduleModelRule> domoduleModelRules = new LinkedHashMap<>();

	private Set<String> disabledDomoduleModels = new LinkedHashSet<>();

	public Collection<DomoduleModelRule> getDomoduleModelRules() {
		// This is the map's live view: it shows later sets, and removing from it removes the
		// entries.
		return domoduleModelRules.values();
	}

	/**
	 * Sets the entry of the domodule model, replacing the one it had at the same place.
	 */
	public void setDomoduleModelRule(String domoduleModel, byte[] firmwareId, Integer firmwareVersion,
			boolean forceCompatibility, boolean forceUpdate) {
		// Set "A", then "B", then "A" again: the order stays A, B, and A holds its new values.
		domoduleModelRules.put(domoduleModel,
				new DomoduleModelRule(domoduleModel, firmwareId, firmwareVersion, forceCompatibility, forceUpdate));
	}

	public void clearRules() {
		// Clears only the model entries; the disabled models stay.
		domoduleModelRules.clear();
	}

	public Set<String> getDisabledDomoduleModels() {
		// Returns the set itself, so a caller's adds and removes change this rule directly.
		return disabledDomoduleModels;
	}

	public void disableDomoduleModel(String domoduleModel) {
		// Disabling a model that is already disabled changes nothing and keeps its place.
		disabledDomoduleModels.add(domoduleModel);
	}

	public void enableAllDomoduleModels() {
		disabledDomoduleModels.clear();
	}

	/**
	 * The firmware id and version that a domodule model is given.
	 */
	public static class DomoduleModelRule {

		private String domoduleModel;

		private byte[] firmwareId;

		private Integer firmwareVersion;

		private boolean forceCompatibility;

		private boolean forceUpdate;

		public DomoduleModelRule(String domoduleModel, byte[] firmwareId, Integer firmwareVersion,
				boolean forceCompatibility, boolean forceUpdate) {
			this.domoduleModel = domoduleModel;
			this.firmwareId = firmwareId;
			this.firmwareVersion = firmwareVersion;
			this.forceCompatibility = forceCompatibility;
			this.forceUpdate = forceUpdate;
		}

		public String getDomoduleModel() {
			return domoduleModel;
		}

		public byte[] getFirmwareId() {
			return firmwareId;
		}

		public Integer getFirmwareVersion() {
			return firmwareVersion;
		}

		public boolean isForceCompatibility() {
			return forceCompatibility;
		}

		public boolean isForceUpdate() {
			return forceUpdate;
		}

	}

}
