package strat.domo.domodule.bootloader.api.firmware.registry;

import strat.domo.domodule.bootloader.api.firmware.Firmware;

/**
 * Told by a {@link FirmwareRegistry} of every firmware added, removed or updated.
 */
public interface FirmwareRegistryListener {

	void onAdded(Firmware firmware);

	void onRemoved(Firmware firmware);

	void onUpdated(Firmware firmware);

}
