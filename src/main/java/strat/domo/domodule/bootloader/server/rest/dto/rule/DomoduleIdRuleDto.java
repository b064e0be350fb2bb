/*
 * One entry inside a domodule id matching rule, filled and read by Jackson through its getters and
 * setters. The server hex-decodes the ids, so a domodule id such as "0g" makes rule creation fail.
 */
package strat.domo.domodule.bootloader.server.rest.dto.rule;

/**
 * The firmware given to one domodule id. Both ids travel as hex strings.
 */
public class DomoduleIdRuleDto {

	private String domoduleId;

	private String firmwareIdHex;

	/**
	 * Boxed, so it stays null when the JSON omits it.
	 */
	private Integer firmwareVersion;

	/**
	 * These flags default to false when the JSON omits them, and they are still written back as
	 * false.
	 */
	private boolean forceCompatibility;

	private boolean forceUpdate;

	public String getDomoduleId()
	{
		return domoduleId;
	}

	public void setDomoduleId( String domoduleId )
	{
		this.domoduleId = domoduleId;
	}

	public String getFirmwareIdHex()
	{
		return firmwareIdHex;
	}

	public void setFirmwareIdHex( String firmwareIdHex )
	{
		this.firmwareIdHex = firmwareIdHex;
	}

	public Integer getFirmwareVersion()
	{
		return firmwareVersion;
	}

	public void setFirmwareVersion( Integer firmwareVersion )
	{
		this.firmwareVersion = firmwareVersion;
	}

	public boolean getForceCompatibility()
	{
		return forceCompatibility;
	}

	public void setForceCompatibility( boolean forceCompatibility )
	{
		this.forceCompatibility = forceCompatibility;
	}

	public boolean getForceUpdate()
	{
		return forceUpdate;
	}

	public void setForceUpdate( boolean forceUpdate )
	{
		this.forceUpdate = forceUpdate;
	}

}
