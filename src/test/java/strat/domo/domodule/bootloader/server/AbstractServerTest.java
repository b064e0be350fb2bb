/*
 * Before each test, a server boots on a fresh temporary folder, and after each test the client is
 * closed and the server stopped. The helpers wrap a JAX-RS client bound to the server's base URI:
 * they turn single-quoted JSON into requests and read JSON or server-sent events back.
 * restartServer rebuilds the same firmware folder and rules file paths, so the new server reads
 * again the data the stopped one wrote.
 */
package strat.domo.domodule.bootloader.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.media.sse.EventInput;
import org.glassfish.jersey.media.sse.InboundEvent;
import org.glassfish.jersey.media.sse.SseFeature;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the server as its main does, on a temporary folder and a free loopback port.
 */
public abstract class AbstractServerTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	protected File firmwaresFolder;

	private HttpServer server;

	private Client client;

	private URI uri;

	@Before
	public void startServer() throws Exception {
		firmwaresFolder = new File(temporaryFolder.getRoot(), "firmwares");
		int port;
		// Port 0 lets the operating system pick a free port, and the socket is closed before the
		// server binds to it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		uri = URI.create("http://localhost:" + port + "/");
		server = BootloaderServer.start(uri, firmwaresFolder, new File(temporaryFolder.getRoot(), "rules.json"));
		// Jackson reads JsonNode bodies, MultiPart serves postMultipart and Sse serves subscribe.
		client = ClientBuilder.newBuilder().register(JacksonFeature.class).register(MultiPartFeature.class)
				.register(SseFeature.class).build();
	}

	@After
	public void stopServer() {
		client.close();
		server.shutdownNow();
	}

	/**
	 * The port changes on restart, but uri is reset too, so later target calls reach the new
	 * server.
	 */
	protected void restartServer() throws Exception {
		stopServer();
		startServer();
	}

	/**
	 * @param path relative to the base URI, with its query if any
	 */
	protected WebTarget target(String path) {
		return client.target(uri.resolve(path));
	}

	/**
	 * JSON written with single quotes, for readability.
	 */
	protected static String json(String singleQuoted) {
		// Every apostrophe becomes a double quote, so "{'a':1}" turns into {"a":1} and JSON values
		// cannot contain apostrophes.
		return singleQuoted.replace('\'', '"');
	}

	protected JsonNode get(String path) {
		return target(path).request().get(JsonNode.class);
	}

	protected Response postJson(String path, String singleQuotedJson) {
		return target(path).request().post(Entity.json(json(singleQuotedJson)));
	}

	protected Response postMultipart(String path, String singleQuotedJson, byte[] file) {
		// Metadata travels in the "firmwareDto" part. A null file leaves out the binary part,
		// which metadata-only updates rely on.
		FormDataMultiPart multiPart = new FormDataMultiPart().field("firmwareDto", json(singleQuotedJson));
		if (file != null) {
			multiPart.field("file", file, MediaType.APPLICATION_OCTET_STREAM_TYPE);
		}
		return target(path).request().post(Entity.entity(multiPart, multiPart.getMediaType()));
	}

	protected Response delete(String path) {
		return target(path).request().delete();
	}

	protected EventInput subscribe(String path) {
		return target(path).request(SseFeature.SERVER_SENT_EVENTS_TYPE).get(EventInput.class);
	}

	/**
	 * @return the next event's name and its data
	 */
	protected static String nextEvent(EventInput events) {
		// Blocks until an event arrives, which is why the event tests carry a timeout.
		InboundEvent event = events.read();
		return event.getName() + " " + event.readData();
	}

	protected static String errorType(Response response) {
		// path returns a missing node instead of null, so a body without an error gives an empty
		// string rather than an exception.
		return response.readEntity(JsonNode.class).path("error").path("type").asText();
	}

}
