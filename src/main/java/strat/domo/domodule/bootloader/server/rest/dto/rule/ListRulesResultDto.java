package strat.domo.domodule.bootloader.server.rest.dto.rule;

import java.util.List;

/**
 * Response body for the rule list, in the selector's order. It is also the rules file's content.
 */
public class ListRulesResultDto {

	private List<RuleDto> rules;

	public List<RuleDto> getRules()
	{
		return rules;
	}

	public void setRules( List<RuleDto> rules )
	{
		this.rules = rules;
	}

}
