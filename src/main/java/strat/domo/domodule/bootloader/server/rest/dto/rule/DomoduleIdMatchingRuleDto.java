/*
 * REST form of a domodule-id rule: its per-id entries and its disabled ids as strings, tagged with
 * the Jackson type name below.
 */
package strat.domo.domodule.bootloader.server.rest.dto.rule;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson type name for this subtype; renaming it changes the string clients send and receive.
 */
@JsonTypeName("domoduleIdMatchingRule")
public class DomoduleIdMatchingRuleDto extends RuleDto {

	/**
	 * Both lists start empty, so JSON that omits them gives empty lists rather than null. An
	 * explicit JSON null still sets null through the setter.
	 */
	private List<DomoduleIdRuleDto> rules = new ArrayList<>();

	private List<String> disabledDomoduleIds = new ArrayList<>();

	public List<DomoduleIdRuleDto> getRules()
	{
		return rules;
	}

	public void setRules( List<DomoduleIdRuleDto> rules )
	{
		this.rules = rules;
	}

	public List<String> getDisabledDomoduleIds()
	{
		return disabledDomoduleIds;
	}

	public void setDisabledDomoduleIds( List<String> disabledDomoduleIds )
	{
		this.disabledDomoduleIds = disabledDomoduleIds;
	}

}
