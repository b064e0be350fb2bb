/*
 * Exposes the firmware registry over REST, so clients can list, upload, update and delete
 * firmwares and subscribe to a server-sent event stream. Uploads arrive as multipart forms: a
 * private mapper parses the JSON metadata part leniently, and the binary part is buffered in
 * memory on an in-memory zip firmware. The constructor registers the resource as a registry
 * listener, so each add, remove or update reported to listeners is converted to a DTO and
 * broadcast to every subscribed stream. Failures are answered with a status code and an error
 * entry in the result DTO rather than thrown.
 */
package strat.domo.domodule.bootloader.server.rest;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import jersey.repackaged.com.google.common.collect.Lists;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.glassfish.jersey.media.sse.EventOutput;
import org.glassfish.jersey.media.sse.SseBroadcaster;
import org.glassfish.jersey.media.sse.SseFeature;

import strat.domo.domodule.api.exception.BadParameterException;
import strat.domo.domodule.bootloader.api.exception.BadFirmwareMetaDataException;
import strat.domo.domodule.bootloader.api.exception.EmptyFirmwareBinaryFileException;
import strat.domo.domodule.bootloader.api.exception.FirmwareAlreadyExistsException;
import strat.domo.domodule.bootloader.api.exception.FirmwareOperationException;
import strat.domo.domodule.bootloader.api.firmware.Firmware;
import strat.domo.domodule.bootloader.api.firmware.registry.FirmwareRegistry;
import strat.domo.domodule.bootloader.api.firmware.registry.FirmwareRegistryListener;
import strat.domo.domodule.bootloader.api.firmware.utils.FirmwareUtil;
import strat.domo.domodule.bootloader.impl.firmware.zip.ZipFileMemoryFirmware;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.CreateFirmwareResultDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.DeleteFirmwaresResultDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.FirmwareAddedEventDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.FirmwareDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.FirmwareRemovedEventDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.FirmwareUpdatedEventDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.ListFirmwaresResultDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.UpdateFirmwareResultDto;
import strat.domo.domodule.bootloader.server.rest.dto.firmware.ZipFileFirmwareDto;
import strat.domo.domodule.bootloader.server.rest.factory.FirmwareDtoFactory;

/**
 * A single instance makes all requests share one broadcaster and one listener registration; an
 * instance per request would register a new listener each time.
 */
@Singleton
@Path("firmwares")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class FirmwaresResources extends AbstractResource implements FirmwareRegistryListener {

	/**
	 * Holds every event stream opened by subscribeEvents; the listener callbacks broadcast through
	 * it.
	 */
	private SseBroadcaster eventsBroadcaster;

	private FirmwareRegistry firmwareRegistry;

	private FirmwareDtoFactory firmwareDtoFactory;

	private ObjectMapper jsonMapper;

	@Inject
	public FirmwaresResources(FirmwareRegistry firmwareRegistry,
			FirmwareDtoFactory firmwareDtoFactory) {
		super();

		this.eventsBroadcaster = new SseBroadcaster();

		this.firmwareDtoFactory = firmwareDtoFactory;
		this.firmwareRegistry = firmwareRegistry;

		// The metadata part is received as a plain String, so it is parsed here rather than by the
		// Jackson feature; unknown properties are ignored so that clients may send extra fields.
		jsonMapper = new ObjectMapper();
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// Registration comes last, after the broadcaster and factory are set, because the
		// callbacks use both.
		firmwareRegistry.addListener(this);	
	}


	@GET
	@Path("list")
	public Response listFirmwares() {
		ListFirmwaresResultDto result = new ListFirmwaresResultDto();

		result.setFirmwares(firmwareDtoFactory.convertFirmwaresToDtos(
				firmwareRegistry.getAll()));

		return Response.ok(result).build();
	}


	/**
	 * Returns 200 with the created firmware, 400 for unparsable metadata, bad metadata, an
	 * unreadable or empty file, or a duplicate, and 500 for other firmware operation failures.
	 */
	@POST
	@Path("create")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response createFirmware(@FormDataParam("firmwareDto") String firmwareDtoJson, 
			@FormDataParam("file") InputStream uploadFileInputStream,
			@FormDataParam("file") FormDataContentDisposition contentDisposition) {

		Response.ResponseBuilder responseBuilder = null;
		CreateFirmwareResultDto result = new CreateFirmwareResultDto();

		try {
			// A malformed JSON part throws an IOException here, which ends in a 400.
			ZipFileFirmwareDto firmwareDto = jsonMapper.readValue(firmwareDtoJson, ZipFileFirmwareDto.class);

			// The stream returned here, not the raw upload, is what gets stored, and the private
			// createFirmware closes it.
			InputStream fileInputStream = FirmwareUtil.getBinaryStream(uploadFileInputStream);

			ZipFileMemoryFirmware firmware = createFirmware(firmwareDto, fileInputStream);

			result.setFirmware(firmwareDtoFactory.convertFirmwareToDto(firmware));

			responseBuilder = Response.ok();
		} catch (BadFirmwareMetaDataException | IOException | EmptyFirmwareBinaryFileException | FirmwareAlreadyExistsException e) {
			responseBuilder = Response.status(Status.BAD_REQUEST);
			result.setError(getErrorDtoFromException(e));
		} catch (FirmwareOperationException e) {
			responseBuilder = Response.status(Status.INTERNAL_SERVER_ERROR);
			result.setError(getErrorDtoFromException(e));
		}

		// The builder is set on every path that reaches this line, because exceptions not caught
		// above leave the method.
		return responseBuilder.entity(result).build();
	}


	/**
	 * Only id and version select the firmware. The name, description, models and file are applied
	 * only when they are given, and a missing firmware gives 404 with no error entry.
	 */
	@POST
	@Path("update")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response updateFirmware(@FormDataParam("firmwareDto") String firmwareDtoJson, 
			@FormDataParam("file") InputStream uploadFileInputStream,
			@FormDataParam("file") FormDataContentDisposition contentDisposition) {

		Response.ResponseBuilder responseBuilder = null;
		UpdateFirmwareResultDto result = new UpdateFirmwareResultDto();

		try {
			FirmwareDto firmwareDto = jsonMapper.readValue(firmwareDtoJson, FirmwareDto.class);
			// Both fields are needed for the lookup; without them the upload is never read and a
			// 400 is returned.
			if (StringUtils.isBlank(firmwareDto.getFirmwareIdHex()) || firmwareDto.getFirmwareVersion() == null) {
				responseBuilder = Response.status(Status.BAD_REQUEST);
				result.setError(getErrorDtoFromException(new BadParameterException("FirmwareID and firmwareVersion are mandatory.")));
			} else {
				InputStream fileInputStream = FirmwareUtil.getBinaryStream(uploadFileInputStream);

				Firmware firmware = updateFirmwareFromDto(firmwareDto, fileInputStream);

				if (firmware != null) {
					responseBuilder = Response.ok();
					result.setFirmware(firmwareDtoFactory.convertFirmwareToDto(firmware));		
				} else {
					responseBuilder = Response.status(Status.NOT_FOUND);
				}
			}
		} catch (BadFirmwareMetaDataException | IOException | EmptyFirmwareBinaryFileException e) {
			responseBuilder = Response.status(Status.BAD_REQUEST);
			result.setError(getErrorDtoFromException(e));
		} finally {
			// Closes the raw upload on every path, including the validation failure where it was
			// never read.
			IOUtils.closeQuietly(uploadFileInputStream);
		}

		return responseBuilder.entity(result).build();
	}


	/**
	 * Without a version, every firmware with the id is removed; with one, at most one is. Example:
	 * DELETE firmwares/ab12?version=3 removes only version 3 of ab12, or returns 404 if it does
	 * not exist.
	 */
	@DELETE
	@Path("{firmwareId}")
	public Response deleteFirmware(@PathParam("firmwareId") String firmwareId, @QueryParam("version") Integer version) {
		Response.ResponseBuilder responseBuilder = null;
		DeleteFirmwaresResultDto result = new DeleteFirmwaresResultDto();

		try {									
			Collection<Firmware> firmwaresToDelete = null;

			if (version == null) {
				firmwaresToDelete = firmwareRegistry.getFirmwaresWithId(firmwareId);
			} else {
				Firmware firmware = firmwareRegistry.getFirmwareWithIdAndVersion(firmwareId, version);
				// Puts the single lookup result into a list so that the empty check and the loop
				// below serve both cases.
				firmwaresToDelete = firmware == null ? Lists.<Firmware>newArrayList() : Lists.newArrayList(firmware);
			}

			if (CollectionUtils.isEmpty(firmwaresToDelete)) {
				responseBuilder = Response.status(Status.NOT_FOUND);
			} else {
				// Removals run one by one, so if one throws, the earlier ones stay removed and a
				// 500 is returned.
				for (Firmware firmware : firmwaresToDelete) {
					firmwareRegistry.removeFirmware(firmware);
				}

				responseBuilder = Response.ok();
				// The removed firmwares are converted after removal and echoed back in the
				// response.
				result.setDeletedFirmwares(firmwareDtoFactory.convertFirmwaresToDtos(firmwaresToDelete));
			}
		} catch (BadFirmwareMetaDataException e) {
			responseBuilder = Response.status(Status.BAD_REQUEST);
			result.setError(getErrorDtoFromException(e));
		} catch (Exception e) {
			responseBuilder = Response.status(Status.INTERNAL_SERVER_ERROR);
			result.setError(getErrorDtoFromException(e));
		}

		return responseBuilder.entity(result).build();
	}


	/**
	 * Creates a Server-Sent Event endpoint and
	 * subscribes to all events concerning firmwares.
	 * 
	 * @return Event output to send to client.
	 */
	@GET
	@Path("events")
	@Produces(SseFeature.SERVER_SENT_EVENTS)
	public EventOutput subscribeEvents() {
		// Added to the shared broadcaster, so every later firmware event reaches this client;
		// nothing is sent until an event occurs.
		final EventOutput eventOutput = new EventOutput();
		eventsBroadcaster.add(eventOutput);
		return eventOutput;
	}


	/**
	 * Builds a firmware from the metadata and the uploaded bytes, rejects it if the registry
	 * already holds an equal one, and otherwise adds it.
	 */
	private ZipFileMemoryFirmware createFirmware(ZipFileFirmwareDto firmwareDto, 
			InputStream uploadFileInputStream) throws BadFirmwareMetaDataException, IOException, EmptyFirmwareBinaryFileException, FirmwareAlreadyExistsException, FirmwareOperationException {
		ZipFileMemoryFirmware firmware = null;

		try {
			firmware = new ZipFileMemoryFirmware();

			String firmwareIdHex = firmwareDto.getFirmwareIdHex();
			// A blank id gets a random 8-byte id, which is hex-encoded into 16 characters.
			if (StringUtils.isBlank(firmwareIdHex)) {
				byte[] data = RandomUtils.nextBytes(8);
				firmwareIdHex = Hex.encodeHexString(data);
			}

			firmware.setFirmwareIdHex(firmwareIdHex);
			firmware.setFirmwareName(firmwareDto.getFirmwareName());
			firmware.setFirmwareVersion(firmwareDto.getFirmwareVersion());
			firmware.setFirmwareDescription(firmwareDto.getFirmwareDescription());
			firmware.setCompatibleDomoduleModels(firmwareDto.getFirmwareCompatibleModels());

			ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
			// The whole upload is buffered in memory before it is attached.
			IOUtils.copy(uploadFileInputStream, fileOutputStream);

			firmware.setFirmwareBinaryFileBuffer(fileOutputStream.toByteArray());

			// The duplicate check uses contains, so it depends on how firmwares define equality;
			// the message names the id and version.
			if (firmwareRegistry.getAll().contains(firmware)) {
				throw new FirmwareAlreadyExistsException("The firmware with id " + firmwareIdHex + " and version " + firmwareDto.getFirmwareVersion() + " already exists.");
			}

			firmwareRegistry.addFirmware(firmware);
		} finally {
			// The stream is closed even when the duplicate check or the registry call throws.
			IOUtils.closeQuietly(uploadFileInputStream);
		}

		return firmware;
	}


	/**
	 * Returns null when no firmware has that id and version, which the caller turns into a 404.
	 */
	private Firmware updateFirmwareFromDto(FirmwareDto firmwareDto, InputStream uploadFileInputStream) throws BadFirmwareMetaDataException, IOException, EmptyFirmwareBinaryFileException {
		Firmware firmware = firmwareRegistry.getFirmwareWithIdAndVersion(firmwareDto.getFirmwareIdHex(), firmwareDto.getFirmwareVersion());

		if (firmware != null) {
			// Blank names are ignored, but an empty description or model list still overwrites the
			// old value, because those two are only checked for null.
			if (StringUtils.isNotBlank(firmwareDto.getFirmwareName())) {
				firmware.setFirmwareName(firmwareDto.getFirmwareName());	
			}

			if (firmwareDto.getFirmwareCompatibleModels() != null) {
				firmware.setCompatibleDomoduleModels(firmwareDto.getFirmwareCompatibleModels());
			}

			if (firmwareDto.getFirmwareDescription() != null) {
				firmware.setFirmwareDescription(firmwareDto.getFirmwareDescription());	
			}

			if (firmware instanceof ZipFileMemoryFirmware) {
				ZipFileMemoryFirmware zipFirmware = (ZipFileMemoryFirmware) firmware;
				// The binary is replaced only when a stream was given; otherwise the existing
				// bytes stay.
				if (uploadFileInputStream != null) {
					ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
					IOUtils.copy(uploadFileInputStream, fileOutputStream);
	
					zipFirmware.setFirmwareBinaryFileBuffer(fileOutputStream.toByteArray());
				}
				// If the firmware is backed by a zip file, the changes are written back to it
				// before the registry is told; other firmware types get metadata changes only.
				if (zipFirmware.getFirmwareZipFile() != null) {
					zipFirmware.saveToFile(zipFirmware.getFirmwareZipFile());	
				}
			}

			firmwareRegistry.updateFirmware(firmware);
		}

		return firmware;
	}


	/**
	 * Each callback converts the firmware and broadcasts it under its own event name, so clients
	 * can tell additions, removals and updates apart.
	 */
	@Override
	public void onAdded(Firmware firmware) {
		FirmwareAddedEventDto dto = new FirmwareAddedEventDto();
		dto.setFirmware(firmwareDtoFactory.convertFirmwareToDto(firmware));
		sendEvent(eventsBroadcaster, "firmwareAdded", dto);
	}

	@Override
	public void onRemoved(Firmware firmware) {
		FirmwareRemovedEventDto dto = new FirmwareRemovedEventDto();
		dto.setFirmware(firmwareDtoFactory.convertFirmwareToDto(firmware));
		sendEvent(eventsBroadcaster, "firmwareRemoved", dto);
	}

	@Override
	public void onUpdated(Firmware firmware) {
		FirmwareUpdatedEventDto dto = new FirmwareUpdatedEventDto();
		dto.setFirmware(firmwareDtoFactory.convertFirmwareToDto(firmware));
		sendEvent(eventsBroadcaster, "firmwareUpdated", dto);
	}

}
