/*
 * FirmwareDto that adds a firmware file path; it has only the implicit no-argument constructor.
 */
package strat.domo.domodule.bootloader.server.rest.dto.firmware;

public class ZipFileFirmwareDto extends FirmwareDto {

	private String firmwareFilePath;

	public String getFirmwareFilePath()
	{
		return firmwareFilePath;
	}

	public void setFirmwareFilePath( String firmwareFilePath )
	{
		this.firmwareFilePath = firmwareFilePath;
	}

}
