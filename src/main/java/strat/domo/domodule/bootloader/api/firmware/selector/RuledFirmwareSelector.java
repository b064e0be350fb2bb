package strat.domo.domodule.bootloader.api.firmware.selector;

import java.util.ArrayList;
import java.util.List;

import strat.domo.domodule.bootloader.api.exception.RuleAlreadyExistsException;
import strat.domo.domodule.bootloader.api.firmware.selector.rule.SelectionRule;

/**
 * The ordered rules that choose the firmware of a domodule. No two rules have the same id.
 */
public class RuledFirmwareSelector {

	private List<SelectionRule> rules = new ArrayList<>();

	/**
	 * @return a copy of the rules, in their order
	 */
	public synchronized List<SelectionRule> getRules() {
		return new ArrayList<>(rules);
	}

	/**
	 * @throws RuleAlreadyExistsException when a rule of the list has the same id
	 */
	public synchronized void appendRule(SelectionRule rule) throws RuleAlreadyExistsException {
		if (indexOf(rule.getId()) >= 0) {
			throw new RuleAlreadyExistsException("The rule with id " + rule.getId() + " already exists.");
		}
		rules.add(rule);
	}

	/**
	 * @return the position of the rule, -1 when it is not in the list
	 */
	public synchronized int indexOf(SelectionRule rule) {
		return rules.indexOf(rule);
	}

	/**
	 * @return the position of the rule with this id, -1 when there is none
	 */
	public synchronized int indexOf(int ruleId) {
		for (int index = 0; index < rules.size(); index++) {
			if (rules.get(index).getId() == ruleId) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * @return the rule with this id, null when there is none
	 */
	public synchronized SelectionRule getRuleById(int ruleId) {
		int index = indexOf(ruleId);
		return index < 0 ? null : rules.get(index);
	}

	public synchronized SelectionRule removeRule(int index) {
		return rules.remove(index);
	}

	/**
	 * Moves the rule to the given position, which must be a position of the list.
	 */
	public synchronized void moveRule(SelectionRule rule, int position) {
		if (position < 0 || position >= rules.size()) {
			throw new IndexOutOfBoundsException("There is no rule position " + position);
		}
		rules.remove(rule);
		rules.add(position, rule);
	}

}
