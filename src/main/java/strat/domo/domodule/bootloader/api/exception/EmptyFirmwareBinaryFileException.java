package strat.domo.domodule.bootloader.api.exception;

/**
 * Thrown when a firmware binary file holds no byte.
 */
public class EmptyFirmwareBinaryFileException extends Exception {

	public EmptyFirmwareBinaryFileException(String message) {
		super(message);
	}

}
