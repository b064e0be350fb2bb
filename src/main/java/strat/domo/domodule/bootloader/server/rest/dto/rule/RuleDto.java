/*
 * Base of every rule subtype. Jackson reads the "type" property to pick the subclass, so a subtype
 * missing from the subtype list cannot be read from a request.
 */
package strat.domo.domodule.bootloader.server.rest.dto.rule;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A selection rule exchanged with REST clients. Its "type" property names the subtype.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(DomoduleIdMatchingRuleDto.class), @JsonSubTypes.Type(DomoduleModelMatchingRuleDto.class),
		@JsonSubTypes.Type(InvalidFirmwareIdRuleDto.class), @JsonSubTypes.Type(MandatoryMetaDataFieldsRuleDto.class),
		@JsonSubTypes.Type(ValidFirmwareIdRuleDto.class) })
public abstract class RuleDto {

	// Identifies the rule in update and delete requests. An omitted id reads as 0.
	private int id;

	private String name;

	// Omitted in JSON means false.
	private boolean enabled;

	public int getId()
	{
		return id;
	}

	public void setId( int id )
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

}
