package strat.domo.domodule.bootloader.server.rest.dto.rule;

/**
 * Payload of a rule removed event, carrying the rule and the position it had.
 */
public class RuleRemovedEventDto {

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
