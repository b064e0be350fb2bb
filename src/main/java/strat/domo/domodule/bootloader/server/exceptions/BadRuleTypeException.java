/*
 * A checked exception with the four usual constructors, each passing its message, its cause or
 * both straight to Exception.
 */
package strat.domo.domodule.bootloader.server.exceptions;

public class BadRuleTypeException extends Exception {

	public BadRuleTypeException() {}

	public BadRuleTypeException(String message, Throwable cause) {
		super(message, cause);
	}

	public BadRuleTypeException(String message) {
		super(message);
	}

	public BadRuleTypeException(Throwable cause) {
		super(cause);
	}

}
