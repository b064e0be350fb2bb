package strat.domo.domodule.bootloader.server.rest.factory;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections4.CollectionUtils;

import strat.domo.domodule.bootloader.api.firmware.selector.rule.SelectionRule;
import strat.domo.domodule.bootloader.impl.firmware.selector.rule.DomoduleIdMatchingRule;
import strat.domo.domodule.bootloader.impl.firmware.selector.rule.DomoduleIdMatchingRule.DomoduleIdRule;
import strat.domo.domodule.bootloader.impl.firmware.selector.rule.DomoduleModelMatchingRule;
import strat.domo.domodule.bootloader.impl.firmware.selector.rule.DomoduleModelMatchingRule.DomoduleModelRule;
import strat.domo.domodule.bootloader.impl.firmware.selector.rule.InvalidFirmwareIdRule;
import strat.domo.domodule.bootloader.impl.firmware.selector.rule.MandatoryMetaDataFieldsRule;
import strat.domo.domodule.bootloader.impl.firmware.selector.rule.ValidFirmwareIdRule;
import strat.domo.domodule.bootloader.server.rest.dto.rule.DomoduleIdMatchingRuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.DomoduleIdRuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.DomoduleModelMatchingRuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.DomoduleModelRuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.InvalidFirmwareIdRuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.MandatoryMetaDataFieldsRuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.RuleDto;
import strat.domo.domodule.bootloader.server.rest.dto.rule.ValidFirmwareIdRuleDto;

/**
 * Factory translating {@linkplain SelectionRule} objects to {@linkplain RuleDto} objects and vice-versa.
 *
 */
public class RuleDtoFactory {

    /**
     * Convert the given set of rules to a collection of ruleDtos
     * @param rules the rules to convert
     * @return the converted DTOs, in the same order
     */
    public List<RuleDto> convertRulesToDtos(List<SelectionRule> rules) {
        // Keeps the input order, one DTO per rule. A null list throws NullPointerException.
        List<RuleDto> result = new ArrayList<>();
        for (int i = 0; i < rules.size(); i++) {
            result.add(convertRuleToDto(rules.get(i)));
        }
        return result;
    }

    /**
     * Translates a {@link SelectionRule} to a {@link RuleDto}
     * @param rule the rule to translate
     * @return the equivalent DTO
     */
    public RuleDto convertRuleToDto(SelectionRule rule) {
        // The rule must be one of the five types handled below. For any other type, result stays
        // null and the setId call after the branches throws NullPointerException.
        RuleDto result = null;
        if (rule instanceof DomoduleIdMatchingRule) {
            DomoduleIdMatchingRule domoduleIdMatchingRule = (DomoduleIdMatchingRule) rule;
            DomoduleIdMatchingRuleDto resultDto = new DomoduleIdMatchingRuleDto();
            resultDto.setRules(convertDomoduleIdRulesToDtos(domoduleIdMatchingRule.getDomoduleIdRules()));
            List<String> disabledDomoduleIds = new ArrayList<>();
            // Each disabled id becomes lowercase hex, e.g. {0x01, 0x2A} gives "012a".
            // parseDomoduleId reverses this when the DTO comes back.
            for (byte[] domoduleId: domoduleIdMatchingRule.getDisabledDomoduleIds()) {
                disabledDomoduleIds.add(Hex.encodeHexString(domoduleId));
            }
            resultDto.setDisabledDomoduleIds(disabledDomoduleIds);
            result = resultDto;    

        } else if (rule instanceof DomoduleModelMatchingRule) {
            DomoduleModelMatchingRule domoduleModelMatchingRule = (DomoduleModelMatchingRule) rule;
            DomoduleModelMatchingRuleDto resultDto = new DomoduleModelMatchingRuleDto();
            resultDto.setRules(convertDomoduleModelRulesToDtos(domoduleModelMatchingRule.getDomoduleModelRules()));

            // Copies into a new list, so the DTO does not hold the rule's own collection.
            resultDto.setDisabledDomoduleModels(Lists.newArrayList(domoduleModelMatchingRule.getDisabledDomoduleModels()));
            result = resultDto;

        } else if (rule instanceof InvalidFirmwareIdRule) {
            result = new InvalidFirmwareIdRuleDto();
            
        } else if (rule instanceof MandatoryMetaDataFieldsRule) {
            result = new MandatoryMetaDataFieldsRuleDto();
            
        } else if (rule instanceof ValidFirmwareIdRule) {
            result = new ValidFirmwareIdRuleDto();
        } 
        // Id, enabled flag and name are copied for every rule type, after the type-specific part.
        result.setId(rule.getId());
        result.setEnabled(rule.isEnabled());
        result.setName(rule.getName());
        
        return result;
    }

    /**
     * Convert given collections of {@link RuleDto} to {@link SelectionRule}
     * @param rulesDto the DTOs to convert, may be null or empty
     * @return the converted rules
     * @throws DecoderException in case of wrong domodule id/firmware id encoding.
     */
    public List<SelectionRule> convertDtosToSelectionRules(List<RuleDto> rulesDto) throws DecoderException {
        // A null or empty input returns an empty list, never null. The first entry that fails to
        // decode aborts the whole conversion.
        List<SelectionRule> rules = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(rulesDto)) {
            for (RuleDto ruleDto : rulesDto) {
                rules.add(convertDtoToSelectionRule(ruleDto));
            }
        }
        return rules;
    }
    
    /**
     *  Translates a {@link RuleDto} to a {@link SelectionRule}
     * @param ruleDto the DTO to translate
     * @return the equivalent rule
     * @throws DecoderException in case of wrong domodule id/firmware id encoding.
     */
    public SelectionRule convertDtoToSelectionRule(RuleDto ruleDto) throws DecoderException {
        // The DTO must be one of the five types handled below. For any other type, selectionRule
        // stays null and the setId call after the branches throws NullPointerException.
        SelectionRule selectionRule = null;

        if(ruleDto instanceof DomoduleIdMatchingRuleDto) {

            DomoduleIdMatchingRule rule = new DomoduleIdMatchingRule();
            DomoduleIdMatchingRuleDto castedRuleDto = (DomoduleIdMatchingRuleDto) ruleDto;

            // Set the disabled ids
            if(CollectionUtils.isNotEmpty(castedRuleDto.getDisabledDomoduleIds())) {
                // Each id must be valid hex; a bad one throws DecoderException before any rules
                // are inserted.
                for(String domoduleIdHex : castedRuleDto.getDisabledDomoduleIds()) {
                    rule.disableDomoduleId(parseDomoduleId(domoduleIdHex));
                }
            }
            // Set the rules
            insertDomoduleIdRules(rule, castedRuleDto);

            selectionRule = rule;

        } else if(ruleDto instanceof DomoduleModelMatchingRuleDto) {

            DomoduleModelMatchingRule rule = new DomoduleModelMatchingRule();
            DomoduleModelMatchingRuleDto castedRuleDto = (DomoduleModelMatchingRuleDto) ruleDto;

            // Set disabled models
            if(CollectionUtils.isNotEmpty(castedRuleDto.getDisabledDomoduleModels())) {
                // Models are plain strings and are passed through without decoding.
                for(String domoduleModel : castedRuleDto.getDisabledDomoduleModels()) {
                    rule.disableDomoduleModel(domoduleModel);
                }
            }

            // Set the rules
            insertDomoduleModelRules(rule, castedRuleDto);

            selectionRule = rule;
        } else if (ruleDto instanceof InvalidFirmwareIdRuleDto) {
        	selectionRule = new InvalidFirmwareIdRule();
        	
        } else if (ruleDto instanceof MandatoryMetaDataFieldsRuleDto) {
        	selectionRule = new MandatoryMetaDataFieldsRule();

        } else if (ruleDto instanceof ValidFirmwareIdRuleDto)
            selectionRule = new ValidFirmwareIdRule();

        // Id, enabled flag and name are copied for every DTO type, after the type-specific part.
        selectionRule.setId(ruleDto.getId());
        selectionRule.setEnabled(ruleDto.isEnabled());
        selectionRule.setName(ruleDto.getName());

        return selectionRule;
    }

    /**
     * Translate a collection of {@link DomoduleModelRule} into {@link DomoduleModelRuleDto}
     * @param domoduleModelRules the collection to translate
     * @return a new list of rules DTO
     */
    public List<DomoduleModelRuleDto> convertDomoduleModelRulesToDtos(Collection<DomoduleModelRule> domoduleModelRules) {
        List<DomoduleModelRuleDto> result = new ArrayList<>();
        for(DomoduleModelRule domoduleModelRule : domoduleModelRules) {
            result.add(convertDomoduleModelRuleToDto(domoduleModelRule));
        }
        return result;
    }

    /**
     * Translate a {@link DomoduleModelRule} into a {@link DomoduleModelRuleDto}
     * @param rule the rule to translate.
     * @return a DTO representation of the rule.
     */
    public DomoduleModelRuleDto convertDomoduleModelRuleToDto(DomoduleModelRule rule) {
        DomoduleModelRuleDto result = new DomoduleModelRuleDto();

        result.setDomoduleModel(rule.getDomoduleModel());
        // Lowercase hex, two characters per byte; parseFirmwareId decodes it back.
        result.setFirmwareIdHex(Hex.encodeHexString(rule.getFirmwareId()));
        result.setFirmwareVersion(rule.getFirmwareVersion());
        result.setForceCompatibility(rule.isForceCompatibility());
        result.setForceUpdate(rule.isForceUpdate());

        return result;
    }

    /**
     * Translate the collection of {@link DomoduleIdRule} to a corresponding list of {@link DomoduleIdRuleDto}
     * @param domoduleIdRules the rules to translate.
     * @return a list of domoduleIdRuleDtos, one per rule.
     */
    public List<DomoduleIdRuleDto> convertDomoduleIdRulesToDtos(Collection<DomoduleIdRule> domoduleIdRules) {
        List<DomoduleIdRuleDto> result = new ArrayList<>();
        for (DomoduleIdRule domoduleIdRule : domoduleIdRules) {
            result.add(convertDomoduleIdRuleToDto(domoduleIdRule));
        }
        return result;
    }

    /**
     * Translate a {@link DomoduleIdRule} to a DTO version.
     * @param rule the rule to translate.
     * @return the equivalent DTO.
     */
    public DomoduleIdRuleDto convertDomoduleIdRuleToDto(DomoduleIdRule rule) {
        DomoduleIdRuleDto result = new DomoduleIdRuleDto();

        // Both ids are lowercase hex, two characters per byte.
        result.setDomoduleId(Hex.encodeHexString(rule.getDomoduleId()));
        result.setFirmwareIdHex(Hex.encodeHexString(rule.getFirmwareId()));
        result.setFirmwareVersion(rule.getFirmwareVersion());
        result.setForceCompatibility(rule.isForceCompatibility());
        result.setForceUpdate(rule.isForceUpdate());

        return result;
    }

    /**
     * Insert in the given {@link DomoduleModelMatchingRule} the set of {@link DomoduleModelRule} contained in
     * the DTO.
     * @param matchingRule the rule to populate.
     * @param matchingRuleDto the DTO to translate and insert into the matching rule.
     * @throws DecoderException in case of wrong firmware id encoding.
     */
    public void insertDomoduleModelRules(DomoduleModelMatchingRule matchingRule, DomoduleModelMatchingRuleDto matchingRuleDto) throws DecoderException {
        // A null or empty rule list leaves the matching rule unchanged.
        if(CollectionUtils.isNotEmpty(matchingRuleDto.getRules())) {
            for(DomoduleModelRuleDto domoduleModelRuleDto : matchingRuleDto.getRules()) {

                // Convert and set the DomoduleModel rule
                byte[] firmwareId = parseFirmwareId(domoduleModelRuleDto.getFirmwareIdHex());
                matchingRule.setDomoduleModelRule(domoduleModelRuleDto.getDomoduleModel(), firmwareId, 
                        domoduleModelRuleDto.getFirmwareVersion(), domoduleModelRuleDto.getForceCompatibility(), domoduleModelRuleDto.getForceUpdate());
            }
        }
    }

    /**
     * Insert in the given {@link DomoduleIdMatchingRule} the collection of {@link DomoduleIdRule} contained in
     * the DTO.
     * @param matchingRule the rule to populate.
     * @param matchingRuleDto the DTO to translate and insert into the matching rule.
     * @throws DecoderException in case of wrong domodule id/firmware id encoding.
     */
    public void insertDomoduleIdRules(DomoduleIdMatchingRule matchingRule, DomoduleIdMatchingRuleDto matchingRuleDto) throws DecoderException {
        if (CollectionUtils.isNotEmpty(matchingRuleDto.getRules())) {
            // If an entry fails to decode, the entries before it are already in matchingRule. The
            // exception leaves the rule partly populated.
            for (DomoduleIdRuleDto domoduleIdRuleDto : matchingRuleDto.getRules()) {

                // Decode the ids
                byte[] domoduleId = parseDomoduleId(domoduleIdRuleDto.getDomoduleId());
                // The domodule id is decoded first, so when both are bad the error names the
                // domodule id.
                byte[] firmwareId = parseFirmwareId(domoduleIdRuleDto.getFirmwareIdHex());

                // Insert the rule
                matchingRule.setDomoduleIdRule(domoduleId, firmwareId, domoduleIdRuleDto.getFirmwareVersion(),
                        domoduleIdRuleDto.getForceCompatibility(), domoduleIdRuleDto.getForceUpdate());
            }
        }
    }

    /**
     * Parse a hex-String into an array of byte representing the domoduleID.
     * @param domoduleIdHex the hexadecimal domodule id
     * @return the array corresponding to the DomoduleID
     * @throws DecoderException if the string is not valid hexadecimal
     */
    public byte[] parseDomoduleId(String domoduleIdHex) throws DecoderException {
        byte[] domoduleId = null;
        try {
            // Needs an even number of hex digits, in either case, e.g. "0aFF" gives {0x0A, (byte)
            // 0xFF}. Odd length or a non-hex character throws DecoderException. A null string
            // throws NullPointerException instead.
            domoduleId = Hex.decodeHex(domoduleIdHex.toCharArray());
        } catch(DecoderException e ) {
            // Rethrown with the offending string in the message, keeping the original exception as
            // the cause.
            throw new DecoderException("Failed to decode the domoduleId "+domoduleIdHex+". Bad hexa-decimal format.", e);
        }
        return domoduleId;
    }

    /**
     * Parse a hex-String into an array of byte representing the firmwareId.
     * @param firmwareIdHex the hexadecimal firmware id
     * @return the array corresponding to the firmwareId
     * @throws DecoderException if the string is not valid hexadecimal
     */
    public byte[] parseFirmwareId(String firmwareIdHex) throws DecoderException {
        byte[] firmwareId = null;
        try {
            // Same decoding rules as parseDomoduleId: an even number of hex digits, a
            // DecoderException for bad input, and a NullPointerException for null.
            firmwareId = Hex.decodeHex(firmwareIdHex.toCharArray());
        } catch(DecoderException e ) {
            throw new DecoderException("Failed to decode the firmwareId "+firmwareIdHex+". Bad hexa-decimal format.", e);
        }
        return firmwareId;
    }
}
