/*
 * Shared helpers for REST resources. One turns any exception into an error DTO that carries its
 * message and fully qualified class name. The other pushes a DTO as a named JSON server-sent event
 * to every stream held by a broadcaster.
 */
package strat.domo.domodule.bootloader.server.rest;

import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.sse.OutboundEvent;
import org.glassfish.jersey.media.sse.SseBroadcaster;

import strat.domo.domodule.bootloader.server.rest.dto.ErrorDto;

public class AbstractResource {

	protected ErrorDto getErrorDtoFromException(final Exception e) {
		ErrorDto error = new ErrorDto();
		error.setMessage(e.getMessage());
		error.setType(e.getClass().getName());
		return error;
	}

	protected <T> void sendEvent(SseBroadcaster eventsBroadcaster, String eventName, T dto) {
		OutboundEvent.Builder eventBuilder = new OutboundEvent.Builder();
		eventBuilder.mediaType(MediaType.APPLICATION_JSON_TYPE);
		eventBuilder.data(dto);
		eventBuilder.name(eventName);
		eventsBroadcaster.broadcast(eventBuilder.build());
	}

}
