package strat.domo.domodule.bootloader.impl.firmware.zip;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import strat.domo.domodule.bootloader.api.firmware.Firmware;

/**
 * A firmware whose binary is held in memory. Its zip file holds two entries: the metadata, as the
 * REST firmware JSON, and the binary.
 */
public class ZipFileMemoryFirmware extends Firmware {

	private static final String METADATA_ENTRY_NAME = "firmware.json";

	private static final String BINARY_ENTRY_NAME = "firmware.bin";

	private byte[] firmwareBinaryFileBuffer;

	private File firmwareZipFile;

	public ZipFileMemoryFirmware() {
		super();
	}

	/**
	 * Reads back a firmware written by {@link #saveToFile(File)}.
	 */
	public ZipFileMemoryFirmware(File firmwareZipFile) throws IOException {
		try (ZipFile zipFile = new ZipFile(firmwareZipFile)) {
			new ObjectMapper().readerForUpdating(this).readValue(zipFile.getInputStream(zipFile.getEntry(METADATA_ENTRY_NAME)));
			firmwareBinaryFileBuffer = IOUtils.toByteArray(zipFile.getInputStream(zipFile.getEntry(BINARY_ENTRY_NAME)));
		}
		this.firmwareZipFile = firmwareZipFile;
	}

	public void setFirmwareBinaryFileBuffer(byte[] firmwareBinaryFileBuffer) {
		this.firmwareBinaryFileBuffer = firmwareBinaryFileBuffer;
	}

	/**
	 * @return the zip file the firmware was read from or last saved to, null when there is none
	 */
	public File getFirmwareZipFile() {
		return firmwareZipFile;
	}

	/**
	 * Writes the metadata and the binary into the given zip file, which becomes the firmware's file.
	 */
	public void saveToFile(File file) throws IOException {
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(file))) {
			zipOutputStream.putNextEntry(new ZipEntry(METADATA_ENTRY_NAME));
			zipOutputStream.write(new ObjectMapper().writeValueAsBytes(this));
			zipOutputStream.putNextEntry(new ZipEntry(BINARY_ENTRY_NAME));
			zipOutputStream.write(firmwareBinaryFileBuffer);
		}
		firmwareZipFile = file;
	}

}
