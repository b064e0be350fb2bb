package strat.domo.domodule.bootloader.impl.firmware.selector.rule;

import strat.domo.domodule.bootloader.api.firmware.selector.rule.SelectionRule;

/**
 * Rule about the firmwares whose id is not valid.
 */
public class InvalidFirmwareIdRule extends SelectionRule {
}
