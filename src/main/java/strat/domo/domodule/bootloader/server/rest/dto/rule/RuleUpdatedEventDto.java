package strat.domo.domodule.bootloader.server.rest.dto.rule;

/**
 * Payload of a rule updated event, carrying the rule and its position.
 */
public class RuleUpdatedEventDto {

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
