package strat.domo.domodule.bootloader.api.firmware.selector.rule;

import strat.domo.domodule.api.exception.ConfigurationException;

/**
 * Keeps the rules of the firmware selector across restarts.
 */
public interface RulesConfigurationManager {

	/**
	 * Stores the selector's current rules, in their order.
	 * 
	 * @throws ConfigurationException when they cannot be stored
	 */
	void saveRules() throws ConfigurationException;

}
