package strat.domo.domodule.bootloader.api.exception;

/**
 * Thrown when a rule with the same id is already in the selector.
 */
public class RuleAlreadyExistsException extends Exception {

	public RuleAlreadyExistsException(String message) {
		super(message);
	}

}
