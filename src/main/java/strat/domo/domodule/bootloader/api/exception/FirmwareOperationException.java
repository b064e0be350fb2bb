package strat.domo.domodule.bootloader.api.exception;

/**
 * Thrown when the registry fails to store or read a firmware.
 */
public class FirmwareOperationException extends Exception {

	public FirmwareOperationException(String message, Throwable cause) {
		super(message, cause);
	}

}
