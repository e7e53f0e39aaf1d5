/*
 * Callback that receives the current LimeRule collection whenever content rules change.
 */
package eu.sollatix.sdk;

import eu.sollatix.sdk.data.LimeRule;

import java.util.Collection;

public interface LimeContentRulesListener {
    void onContentRulesChanged(Collection<LimeRule> rules);
}
