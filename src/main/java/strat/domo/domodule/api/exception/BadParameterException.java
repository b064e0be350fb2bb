package strat.domo.domodule.api.exception;

/**
 * Thrown when a mandatory parameter of a request is missing or wrong.
 */
public class BadParameterException extends Exception {

	public BadParameterException(String message) {
		super(message);
	}

}
