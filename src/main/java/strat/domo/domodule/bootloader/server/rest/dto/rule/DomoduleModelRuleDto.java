/*
 * One entry inside a domodule model matching rule, filled and read by Jackson through its
 * accessors. The model is a plain string, but the firmware id goes through hex checks on creation:
 * "0a0b" passes and "abc" is answered with 400.
 */
package strat.domo.domodule.bootloader.server.rest.dto.rule;

/**
 * The firmware given to one domodule model. The firmware id travels as a hex string.
 */
public class DomoduleModelRuleDto {

	private String domoduleModel;

	private String firmwareIdHex;

	/**
	 * Boxed, so an omitted version stays null.
	 */
	private Integer firmwareVersion;

	/**
	 * Both flags default to false when omitted, and the rules test expects them to be written back
	 * as false in that case.
	 */
	private boolean forceCompatibility;

	private boolean forceUpdate;

	public String getDomoduleModel()
	{
		return domoduleModel;
	}

	public void setDomoduleModel( String domoduleModel )
	{
		this.domoduleModel = domoduleModel;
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
