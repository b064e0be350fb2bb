/*
 * Drives the rule REST endpoints end to end: creating typed rules from JSON, listing them in
 * order, updating and moving them, deleting by id, the event stream and error answers. Create,
 * update and delete each answer with the whole rule list. A restart checks that the list is read
 * back identical from the rules file.
 */
package strat.domo.domodule.bootloader.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.sse.EventInput;
import org.junit.Test;

public class RulesResourcesTest extends AbstractServerTest {

	/**
	 * Two entries share domodule id 0102, and the server keeps only the later one.
	 */
	private static final String ID_RULE = "{'type':'domoduleIdMatchingRule','id':1,'name':'ids','enabled':true,"
			+ "'rules':[{'domoduleId':'0102','firmwareIdHex':'0a0b','firmwareVersion':1},"
			+ "{'domoduleId':'0102','firmwareIdHex':'0a0c','firmwareVersion':2,'forceUpdate':true}],'disabledDomoduleIds':['0304']}";

	private static final String MODEL_RULE = "{'type':'domoduleModelMatchingRule','id':2,'name':'models','enabled':true,"
			+ "'rules':[{'domoduleModel':'m1','firmwareIdHex':'0a0b','firmwareVersion':1}],'disabledDomoduleModels':['m2']}";

	/**
	 * Disabled and without lists, so it carries only the base fields.
	 */
	private static final String VALID_RULE = "{'type':'validFirmwareIdRule','id':3,'name':'valid','enabled':false}";

	@Test
	public void createsARuleKeepingOneEntryPerDomoduleId() {
		Response response = postJson("rules/create", ID_RULE);
		assertEquals(200, response.getStatus());
		JsonNode rule = response.readEntity(JsonNode.class).path("rules").get(0);
		assertEquals("domoduleIdMatchingRule", rule.path("type").asText());
		// Of the two entries for 0102, the one with 0a0c, version 2 and forceUpdate is the one
		// that survives.
		assertEquals(1, rule.path("rules").size());
		assertEquals("0a0c", rule.path("rules").get(0).path("firmwareIdHex").asText());
		assertTrue(rule.path("rules").get(0).path("forceUpdate").asBoolean());
		assertEquals("0304", rule.path("disabledDomoduleIds").get(0).asText());
	}

	@Test
	public void listsTheSameRulesInTheSameOrderAfterARestart() throws Exception {
		// The rules are listed in creation order: the model rule first and the rule with id 3
		// last.
		postJson("rules/create", MODEL_RULE);
		postJson("rules/create", ID_RULE);
		postJson("rules/create", VALID_RULE);
		JsonNode rules = get("rules/list");

		restartServer();
		// The whole JSON must match, so the order and every field must survive the rules file.
		assertEquals(rules, get("rules/list"));
		assertEquals("domoduleModelMatchingRule", rules.path("rules").get(0).path("type").asText());
		assertEquals(3, rules.path("rules").get(2).path("id").asInt());
	}

	@Test
	public void updatesAndMovesARule() {
		postJson("rules/create", ID_RULE);
		postJson("rules/create", MODEL_RULE);

		// Position 0 moves rule 2 ahead of rule 1. Its entry list and its disabled models are
		// replaced, not merged.
		Response response = postJson("rules/update", "{'rule':{'type':'domoduleModelMatchingRule','id':2,'name':'models2','enabled':false,"
				+ "'rules':[{'domoduleModel':'m3','firmwareIdHex':'0a0d','firmwareVersion':4}],'disabledDomoduleModels':['m4']},'rulePosition':0}");
		assertEquals(200, response.getStatus());
		JsonNode rule = response.readEntity(JsonNode.class).path("rules").get(0);
		assertEquals(2, rule.path("id").asInt());
		assertEquals("models2", rule.path("name").asText());
		assertEquals(false, rule.path("enabled").asBoolean());
		// Flags omitted in the request come back as false.
		assertEquals(json("[{'domoduleModel':'m3','firmwareIdHex':'0a0d','firmwareVersion':4,'forceCompatibility':false,'forceUpdate':false}]"),
				rule.path("rules").toString());
		assertEquals("[\"m4\"]", rule.path("disabledDomoduleModels").toString());
	}

	@Test
	public void deletesARule() {
		postJson("rules/create", ID_RULE);
		postJson("rules/create", VALID_RULE);

		// Deleting id 1 leaves rule 3 at the head, and a second delete of the same id gets 404.
		Response response = delete("rules/1");
		assertEquals(200, response.getStatus());
		assertEquals(3, response.readEntity(JsonNode.class).path("rules").get(0).path("id").asInt());
		assertEquals(404, delete("rules/1").getStatus());
	}

	@Test(timeout = 20000)
	public void sendsAnEventForEachChange() {
		EventInput events = subscribe("rules/events");
		postJson("rules/create", VALID_RULE);
		postJson("rules/create", MODEL_RULE);
		// Rule 3 sits at position 0 before this call. Moving it to 1 puts the model rule first,
		// and that is the rule deleted next.
		postJson("rules/update", "{'rule':{'type':'validFirmwareIdRule','id':3,'name':'renamed'},'rulePosition':1}");
		delete("rules/2");

		// The first rule created into an empty list lands at position 0.
		assertTrue(nextEvent(events).endsWith("\"rulePosition\":0}"));
		assertTrue(nextEvent(events).startsWith("ruleCreated {\"rule\":{\"type\":\"domoduleModelMatchingRule\""));
		String updated = nextEvent(events);
		assertTrue(updated.startsWith("ruleUpdated ") && updated.contains("renamed") && updated.endsWith("\"rulePosition\":1}"));
		assertTrue(nextEvent(events).startsWith("ruleRemoved {\"rule\":{\"type\":\"domoduleModelMatchingRule\""));
		events.close();
	}

	@Test
	public void answersErrors() {
		postJson("rules/create", ID_RULE);
		JsonNode rules = get("rules/list");

		// A second rule with id 1 is refused.
		Response response = postJson("rules/create", ID_RULE);
		assertEquals(400, response.getStatus());
		assertEquals("strat.domo.domodule.bootloader.api.exception.RuleAlreadyExistsException", errorType(response));
		// A non-hex domodule id surfaces the hex decoder's exception class as the error type.
		response = postJson("rules/create", "{'type':'domoduleIdMatchingRule','id':5,'rules':[{'domoduleId':'0g','firmwareIdHex':'0a'}]}");
		assertEquals(400, response.getStatus());
		assertEquals("org.apache.commons.codec.DecoderException", errorType(response));
		// "abc" as a firmware id is also answered with 400.
		response = postJson("rules/create", "{'type':'domoduleModelMatchingRule','id':5,'rules':[{'domoduleModel':'m','firmwareIdHex':'abc'}]}");
		assertEquals(400, response.getStatus());

		// Rule 1 is an id matching rule, so an update that gives another type is refused.
		response = postJson("rules/update", "{'rule':{'type':'domoduleModelMatchingRule','id':1}}");
		assertEquals(400, response.getStatus());
		assertEquals("strat.domo.domodule.bootloader.server.exceptions.BadRuleTypeException", errorType(response));
		// This update fails with 400, and the comparison that follows checks that the stored list
		// is exactly as before.
		response = postJson("rules/update", "{'rule':{'type':'domoduleIdMatchingRule','id':1,'disabledDomoduleIds':['x']}}");
		assertEquals(400, response.getStatus());
		assertEquals(rules, get("rules/list"));
		// Updating an unknown id answers 404.
		assertEquals(404, postJson("rules/update", "{'rule':{'type':'validFirmwareIdRule','id':9}}").getStatus());

		// None of the failed creations or updates added a rule.
		assertEquals(1, get("rules/list").path("rules").size());
	}

}
