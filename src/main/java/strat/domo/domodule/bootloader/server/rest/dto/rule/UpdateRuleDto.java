package strat.domo.domodule.bootloader.server.rest.dto.rule;

/**
 * The new state of the rule with the same id. A null position leaves it where it is.
 */
public class UpdateRuleDto {

	private RuleDto rule;

	private Integer rulePosition;

	public RuleDto getRule()
	{
		return rule;
	}

	public void setRule( RuleDto rule )
	{
		this.rule = rule;
	}

	public Integer getRulePosition()
	{
		return rulePosition;
	}

	public void setRulePosition( Integer rulePosition )
	{
		this.rulePosition = rulePosition;
	}

}
