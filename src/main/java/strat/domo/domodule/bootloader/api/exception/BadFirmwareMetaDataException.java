package strat.domo.domodule.bootloader.api.exception;

/**
 * Thrown when a firmware metadata field, such as its hex id, is malformed.
 */
public class BadFirmwareMetaDataException extends Exception {

	public BadFirmwareMetaDataException(String message, Throwable cause) {
		super(message, cause);
	}

}
