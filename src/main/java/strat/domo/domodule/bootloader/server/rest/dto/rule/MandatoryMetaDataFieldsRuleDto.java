/*
 * Jackson subtype of RuleDto named "mandatoryMetaDataFieldsRule", with no extra fields.
 */
package strat.domo.domodule.bootloader.server.rest.dto.rule;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("mandatoryMetaDataFieldsRule")
public class MandatoryMetaDataFieldsRuleDto extends RuleDto {
}
