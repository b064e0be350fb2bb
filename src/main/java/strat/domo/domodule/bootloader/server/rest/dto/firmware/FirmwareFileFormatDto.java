/*
 * Maps each firmware file format to a fixed numeric id and looks formats up by that id.
 */
package strat.domo.domodule.bootloader.server.rest.dto.firmware;

public enum FirmwareFileFormatDto {
	BINARY(1), IHEX(2), HEX(4);

	private int id;

	private FirmwareFileFormatDto( int id )
	{
		this.id = id;
	}

	public int getFileFormatId()
	{
		return id;
	}

	/**
	 * Linear scan over values(); for example, id 2 returns IHEX, while an unlisted id such as 3
	 * returns null.
	 */
	public static FirmwareFileFormatDto getFormatFromId( int id )
	{
		FirmwareFileFormatDto result = null;
		for ( FirmwareFileFormatDto format : FirmwareFileFormatDto.values() ) {
			if ( format.getFileFormatId() == id ) {
				result = format;
				break;
			}
		}
		return result;
	}
}
