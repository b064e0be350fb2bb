/*
 * Serves the "rules" JSON REST resource, which lists, creates, updates and deletes the firmware
 * selection rules held by the injected RuledFirmwareSelector, and offers a server-sent-events
 * stream of rule changes. Each changing endpoint alters the selector's in-memory list, then calls
 * rulesConfigurationManager.saveRules() to persist it. On success it replies with the whole rule
 * list, converted by RuleDtoFactory, which also turns incoming DTOs into SelectionRule objects.
 * Because the class is a singleton, every request and every event subscriber shares the same
 * selector and broadcaster.
 */
package strat.domo.domodule.bootloader.server.rest;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.glassfish.jersey.media.sse.EventOutput;
import org.glassfish.jersey.media.sse.SseBroadcaster;
import org.glassfish.jersey.media.sse.SseFeature;

import strat.domo.domodule.api.exception.ConfigurationException;
import strat.domo.domodule.bootloader.api.exception.RuleAlreadyExistsException;
import strat.domo.domodule.bootloader.api.firmware.selector.RuledFirmwareSelector;
import strat.domo.domodule.bootloader.api.firmware.selector.rule.RulesConfigurationManager;
import strat.domo.domodule.bootloader.api.firmware.selector.rule.SelectionRule;
import strat.domo.domodule.bootloader.impl.firmware.selector.rule.DomoduleIdMatchingRule;
import strat.domo.domodule.bootloader.impl.firmware.selector.rule.DomoduleModelMatchingRule;
import strat.domo.domodule.bootloader.server.exceptions.BadRuleTypeException;
import strat.domo.domodule.bootloader.server.rest.dto.rule.CreateRuleResultDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.DeleteRuleResultDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.DomoduleIdMatchingRuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.DomoduleModelMatchingRuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.ListRulesResultDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.RuleAddedEventDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.RuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.RuleRemovedEventDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.RuleUpdatedEventDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.UpdateRuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.UpdateRuleResultDto;
import strat.domo.domodule.bootloader.server.rest.factory.RuleDtoFactory;

/**
 * As a singleton, one instance serves all requests, so subscribers added to eventsBroadcaster stay
 * in it across requests.
 */
@Singleton
@Path("rules")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class RulesResources extends AbstractResource {

	/**
	 * Holds every EventOutput registered by subscribeEvents; the fire methods send through it by
	 * way of sendEvent, inherited from AbstractResource.
	 */
	private SseBroadcaster eventsBroadcaster = new SseBroadcaster();

	private RuledFirmwareSelector firmwareSelector;

	private RulesConfigurationManager rulesConfigurationManager;

	private RuleDtoFactory ruleDtoFactory;

	@Inject
	public RulesResources( RuledFirmwareSelector firmwareSelector,
			RulesConfigurationManager rulesConfigurationManager, RuleDtoFactory ruleDtoFactory )
	{
		this.firmwareSelector = firmwareSelector;
		this.rulesConfigurationManager = rulesConfigurationManager;
		this.ruleDtoFactory = ruleDtoFactory;
	}

	@GET
	@Path("list")
	public Response listRules()
	{
		// Rules come back in the selector's order, and the list is converted as a whole, so an
		// empty selector yields an empty rules array.
		List<SelectionRule> rules = firmwareSelector.getRules();
		ListRulesResultDto rulesDto = new ListRulesResultDto();
		rulesDto.setRules( ruleDtoFactory.convertRulesToDtos( rules ) );
		return Response.ok( rulesDto ).build();
	}

	@POST
	@Path("create")
	public Response createRule( RuleDto ruleDto )
	{
		// Every branch below assigns the builder, either in the try block or in one of the
		// catches, before it is used at the return.
		ResponseBuilder responseBuilder = null;
		CreateRuleResultDto result = new CreateRuleResultDto();
		try {
			// Conversion and append can throw RuleAlreadyExistsException or DecoderException,
			// which are reported as 400, while a failed save is reported as 500.
			SelectionRule rule = ruleDtoFactory.convertDtoToSelectionRule( ruleDto );
			firmwareSelector.appendRule( rule );
			rulesConfigurationManager.saveRules();
			// The position is looked up after appending, so the ruleCreated event carries the
			// rule's real index in the list.
			fireRuleCreated( rule, firmwareSelector.indexOf( rule ) );
			result.setRules( ruleDtoFactory.convertRulesToDtos( firmwareSelector.getRules() ) );
			responseBuilder = Response.ok();
		}
		catch ( RuleAlreadyExistsException | DecoderException e ) {
			responseBuilder = Response.status( Status.BAD_REQUEST );
			result.setError( getErrorDtoFromException( e ) );
		}
		catch ( ConfigurationException e ) {
			responseBuilder = Response.status( Status.INTERNAL_SERVER_ERROR );
			result.setError( getErrorDtoFromException( e ) );
		}

		return responseBuilder.entity( result ).build();
	}

	@POST
	@Path("update")
	public Response updateRule( UpdateRuleDto updateRuleDto )
	{
		ResponseBuilder responseBuilder = null;
		UpdateRuleResultDto result = new UpdateRuleResultDto();
		try {
			// A false result means no rule has the DTO's id, so the 404 body carries neither rules
			// nor an error.
			if ( updateRuleFromDto( updateRuleDto ) ) {
				// Persisting runs only after updateRuleFromDto has changed the in-memory rule, and
				// that method has already fired the ruleUpdated event.
				rulesConfigurationManager.saveRules();
				result.setRules( ruleDtoFactory.convertRulesToDtos( firmwareSelector.getRules() ) );
				responseBuilder = Response.ok();
			}
			else {
				responseBuilder = Response.status( Status.NOT_FOUND );
			}

		}
		catch ( BadRuleTypeException | DecoderException e ) {
			responseBuilder = Response.status( Status.BAD_REQUEST );
			result.setError( getErrorDtoFromException( e ) );
		}
		catch ( ConfigurationException e ) {
			responseBuilder = Response.status( Status.INTERNAL_SERVER_ERROR );
			result.setError( getErrorDtoFromException( e ) );
		}

		return responseBuilder.entity( result ).build();
	}

	@DELETE
	@Path("{ruleId}")
	public Response deleteRule( @PathParam("ruleId") Integer ruleId )
	{
		Response.ResponseBuilder responseBuilder = null;
		DeleteRuleResultDto result = new DeleteRuleResultDto();
		try {
			// This overload looks up by rule id rather than by rule object, and a negative result
			// means no rule has that id.
			int index = firmwareSelector.indexOf( ruleId.intValue() );
			if ( index < 0 ) {
				responseBuilder = Response.status( Response.Status.NOT_FOUND );
			}
			else {
				// removeRule returns the removed rule so the event can describe it with its former
				// index.
				SelectionRule removedRule = firmwareSelector.removeRule( index );
				rulesConfigurationManager.saveRules();
				responseBuilder = Response.ok();
				// The event is fired only after the save succeeds, so a ConfigurationException
				// sends no ruleRemoved event.
				fireRuleRemoved( removedRule, index );
			}
		}
		catch ( ConfigurationException e ) {
			responseBuilder = Response.status( Status.INTERNAL_SERVER_ERROR );
			result.setError( getErrorDtoFromException( e ) );
		}

		// Unlike create and update, the current rule list is attached on every outcome, including
		// 404 and 500.
		result.setRules( ruleDtoFactory.convertRulesToDtos( firmwareSelector.getRules() ) );
		return responseBuilder.entity( result ).build();
	}

	@GET
	@Path("events")
	@Produces(SseFeature.SERVER_SENT_EVENTS)
	public EventOutput subscribeEvents()
	{
		// Each subscriber gets its own EventOutput, registered with the shared broadcaster and
		// returned so Jersey keeps the stream open for later events.
		final EventOutput eventOutput = new EventOutput();
		eventsBroadcaster.add( eventOutput );
		return eventOutput;
	}

	/**
	 * Sends a "ruleCreated" event that carries the converted rule and its position in the
	 * selector.
	 */
	protected void fireRuleCreated( SelectionRule rule, Integer index )
	{
		RuleAddedEventDto dto = new RuleAddedEventDto();
		dto.setRule( ruleDtoFactory.convertRuleToDto( rule ) );
		dto.setRulePosition( index );
		sendEvent( eventsBroadcaster, "ruleCreated", dto );
	}

	/**
	 * Sends a "ruleUpdated" event with the rule's position after any move.
	 */
	protected void fireRuleUpdated( SelectionRule rule, Integer index )
	{
		RuleUpdatedEventDto dto = new RuleUpdatedEventDto();
		dto.setRule( ruleDtoFactory.convertRuleToDto( rule ) );
		dto.setRulePosition( index );
		sendEvent( eventsBroadcaster, "ruleUpdated", dto );
	}

	/**
	 * Sends a "ruleRemoved" event with the index the rule had before it was removed.
	 */
	protected void fireRuleRemoved( SelectionRule rule, Integer index )
	{
		RuleRemovedEventDto dto = new RuleRemovedEventDto();
		dto.setRule( ruleDtoFactory.convertRuleToDto( rule ) );
		dto.setRulePosition( index );
		sendEvent( eventsBroadcaster, "ruleRemoved", dto );
	}

	/**
	 * Returns false and changes nothing when no rule has the DTO's id. Otherwise it rebuilds the
	 * rule's type-specific content for the two known DTO types, applies the name and enabled flag,
	 * optionally moves the rule, and fires ruleUpdated.
	 */
	private boolean updateRuleFromDto( UpdateRuleDto updateRuleDto )
			throws BadRuleTypeException, DecoderException
	{
		RuleDto ruleDto = updateRuleDto.getRule();
		SelectionRule ruleToUpdate = firmwareSelector.getRuleById( ruleDto.getId() );
		boolean found = ruleToUpdate != null;

		if ( found ) {
			// if the rule dto is an id matching type
			if ( ruleDto instanceof DomoduleIdMatchingRuleDto ) {
				// now check is the rule to update is an id matching rule
				checkRuleType( ruleToUpdate, DomoduleIdMatchingRule.class );
				// This cast cannot fail, because checkRuleType has already thrown
				// BadRuleTypeException for any other type.
				DomoduleIdMatchingRule rule = ( DomoduleIdMatchingRule ) ruleToUpdate;
				DomoduleIdMatchingRuleDto castedRuleDto = ( DomoduleIdMatchingRuleDto ) ruleDto;
				// Decoded into a new rule first, so bad hex throws before the stored rule changes.
				ruleDtoFactory.convertDtoToSelectionRule( ruleDto );
				// The order matters: clear, reinsert from the DTO, enable all, then disable the
				// listed ids, so only the DTO decides which ids end up disabled; enabling all last
				// would undo the disables.
				rule.clearRules();
				ruleDtoFactory.insertDomoduleIdRules( rule, castedRuleDto );
				rule.enableAllDomoduleIds();
				for ( String domoduleId : castedRuleDto.getDisabledDomoduleIds() ) {
					// Each id was decoded above, where a bad one has already thrown the
					// DecoderException that updateRule turns into a 400.
					rule.disableDomoduleId( Hex.decodeHex( domoduleId.toCharArray() ) );
				}
			}
			else if ( ruleDto instanceof DomoduleModelMatchingRuleDto ) {
				// Mirrors the id branch for model rules, where models are plain strings that need
				// no hex decoding.
				checkRuleType( ruleToUpdate, DomoduleModelMatchingRule.class );
				DomoduleModelMatchingRule rule = ( DomoduleModelMatchingRule ) ruleToUpdate;
				DomoduleModelMatchingRuleDto castedRuleDto = ( DomoduleModelMatchingRuleDto ) ruleDto;
				ruleDtoFactory.convertDtoToSelectionRule( ruleDto );
				rule.clearRules();
				ruleDtoFactory.insertDomoduleModelRules( rule, castedRuleDto );
				// Every model is enabled before the listed ones are disabled, so models disabled
				// earlier but absent from the DTO become enabled again.
				rule.enableAllDomoduleModels();
				for ( String domoduleModel : castedRuleDto.getDisabledDomoduleModels() ) {
					rule.disableDomoduleModel( domoduleModel );
				}
			}
			// Name and enabled flag apply to any found rule, even one whose DTO matches neither
			// branch above.
			ruleToUpdate.setName( ruleDto.getName() );
			ruleToUpdate.setEnabled( ruleDto.isEnabled() );
			// A null position keeps the rule where it is, while any other value moves it through
			// the selector.
			if ( updateRuleDto.getRulePosition() != null ) {
				firmwareSelector.moveRule( ruleToUpdate, updateRuleDto.getRulePosition() );
			}

			// The index is recomputed after the optional move so the event reports the final
			// position.
			int index = firmwareSelector.indexOf( ruleToUpdate );
			fireRuleUpdated( ruleToUpdate, index );
		}
		return found;
	}

	private void checkRuleType( SelectionRule rule, Class<?> ruleClass )
			throws BadRuleTypeException
	{
		// For example, sending an id-matching DTO for a rule that is a DomoduleModelMatchingRule
		// throws with a message naming that rule's id and the simple name
		// "DomoduleModelMatchingRule".
		if ( !ruleClass.isInstance( rule ) ) {
			throw new BadRuleTypeException( "The rule with id " + rule.getId()
					+ " is not of the good type. The rule type is "
					+ rule.getClass().getSimpleName() );
		}
	}

}
