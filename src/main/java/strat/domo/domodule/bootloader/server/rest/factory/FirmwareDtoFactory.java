/*
 * Turns firmware objects into the DTOs sent to REST clients. The list method calls the single
 * conversion once per element, in the input's iteration order. The single conversion picks the DTO
 * class from the firmware's runtime type, then fills the fields shared through the Firmware
 * interface, so every DTO gets id, name, version, description and compatible models.
 */
package strat.domo.domodule.bootloader.server.rest.factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

import strat.domo.domodule.bootloader.api.firmware.Firmware;
import strat.domo.domodule.bootloader.impl.firmware.json.JsonFirmware;
import strat.domo.domodule.bootloader.impl.firmware.zip.ZipFileMemoryFirmware;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.FirmwareDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.JsonFirmwareDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.ZipFileFirmwareDto;

/**
 * Factory translating {@linkplain Firmware} objects to {@linkplain FirmwareDto} objects.
 *
 */
public class FirmwareDtoFactory {

    /**
     *
     * @param firmwares collection of firmwares to convert
     * @return json objects meant to be sent to the client
     */
    public List<FirmwareDto> convertFirmwaresToDtos(Collection<Firmware> firmwares) {
        List<FirmwareDto> dtos = new ArrayList<>();
        for(Firmware firmware : firmwares) {
            dtos.add(convertFirmwareToDto(firmware));
        }
        return dtos;
    }

    /**
     *
     * @param firmware the firmware to convert
     * @return an object addressed to the client describing the firmware
     */
    public FirmwareDto convertFirmwareToDto(Firmware firmware) {
        FirmwareDto dto = new FirmwareDto();

        // A zip firmware gets a ZipFileFirmwareDto whose path is the zip file's absolute path, or
        // null when no file is set.
        if(firmware instanceof ZipFileMemoryFirmware) {
            ZipFileMemoryFirmware zipFirmware = (ZipFileMemoryFirmware) firmware;
            ZipFileFirmwareDto zipFirmwareDto = new ZipFileFirmwareDto();
            zipFirmwareDto.setFirmwareFilePath(zipFirmware.getFirmwareZipFile() != null?zipFirmware.getFirmwareZipFile().getAbsolutePath():null);
            dto = zipFirmwareDto;
        }

        // This is not an else branch, so a firmware that is also a JsonFirmware becomes a
        // JsonFirmwareDto built from the DTO chosen so far.
        if(firmware instanceof JsonFirmware) {
            JsonFirmwareDto jsonFirmwareDto = new JsonFirmwareDto(dto);
            jsonFirmwareDto.setFirmwareFilePath(((JsonFirmware) firmware).getFirmwareFileUri().toString());
            dto = jsonFirmwareDto;
        }

        // The common fields are set last so they land on whichever subtype was chosen. Each id
        // byte becomes two lowercase hex digits, so {0x0A, 0xFF} gives "0aff".
        dto.setFirmwareIdHex(Hex.encodeHexString(firmware.getFirmwareId()));
        dto.setFirmwareName(firmware.getFirmwareName());
        dto.setFirmwareVersion(firmware.getFirmwareVersion());
        dto.setFirmwareDescription(firmware.getFirmwareDescription());
        dto.setFirmwareCompatibleModels(firmware.getCompatibleDomoduleModels());

        return dto;
    }
}
