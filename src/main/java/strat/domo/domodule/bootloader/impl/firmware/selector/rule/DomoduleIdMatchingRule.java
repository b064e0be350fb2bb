package strat.domo.domodule.bootloader.impl.firmware.selector.rule;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

import strat.domo.domodule.bootloader.api.firmware.selector.rule.SelectionRule;

/**
 * Gives domodules the firmware set for their id, one entry per domodule id. The ids are kept by
 * their hex form, so two equal byte arrays are the same id.
 */
public class DomoduleIdMatchingRule extends SelectionRule {

	private Map<String, DomoduleIdRule> domoduleIdRules = new LinkedHashMap<>();

	private Map<String, byte[]> disabledDomoduleIds = new LinkedHashMap<>();

	public Collection<DomoduleIdRule> getDomoduleIdRules() {
		return domoduleIdRules.values();
	}

	/**
	 * Sets the entry of the domodule id, replacing the one it had at the same place.
	 */
	public void setDomoduleIdRule(byte[] domoduleId, byte[] firmwareId, Integer firmwareVersion,
			boolean forceCompatibility, boolean forceUpdate) {
		domoduleIdRules.put(Hex.encodeHexString(domoduleId),
				new DomoduleIdRule(domoduleId, firmwareId, firmwareVersion, forceCompatibility, forceUpdate));
	}

	public void clearRules() {
		domoduleIdRules.clear();
	}

	public Collection<byte[]> getDisabledDomoduleIds() {
		return disabledDomoduleIds.values();
	}

	public void disableDomoduleId(byte[] domoduleId) {
		disabledDomoduleIds.put(Hex.encodeHexString(domoduleId), domoduleId);
	}

	public void enableAllDomoduleIds() {
		disabledDomoduleIds.clear();
	}

	/**
	 * The firmware id and version that a domodule id is given.
	 */
	public static class DomoduleIdRule {

		private byte[] domoduleId;

		private byte[] firmwareId;

		private Integer firmwareVersion;

		private boolean forceCompatibility;

		private boolean forceUpdate;

		public DomoduleIdRule(byte[] domoduleId, byte[] firmwareId, Integer firmwareVersion,
				boolean forceCompatibility, boolean forceUpdate) {
			this.domoduleId = domoduleId;
			this.firmwareId = firmwareId;
			this.firmwareVersion = firmwareVersion;
			this.forceCompatibility = forceCompatibility;
			this.forceUpdate = forceUpdate;
		}

		public byte[] getDomoduleId() {
			return domoduleId;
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
