/*
 * Configures the Jersey application for the bootloader server: resources are found by scanning the
 * package that holds the REST resource classes, and JSON mapping and multipart form uploads are
 * enabled.
 */
package strat.domo.domodule.bootloader.server;

import javax.inject.Inject;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

import strat.domo.domodule.bootloader.server.rest.RulesResources;

public class BootloaderJerseyResourceConfig extends ResourceConfig {

	@Inject
	public BootloaderJerseyResourceConfig(ServiceLocator serviceLocator) {
		packages(RulesResources.class.getPackage().getName());
		register(JacksonFeature.class);
		register(MultiPartFeature.class);
	}

}
