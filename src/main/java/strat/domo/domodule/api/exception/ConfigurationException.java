package strat.domo.domodule.api.exception;

/**
 * Thrown when a configuration cannot be loaded or saved.
 */
public class ConfigurationException extends Exception {

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

}
