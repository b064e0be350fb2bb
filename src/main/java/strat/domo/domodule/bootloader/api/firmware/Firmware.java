package strat.domo.domodule.bootloader.api.firmware;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.codec.binary.Hex;

import strat.domo.domodule.bootloader.api.exception.BadFirmwareMetaDataException;
import strat.domo.domodule.bootloader.api.firmware.utils.FirmwareUtil;

/**
 * A firmware that domodules can be flashed with. Two firmwares are equal when they have the same id
 * bytes and the same version. Jackson reads and writes its metadata under the names of the REST
 * firmware JSON, which the firmware files share.
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public abstract class Firmware {

	private byte[] firmwareId;

	@JsonProperty
	private String firmwareName;

	@JsonProperty
	private Integer firmwareVersion;

	@JsonProperty
	private String firmwareDescription;

	@JsonProperty("firmwareCompatibleModels")
	private List<String> compatibleDomoduleModels;

	public byte[] getFirmwareId() {
		return firmwareId;
	}

	@JsonProperty("firmwareIdHex")
	private String getFirmwareIdHex() {
		return Hex.encodeHexString(firmwareId);
	}

	/**
	 * @throws BadFirmwareMetaDataException when the id is not hexadecimal
	 */
	@JsonProperty("firmwareIdHex")
	public void setFirmwareIdHex(String firmwareIdHex) throws BadFirmwareMetaDataException {
		this.firmwareId = FirmwareUtil.parseFirmwareId(firmwareIdHex);
	}

	public String getFirmwareName() {
		return firmwareName;
	}

	public void setFirmwareName(String firmwareName) {
		this.firmwareName = firmwareName;
	}

	public Integer getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(Integer firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getFirmwareDescription() {
		return firmwareDescription;
	}

	public void setFirmwareDescription(String firmwareDescription) {
		this.firmwareDescription = firmwareDescription;
	}

	public List<String> getCompatibleDomoduleModels() {
		return compatibleDomoduleModels;
	}

	public void setCompatibleDomoduleModels(List<String> compatibleDomoduleModels) {
		this.compatibleDomoduleModels = compatibleDomoduleModels;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Firmware && Arrays.equals(firmwareId, ((Firmware) obj).firmwareId)
				&& Objects.equals(firmwareVersion, ((Firmware) obj).firmwareVersion);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(firmwareId) + Objects.hashCode(firmwareVersion);
	}

}
