/*
 * Wires up and starts the bootloader HTTP server. main reads the settings, and start builds the
 * firmware registry and the rule selector, loading both from disk before anything is served. It
 * then hands these same instances to Jersey through an HK2 service locator, so everything injected
 * from it shares them. main afterwards blocks its thread so the process keeps running.
 */
package strat.domo.domodule.bootloader.server;

import java.io.File;
import java.net.URI;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.api.ServiceLocatorFactory;
import org.glassfish.hk2.utilities.ServiceLocatorUtilities;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import strat.domo.domodule.api.exception.ConfigurationException;
import strat.domo.domodule.bootloader.api.exception.FirmwareOperationException;
import strat.domo.domodule.bootloader.api.firmware.registry.FirmwareRegistry;
import strat.domo.domodule.bootloader.api.firmware.selector.RuledFirmwareSelector;
import strat.domo.domodule.bootloader.api.firmware.selector.rule.RulesConfigurationManager;
import strat.domo.domodule.bootloader.impl.firmware.registry.FolderFirmwareRegistry;
import strat.domo.domodule.bootloader.server.rest.factory.FirmwareDtoFactory;
import strat.domo.domodule.bootloader.server.rest.factory.RuleDtoFactory;

/**
 * Starts the bootloader server. Its settings are system properties: bootloader.uri, the base URI
 * (default http://localhost:8080/); bootloader.firmwares, the firmware folder (default firmwares);
 * bootloader.rules, the rules file (default rules.json).
 */
public class BootloaderServer {

	public static void main(String[] args) throws Exception {
		// URI.create throws IllegalArgumentException on a malformed value before anything is
		// loaded.
		URI uri = URI.create(System.getProperty("bootloader.uri", "http://localhost:8080/"));
		// Relative paths such as the default "firmwares" resolve against the working directory.
		start(uri, new File(System.getProperty("bootloader.firmwares", "firmwares")),
				new File(System.getProperty("bootloader.rules", "rules.json")));
		System.out.println("Bootloader server started on " + uri);
		// A thread that joins itself waits forever, so main blocks while Grizzly's threads serve
		// requests.
		Thread.currentThread().join();
	}

	/**
	 * Loads the folder's firmwares and the file's rules, then serves them on the given URI.
	 */
	public static HttpServer start(URI uri, File firmwaresFolder, File rulesFile)
			throws FirmwareOperationException, ConfigurationException {
		FolderFirmwareRegistry firmwareRegistry = new FolderFirmwareRegistry(firmwaresFolder);
		// A load failure ends start before any server is created.
		firmwareRegistry.loadFirmwares();

		RuledFirmwareSelector firmwareSelector = new RuledFirmwareSelector();
		RuleDtoFactory ruleDtoFactory = new RuleDtoFactory();
		// The selector and factory given here are the same objects bound below, so saveRules
		// writes whatever the injected code has changed in the selector.
		JsonFileRulesConfigurationManager rulesConfigurationManager = new JsonFileRulesConfigurationManager(
				rulesFile, firmwareSelector, ruleDtoFactory);
		// The rules are appended to the still-empty selector. A duplicate id in the file makes
		// startup fail with ConfigurationException.
		rulesConfigurationManager.loadRules();

		ServiceLocator serviceLocator = ServiceLocatorFactory.getInstance().create(null);
		ServiceLocatorUtilities.bind(serviceLocator, new AbstractBinder() {
			@Override
			protected void configure() {
				// Each bind of an instance registers that one object, so every injection point
				// gets the same instance. The FirmwareDtoFactory is created here and shared the
				// same way.
				bind(firmwareRegistry).to(FirmwareRegistry.class);
				bind(firmwareSelector).to(RuledFirmwareSelector.class);
				bind(rulesConfigurationManager).to(RulesConfigurationManager.class);
				bind(new FirmwareDtoFactory()).to(FirmwareDtoFactory.class);
				bind(ruleDtoFactory).to(RuleDtoFactory.class);
			}
		});

		// The server is started before it is returned. The caller can keep the returned server to
		// shut it down.
		return GrizzlyHttpServerFactory.createHttpServer(uri,
				ResourceConfig.forApplicationClass(BootloaderJerseyResourceConfig.class), serviceLocator);
	}

}
