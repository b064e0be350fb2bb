/*
 * Event payload that wraps a single FirmwareDto, held by reference.
 */
package strat.domo.domodule.bootloader.server.rest.dto.firmware;

public class FirmwareAddedEventDto {

	private FirmwareDto firmware;

	public FirmwareDto getFirmware()
	{
		return firmware;
	}

	public void setFirmware( FirmwareDto firmware )
	{
		this.firmware = firmware;
	}

}
