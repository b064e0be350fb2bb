package strat.domo.domodule.bootloader.api.exception;

/**
 * Thrown when a firmware with the same id and version is already registered.
 */
public class FirmwareAlreadyExistsException extends Exception {

	public FirmwareAlreadyExistsException(String message) {
		super(message);
	}

}
