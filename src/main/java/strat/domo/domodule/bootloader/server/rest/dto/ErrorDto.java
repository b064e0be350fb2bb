package strat.domo.domodule.bootloader.server.rest.dto;

/**
 * Error of a failed request: the type is the exception's fully qualified class name.
 */
public class ErrorDto {

	private String type;

	private String message;

	public String getType()
	{
		return type;
	}

	public void setType( String type )
	{
		this.type = type;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage( String message )
	{
		this.message = message;
	}

}
