package strat.domo.domodule.bootloader.server.rest.dto.rule;

/**
 * Payload of a rule created event, carrying the new rule and its position.
 */
public class RuleAddedEventDto {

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
