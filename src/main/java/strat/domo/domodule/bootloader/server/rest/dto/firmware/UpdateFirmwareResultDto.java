/*
 * JSON body that pairs a FirmwareDto with an optional ErrorDto; either field can stay null.
 */
package strat.domo.domodule.bootloader.server.rest.dto.firmware;

import strat.domo.domodule.bootloader.server.rest.dto.ErrorDto;

public class UpdateFirmwareResultDto {

	private FirmwareDto firmware;

	private ErrorDto error;

	public FirmwareDto getFirmware()
	{
		return firmware;
	}

	public void setFirmware( FirmwareDto firmware )
	{
		this.firmware = firmware;
	}

	public ErrorDto getError()
	{
		return error;
	}

	public void setError( ErrorDto error )
	{
		this.error = error;
	}

}
