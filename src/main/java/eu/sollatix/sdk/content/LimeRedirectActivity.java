/*
 * Opens the rule's content payload as a URI with a VIEW intent and then finishes, showing no UI of
 * its own.
 */
package eu.sollatix.sdk.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import eu.sollatix.sdk.data.LimeRule;

public class LimeRedirectActivity extends BaseLimeActivity {

    public static final String TYPE = "application/vnd.lime-redirect";

    @Override
    protected void onRuleAvailable(Bundle savedInstanceState, LimeRule rule) {
        // Any failure to start the intent, such as no app handling the URI, is only logged, and
        // finish still runs.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rule.getContent().getPayload())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }
}
