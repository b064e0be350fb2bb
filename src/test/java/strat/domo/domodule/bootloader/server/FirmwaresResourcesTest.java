/*
 * Drives the firmware REST endpoints end to end against a freshly started server. It covers
 * listing files placed in the folder, creating, updating and deleting firmware, the event stream,
 * and error answers. Persistence is checked by restarting the server and listing again, and stored
 * zips are checked directly in the firmwares folder.
 */
package strat.domo.domodule.bootloader.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.sse.EventInput;
import org.junit.Test;

public class FirmwaresResourcesTest extends AbstractServerTest {

	/**
	 * Not empty, because an empty binary is rejected with EmptyFirmwareBinaryFileException.
	 */
	private static final byte[] BINARY = { 1, 2, 3 };

	/**
	 * Id 0a0b with version 1, which is stored as "0a0b-1.zip".
	 */
	private static final String ALPHA = "{'firmwareIdHex':'0a0b','firmwareName':'alpha','firmwareVersion':1,'firmwareCompatibleModels':['m1']}";

	@Test
	public void listsTheFolderFirmwares() throws Exception {
		// Written before the restart so that the newly started server finds it in its folder.
		Files.write(new File(firmwaresFolder, "dev.json").toPath(),
				json("{'firmwareIdHex':'abcd','firmwareName':'dev','firmwareVersion':5,'firmwareFilePath':'dev.hex'}").getBytes(StandardCharsets.UTF_8));
		restartServer();

		JsonNode firmware = get("firmwares/list").path("firmwares").get(0);
		assertEquals("abcd", firmware.path("firmwareIdHex").asText());
		assertEquals(5, firmware.path("firmwareVersion").asInt());
		// The relative path "dev.hex" comes back as a file URI resolved against the firmwares
		// folder.
		assertEquals(new File(firmwaresFolder, "dev.hex").toPath().toUri().toString(), firmware.path("firmwareFilePath").asText());
	}

	@Test
	public void createsAFirmwareThatIsListedAgainAfterARestart() throws Exception {
		Response response = postMultipart("firmwares/create", ALPHA, BINARY);
		assertEquals(200, response.getStatus());
		assertEquals("alpha", response.readEntity(JsonNode.class).path("firmware").path("firmwareName").asText());
		assertTrue(new File(firmwaresFolder, "0a0b-1.zip").isFile());

		restartServer();
		JsonNode firmware = get("firmwares/list").path("firmwares").get(0);
		assertEquals("0a0b", firmware.path("firmwareIdHex").asText());
		assertEquals("m1", firmware.path("firmwareCompatibleModels").get(0).asText());
	}

	@Test
	public void createGivesABlankIdA16HexDigitId() {
		// With no firmwareIdHex given, the server picks an id of 16 lowercase hex digits.
		Response response = postMultipart("firmwares/create", "{'firmwareName':'beta','firmwareVersion':2}", BINARY);
		assertTrue(response.readEntity(JsonNode.class).path("firmware").path("firmwareIdHex").asText().matches("[0-9a-f]{16}"));
	}

	@Test
	public void updatesAFirmwareAndSavesItsZipAgain() throws Exception {
		postMultipart("firmwares/create", ALPHA, BINARY);

		// The first update sends no file and changes only metadata. The second sends a binary and
		// omits firmwareName, yet the name is still "alpha2" after the restart, so omitted fields
		// keep their stored values.
		assertEquals(200, postMultipart("firmwares/update", "{'firmwareIdHex':'0a0b','firmwareVersion':1,'firmwareName':'alpha2'}", null).getStatus());
		assertEquals(200, postMultipart("firmwares/update", "{'firmwareIdHex':'0a0b','firmwareVersion':1,'firmwareDescription':'new'}", BINARY).getStatus());

		restartServer();
		JsonNode firmware = get("firmwares/list").path("firmwares").get(0);
		assertEquals("alpha2", firmware.path("firmwareName").asText());
		assertEquals("new", firmware.path("firmwareDescription").asText());
	}

	@Test
	public void deletesOneVersionOrAllVersionsOfAnId() {
		postMultipart("firmwares/create", ALPHA, BINARY);
		postMultipart("firmwares/create", "{'firmwareIdHex':'0a0b','firmwareVersion':2}", BINARY);

		// The version query removes only that version and its zip, leaving version 2 listed.
		assertEquals(200, delete("firmwares/0a0b?version=1").getStatus());
		assertFalse(new File(firmwaresFolder, "0a0b-1.zip").exists());
		assertEquals(1, get("firmwares/list").path("firmwares").size());

		// Without a version, every remaining version of the id is deleted and listed in
		// deletedFirmwares, and the folder ends up empty.
		Response response = delete("firmwares/0a0b");
		assertEquals(2, response.readEntity(JsonNode.class).path("deletedFirmwares").get(0).path("firmwareVersion").asInt());
		assertEquals(0, firmwaresFolder.list().length);
	}

	@Test(timeout = 20000)
	public void sendsAnEventForEachChange() {
		// Subscribed before any change so that no event is missed; the test timeout bounds the
		// blocking reads.
		EventInput events = subscribe("firmwares/events");
		postMultipart("firmwares/create", ALPHA, BINARY);
		postMultipart("firmwares/update", "{'firmwareIdHex':'0a0b','firmwareVersion':1,'firmwareName':'alpha2'}", null);
		delete("firmwares/0a0b");

		// Events arrive in request order, each as the event name followed by its JSON data.
		assertTrue(nextEvent(events).startsWith("firmwareAdded {\"firmware\":{\"firmwareIdHex\":\"0a0b\""));
		assertTrue(nextEvent(events).startsWith("firmwareUpdated {\"firmware\":{\"firmwareIdHex\":\"0a0b\",\"firmwareName\":\"alpha2\""));
		assertTrue(nextEvent(events).startsWith("firmwareRemoved "));
		events.close();
	}

	@Test
	public void answersErrors() {
		postMultipart("firmwares/create", ALPHA, BINARY);

		// Sending the same id and version again fails, and the error type is the exception's fully
		// qualified class name.
		Response response = postMultipart("firmwares/create", ALPHA, BINARY);
		assertEquals(400, response.getStatus());
		assertEquals("strat.domo.domodule.bootloader.api.exception.FirmwareAlreadyExistsException", errorType(response));
		// "0g" is not hex.
		response = postMultipart("firmwares/create", "{'firmwareIdHex':'0g','firmwareVersion':1}", BINARY);
		assertEquals("strat.domo.domodule.bootloader.api.exception.BadFirmwareMetaDataException", errorType(response));
		response = postMultipart("firmwares/create", "{'firmwareIdHex':'0c','firmwareVersion':1}", new byte[0]);
		assertEquals("strat.domo.domodule.bootloader.api.exception.EmptyFirmwareBinaryFileException", errorType(response));

		// An update without a version is a bad parameter and answered with 400, while an unknown
		// version gets 404.
		response = postMultipart("firmwares/update", "{'firmwareIdHex':'0a0b'}", null);
		assertEquals(400, response.getStatus());
		assertEquals("strat.domo.domodule.api.exception.BadParameterException", errorType(response));
		assertEquals(404, postMultipart("firmwares/update", "{'firmwareIdHex':'0a0b','firmwareVersion':9}", null).getStatus());

		// Delete answers 404 for an unknown version or an unknown id, and 400 for an id that is
		// not hex.
		assertEquals(404, delete("firmwares/0a0b?version=9").getStatus());
		assertEquals(404, delete("firmwares/0c").getStatus());
		assertEquals(400, delete("firmwares/0g").getStatus());
	}

}
