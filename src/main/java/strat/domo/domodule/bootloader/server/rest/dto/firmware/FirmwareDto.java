/*
 * Plain JSON bean describing a firmware: its id as a hex string, name, version, description and
 * compatible model names. Every field is a nullable reference, version included because it is an
 * Integer.
 */
package strat.domo.domodule.bootloader.server.rest.dto.firmware;

import java.util.List;

public class FirmwareDto {

	private String firmwareIdHex;

	private String firmwareName;

	private Integer firmwareVersion;

	private String firmwareDescription;

	/**
	 * The setter and getter pass this list by reference, so changes made by a caller show up here.
	 */
	private List<String> firmwareCompatibleModels;

	public String getFirmwareIdHex()
	{
		return firmwareIdHex;
	}

	public void setFirmwareIdHex( String firmwareIdHex )
	{
		this.firmwareIdHex = firmwareIdHex;
	}

	public String getFirmwareName()
	{
		return firmwareName;
	}

	public void setFirmwareName( String firmwareName )
	{
		this.firmwareName = firmwareName;
	}

	public Integer getFirmwareVersion()
	{
		return firmwareVersion;
	}

	public void setFirmwareVersion( Integer firmwareVersion )
	{
		this.firmwareVersion = firmwareVersion;
	}

	public List<String> getFirmwareCompatibleModels()
	{
		return firmwareCompatibleModels;
	}

	public String getFirmwareDescription()
	{
		return firmwareDescription;
	}

	public void setFirmwareDescription( String firmwareDescription )
	{
		this.firmwareDescription = firmwareDescription;
	}

	public void setFirmwareCompatibleModels( List<String> firmwareCompatibleModels )
	{
		this.firmwareCompatibleModels = firmwareCompatibleModels;
	}

}
