/*
 * FirmwareDto that adds a firmware file path; it can be built empty or copied from an existing
 * FirmwareDto.
 */
package strat.domo.domodule.bootloader.server.rest.dto.firmware;

public class JsonFirmwareDto extends FirmwareDto {

	private String firmwareFilePath;

	/**
	 * Declaring the copying constructor removes Java's implicit no-argument one, so it is written
	 * out here.
	 */
	public JsonFirmwareDto()
	{}

	/**
	 * Copies the five inherited fields, but the compatible-models list is shared rather than
	 * duplicated, and firmwareFilePath stays null.
	 */
	public JsonFirmwareDto( FirmwareDto firmwareDto )
	{
		setFirmwareIdHex( firmwareDto.getFirmwareIdHex() );
		setFirmwareName( firmwareDto.getFirmwareName() );
		setFirmwareVersion( firmwareDto.getFirmwareVersion() );
		setFirmwareDescription( firmwareDto.getFirmwareDescription() );
		setFirmwareCompatibleModels( firmwareDto.getFirmwareCompatibleModels() );
	}

	public String getFirmwareFilePath()
	{
		return firmwareFilePath;
	}

	public void setFirmwareFilePath( String firmwareFilePath )
	{
		this.firmwareFilePath = firmwareFilePath;
	}

}
