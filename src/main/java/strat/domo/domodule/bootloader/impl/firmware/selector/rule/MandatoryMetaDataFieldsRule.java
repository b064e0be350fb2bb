package strat.domo.domodule.bootloader.impl.firmware.selector.rule;

import strat.domo.domodule.bootloader.api.firmware.selector.rule.SelectionRule;

/**
 * Rule about the firmwares that lack a mandatory metadata field.
 */
public class MandatoryMetaDataFieldsRule extends SelectionRule {
}
