/*
 * Saves and loads the selector's rules as one JSON file. loadRules appends the file's rules to the
 * selector at start, and saveRules writes the selector's current rules back over the whole file.
 * Both convert through the RuleDtoFactory, so the file has the same shape as the REST rule list.
 */
package strat.domo.domodule.bootloader.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.DecoderException;

import strat.domo.domodule.api.exception.ConfigurationException;
import strat.domo.domodule.bootloader.api.exception.RuleAlreadyExistsException;
import strat.domo.domodule.bootloader.api.firmware.selector.RuledFirmwareSelector;
import strat.domo.domodule.bootloader.api.firmware.selector.rule.RulesConfigurationManager;
import strat.domo.domodule.bootloader.api.firmware.selector.rule.SelectionRule;
import strat.domo.domodule.bootloader.server.rest.dto.rule.ListRulesResultDto;
import strat.domo.domodule.bootloader.server.rest.factory.RuleDtoFactory;

/**
 * Keeps the selector's rules in a JSON file that holds the REST rule list, converted through the
 * {@link RuleDtoFactory}.
 */
public class JsonFileRulesConfigurationManager implements RulesConfigurationManager {

	private File rulesFile;

	private RuledFirmwareSelector firmwareSelector;

	private RuleDtoFactory ruleDtoFactory;

	/**
	 * One mapper serves both loading and saving.
	 */
	private ObjectMapper jsonMapper = new ObjectMapper();

	public JsonFileRulesConfigurationManager(File rulesFile, RuledFirmwareSelector firmwareSelector,
			RuleDtoFactory ruleDtoFactory) {
		this.rulesFile = rulesFile;
		this.firmwareSelector = firmwareSelector;
		this.ruleDtoFactory = ruleDtoFactory;
	}

	/**
	 * Appends the file's rules to the selector, in their order. A missing file holds no rule.
	 */
	public void loadRules() throws ConfigurationException {
		// A missing file leaves the selector untouched. A file that exists but is empty or invalid
		// fails.
		if (rulesFile.exists()) {
			try {
				ListRulesResultDto rulesDto = jsonMapper.readValue(rulesFile, ListRulesResultDto.class);
				// Rules are appended in file order, so the selector's order matches the order in
				// which they were saved.
				for (SelectionRule rule : ruleDtoFactory.convertDtosToSelectionRules(rulesDto.getRules())) {
					firmwareSelector.appendRule(rule);
				}
			} catch (IOException | DecoderException | RuleAlreadyExistsException e) {
				// A failure partway through leaves the rules already appended in the selector.
				throw new ConfigurationException("Failed to load the rules file " + rulesFile, e);
			}
		}
	}

	@Override
	public synchronized void saveRules() throws ConfigurationException {
		ListRulesResultDto rulesDto = new ListRulesResultDto();
		rulesDto.setRules(ruleDtoFactory.convertRulesToDtos(firmwareSelector.getRules()));
		try {
			// writeValue replaces the whole file; the pretty printer indents it.
			jsonMapper.writerWithDefaultPrettyPrinter().writeValue(rulesFile, rulesDto);
		} catch (IOException e) {
			throw new ConfigurationException("Failed to save the rules file " + rulesFile, e);
		}
	}

}
