/*
 * Screen base class that reads a LimeRule from the launching intent and hands it to a subclass
 * through onRuleAvailable. The rule sits in a Bundle extra, and inside that Bundle under the same
 * EXTRA_CONTENT_RULE key. The screen finishes early when the rule, its content or its payload is
 * missing. An open event is tracked only on first creation, so recreation after rotation does not
 * count a second open.
 */
package eu.sollatix.sdk.content;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import eu.sollatix.sdk.LimeSDK;
import eu.sollatix.sdk.analytics.LimeAnalyticsEvent;
import eu.sollatix.sdk.data.LimeRule;

abstract class BaseLimeActivity extends AppCompatActivity {

    public static final String EXTRA_CONTENT_RULE = "DATA";

    protected LimeRule mRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no rule extra there is nothing to show, so the screen closes without calling the
        // subclass.
        if (!getIntent().hasExtra(LimeContentActivity.EXTRA_CONTENT_RULE)) {
            finish();
        } else {
            //Everything is in place - let's start!
            LimeRule rule = getIntent().getBundleExtra(LimeContentActivity.EXTRA_CONTENT_RULE).getParcelable(LimeContentActivity.EXTRA_CONTENT_RULE);
            // A rule without content or payload cannot be rendered, so the screen closes before
            // tracking or calling the subclass.
            if (rule.getContent() == null || rule.getContent().getPayload() == null) {
                //Something went wrong - abort!
                finish();
            } else {

                // savedInstanceState is null only on a fresh launch, so recreation skips tracking.
                // The rule's beacon info and notification must be non-null here, or building the
                // event throws.
                if (savedInstanceState == null)
                    LimeSDK.with(this).track(new LimeAnalyticsEvent("notification_opened")
                            .addParam(new LimeAnalyticsEvent.Param("beacon", rule.getBeaconInfo().getServerId()))
                            .addParam(new LimeAnalyticsEvent.Param("content_rule", rule.getId()))
                            .addParam(new LimeAnalyticsEvent.Param("event_type", rule.getNotification().getEventType())));


                // mRule is set before the callback, so subclasses can already read it inside
                // onRuleAvailable.
                mRule = rule;
                onRuleAvailable(savedInstanceState, rule);
            }
        }
    }

    protected abstract void onRuleAvailable(Bundle savedInstanceState, LimeRule rule);
}
