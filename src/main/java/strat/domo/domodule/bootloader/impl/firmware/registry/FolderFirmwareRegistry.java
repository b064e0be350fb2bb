/*
 * Keeps the bootloader's firmwares in memory, backed by one folder on disk. loadFirmwares fills
 * the list from the folder's .zip and .json files and has to run before lookups return anything.
 * addFirmware and removeFirmware keep the list and the zip files in step and then tell every
 * listener, while updateFirmware only tells them. Both the firmware list and the listener list are
 * copy-on-write, so lookups and notification loops walk a snapshot that a concurrent add or remove
 * does not disturb.
 */
package strat.domo.domodule.bootloader.impl.firmware.registry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;

import strat.domo.domodule.bootloader.api.exception.BadFirmwareMetaDataException;
import strat.domo.domodule.bootloader.api.exception.FirmwareOperationException;
import strat.domo.domodule.bootloader.api.firmware.Firmware;
import strat.domo.domodule.bootloader.api.firmware.registry.FirmwareRegistry;
import strat.domo.domodule.bootloader.api.firmware.registry.FirmwareRegistryListener;
import strat.domo.domodule.bootloader.api.firmware.utils.FirmwareUtil;
import strat.domo.domodule.bootloader.impl.firmware.json.JsonFirmware;
import strat.domo.domodule.bootloader.impl.firmware.zip.ZipFileMemoryFirmware;

/**
 * The firmwares of one folder: its *.zip and *.json firmwares are loaded at start, a zip firmware
 * added without a file is saved into it, and the zip file of a removed firmware leaves it.
 */
public class FolderFirmwareRegistry implements FirmwareRegistry {

	private File firmwaresFolder;

	/**
	 * Entries are compared with Firmware.equals, that is by id bytes and version, when removed.
	 */
	private List<Firmware> firmwares = new CopyOnWriteArrayList<>();

	private List<FirmwareRegistryListener> listeners = new CopyOnWriteArrayList<>();

	public FolderFirmwareRegistry(File firmwaresFolder) {
		this.firmwaresFolder = firmwaresFolder;
	}

	/**
	 * Loads the folder's firmwares in the order of their file names, creating the folder when it is
	 * missing.
	 */
	public void loadFirmwares() throws FirmwareOperationException {
		firmwaresFolder.mkdirs();
		File[] files = firmwaresFolder.listFiles();
		// Sorting by path makes the load order follow the file names, so "a.json" loads before
		// "b.zip". When two files share an id and version, getFirmwareWithIdAndVersion returns the
		// one whose name sorts first.
		Arrays.sort(files);
		for (File file : files) {
			try {
				// Any other extension is skipped. The check is case-sensitive, so "x.ZIP" is
				// skipped too.
				if (file.getName().endsWith(".zip")) {
					firmwares.add(new ZipFileMemoryFirmware(file));
				} else if (file.getName().endsWith(".json")) {
					firmwares.add(new JsonFirmware(file));
				}
			} catch (IOException e) {
				// The first unreadable file stops the loading, and the firmwares read before it
				// stay in the list.
				throw new FirmwareOperationException("Failed to read the firmware file " + file, e);
			}
		}
	}

	@Override
	public Collection<Firmware> getAll() {
		return new ArrayList<>(firmwares);
	}

	@Override
	public Collection<Firmware> getFirmwaresWithId(String firmwareIdHex) throws BadFirmwareMetaDataException {
		// A bad hex string throws before any scan. "0AFF" and "0aff" decode to the same two bytes,
		// so both match the same firmwares.
		byte[] firmwareId = FirmwareUtil.parseFirmwareId(firmwareIdHex);
		List<Firmware> result = new ArrayList<>();
		for (Firmware firmware : firmwares) {
			if (Arrays.equals(firmware.getFirmwareId(), firmwareId)) {
				result.add(firmware);
			}
		}
		return result;
	}

	@Override
	public Firmware getFirmwareWithIdAndVersion(String firmwareIdHex, Integer firmwareVersion) throws BadFirmwareMetaDataException {
		// Returns the first match in list order. Objects.equals makes a null version match only a
		// null version.
		for (Firmware firmware : getFirmwaresWithId(firmwareIdHex)) {
			if (Objects.equals(firmware.getFirmwareVersion(), firmwareVersion)) {
				return firmware;
			}
		}
		return null;
	}

	@Override
	public void addFirmware(Firmware firmware) throws FirmwareOperationException {
		// Only an in-memory zip firmware that has no file yet is written to disk. A firmware read
		// from the folder, or a JsonFirmware, is added as it is.
		if (firmware instanceof ZipFileMemoryFirmware && ((ZipFileMemoryFirmware) firmware).getFirmwareZipFile() == null) {
			// Id bytes {0x0A, 0xFF} with version 3 give "0aff-3.zip", since encodeHexString writes
			// lowercase.
			File zipFile = new File(firmwaresFolder, Hex.encodeHexString(firmware.getFirmwareId()) + "-" + firmware.getFirmwareVersion() + ".zip");
			try {
				((ZipFileMemoryFirmware) firmware).saveToFile(zipFile);
			} catch (IOException e) {
				// When saving fails, the firmware is not added and no listener is told.
				throw new FirmwareOperationException("Failed to save the firmware file " + zipFile, e);
			}
		}
		// No duplicate check is made here, so the same id and version can sit in the list twice.
		firmwares.add(firmware);
		for (FirmwareRegistryListener listener : listeners) {
			listener.onAdded(firmware);
		}
	}

	@Override
	public void removeFirmware(Firmware firmware) {
		// Removes the first entry equal to the argument, which can be a different instance with
		// the same id and version.
		firmwares.remove(firmware);
		if (firmware instanceof ZipFileMemoryFirmware) {
			// Deletes the argument's zip file. deleteQuietly ignores a null file and swallows
			// failures, so a firmware that was never saved leaves memory only.
			FileUtils.deleteQuietly(((ZipFileMemoryFirmware) firmware).getFirmwareZipFile());
		}
		for (FirmwareRegistryListener listener : listeners) {
			listener.onRemoved(firmware);
		}
	}

	@Override
	public void updateFirmware(Firmware firmware) {
		// Nothing is stored or written; listeners are only told.
		for (FirmwareRegistryListener listener : listeners) {
			listener.onUpdated(firmware);
		}
	}

	@Override
	public void addListener(FirmwareRegistryListener listener) {
		listeners.add(listener);
	}

}
