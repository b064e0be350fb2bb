/*
 * JSON body listing deleted firmwares as FirmwareDto entries, plus an optional ErrorDto; both
 * fields start null and are plain references set through their setters.
 */
package strat.domo.domodule.bootloader.server.rest.dto.firmware;

import java.util.List;

import strat.domo.domodule.bootloader.server.rest.dto.ErrorDto;

public class DeleteFirmwaresResultDto {

	private List<FirmwareDto> deletedFirmwares;

	private ErrorDto error;

	public List<FirmwareDto> getDeletedFirmwares()
	{
		return deletedFirmwares;
	}

	public void setDeletedFirmwares( List<FirmwareDto> deletedFirmwares )
	{
		this.deletedFirmwares = deletedFirmwares;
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
