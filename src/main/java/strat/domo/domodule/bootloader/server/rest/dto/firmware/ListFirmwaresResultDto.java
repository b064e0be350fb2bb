/*
 * JSON body holding the list of FirmwareDto entries; the list is stored and returned by reference.
 */
package strat.domo.domodule.bootloader.server.rest.dto.firmware;

import java.util.List;

public class ListFirmwaresResultDto {

	private List<FirmwareDto> firmwares;

	public List<FirmwareDto> getFirmwares()
	{
		return firmwares;
	}

	public void setFirmwares( List<FirmwareDto> firmwares )
	{
		this.firmwares = firmwares;
	}

}
