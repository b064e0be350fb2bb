/*
 * Rule subtype that maps domodule models to firmware entries and lists the models that are
 * excluded from it.
 */
package strat.domo.domodule.bootloader.server.rest.dto.rule;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson type name for this subtype; renaming it changes the string clients send and receive.
 */
@JsonTypeName("domoduleModelMatchingRule")
public class DomoduleModelMatchingRuleDto extends RuleDto {

	/**
	 * Both lists start empty, so a request that omits them yields empty lists rather than null. An
	 * explicit JSON null would still replace them through the setter.
	 */
	private List<DomoduleModelRuleDto> rules = new ArrayList<>();

	private List<String> disabledDomoduleModels = new ArrayList<>();

	public List<DomoduleModelRuleDto> getRules()
	{
		return rules;
	}

	public void setRules( List<DomoduleModelRuleDto> rules )
	{
		this.rules = rules;
	}

	public List<String> getDisabledDomoduleModels()
	{
		return disabledDomoduleModels;
	}

	public void setDisabledDomoduleModels( List<String> disabledDomoduleModels )
	{
		this.disabledDomoduleModels = disabledDomoduleModels;
	}

}
