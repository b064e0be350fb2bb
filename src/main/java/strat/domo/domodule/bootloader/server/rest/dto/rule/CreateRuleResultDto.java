package strat.domo.domodule.bootloader.server.rest.dto.rule;

import java.util.List;

import strat.domo.domodule.bootloader.server.rest.dto.ErrorDto;

/**
 * Result of a rule creation: the whole rule list, or the error on failure.
 */
public class CreateRuleResultDto {

	private List<RuleDto> rules;

	private ErrorDto error;

	public List<RuleDto> getRules()
	{
		return rules;
	}

	public void setRules( List<RuleDto> rules )
	{
		this.rules = rules;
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
