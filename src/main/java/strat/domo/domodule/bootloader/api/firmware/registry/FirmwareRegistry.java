package strat.domo.domodule.bootloader.api.firmware.registry;

import java.util.Collection;

import strat.domo.domodule.bootloader.api.exception.BadFirmwareMetaDataException;
import strat.domo.domodule.bootloader.api.exception.FirmwareOperationException;
import strat.domo.domodule.bootloader.api.firmware.Firmware;

/**
 * The firmwares known to the bootloader. Every add, remove and update is told to the listeners.
 */
public interface FirmwareRegistry {

	Collection<Firmware> getAll();

	/**
	 * @throws BadFirmwareMetaDataException when the id is not hexadecimal
	 */
	Collection<Firmware> getFirmwaresWithId(String firmwareIdHex) throws BadFirmwareMetaDataException;

	/**
	 * @return the firmware, or null when none has this id and version
	 * @throws BadFirmwareMetaDataException when the id is not hexadecimal
	 */
	Firmware getFirmwareWithIdAndVersion(String firmwareIdHex, Integer firmwareVersion) throws BadFirmwareMetaDataException;

	void addFirmware(Firmware firmware) throws FirmwareOperationException;

	void removeFirmware(Firmware firmware);

	/**
	 * Tells the listeners that the given firmware has been changed.
	 */
	void updateFirmware(Firmware firmware);

	void addListener(FirmwareRegistryListener listener);

}
