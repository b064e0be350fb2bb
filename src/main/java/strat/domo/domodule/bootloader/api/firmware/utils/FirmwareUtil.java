package strat.domo.domodule.bootloader.api.firmware.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import strat.domo.domodule.bootloader.api.exception.BadFirmwareMetaDataException;
import strat.domo.domodule.bootloader.api.exception.EmptyFirmwareBinaryFileException;

public class FirmwareUtil {

	/**
	 * Returns a stream giving the same bytes as the given one, or null for a null stream.
	 * 
	 * @throws EmptyFirmwareBinaryFileException when the stream holds no byte
	 */
	public static InputStream getBinaryStream(InputStream inputStream) throws EmptyFirmwareBinaryFileException, IOException {
		if (inputStream == null) {
			return null;
		}
		PushbackInputStream binaryStream = new PushbackInputStream(inputStream);
		int firstByte = binaryStream.read();
		if (firstByte < 0) {
			throw new EmptyFirmwareBinaryFileException("The firmware binary file is empty.");
		}
		binaryStream.unread(firstByte);
		return binaryStream;
	}

	/**
	 * Decodes a hexadecimal firmware id, e.g. "0aff" gives {0x0A, 0xFF}.
	 * 
	 * @throws BadFirmwareMetaDataException when the string is not hexadecimal
	 */
	public static byte[] parseFirmwareId(String firmwareIdHex) throws BadFirmwareMetaDataException {
		try {
			return Hex.decodeHex(firmwareIdHex.toCharArray());
		} catch (DecoderException e) {
			throw new BadFirmwareMetaDataException("Failed to decode the firmwareId " + firmwareIdHex + ". Bad hexa-decimal format.", e);
		}
	}

}
