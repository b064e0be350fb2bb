package strat.domo.domodule.bootloader.impl.firmware.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import strat.domo.domodule.bootloader.api.firmware.Firmware;

/**
 * A firmware described by a JSON file: the REST firmware fields plus firmwareFilePath, the location
 * of its binary, absolute or relative to the JSON file's folder.
 */
public class JsonFirmware extends Firmware {

	@JsonProperty
	private String firmwareFilePath;

	private File jsonFile;

	public JsonFirmware(File jsonFile) throws IOException {
		new ObjectMapper().readerForUpdating(this).readValue(jsonFile);
		this.jsonFile = jsonFile;
	}

	public URI getFirmwareFileUri() {
		return jsonFile.toPath().resolveSibling(firmwareFilePath).toUri();
	}

}
