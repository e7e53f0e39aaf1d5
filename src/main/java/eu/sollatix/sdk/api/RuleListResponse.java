/*
 * Reply to the rule-list call, exposing the content_rules array as LimeRule objects.
 */
package eu.sollatix.sdk.api;

import eu.sollatix.sdk.data.LimeRule;

import java.util.List;

public class RuleListResponse {

    private List<LimeRule> content_rules;

    public List<LimeRule> getRules() {
        return content_rules;
    }

}
