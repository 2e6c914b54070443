package com.velteno.libterms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velteno.libterms.model.TermsConfig;

/**
 * Provides an Intent for viewing Terms content in the browser
 * using the URLs from the terms config.
 * If the config data is unavailable, fallback URLs are read from the package's string resources.
 *
 */
public final class TermsTextIntentProvider {

    final TermsConfig termsConfig;
    final Context context;
    final String packageName;

    public TermsTextIntentProvider(TermsConfig termsConfig, Context context, String packageName) {
        this.termsConfig = termsConfig;
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Returns null when the string is missing. The result goes straight into Uri.parse, so the
     * default URL strings must be defined for any link the config lacks.
     */
    private String getVeltenoString(Context context, String stringId) {
        int identifier = context.getResources().getIdentifier("velteno_" + stringId, "string", packageName);
        if (identifier != 0)
            return context.getString(identifier);
        else
            return null;
    }

    private Intent createViewIntent(String url) {
        Intent termsUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because callers start these intents from a non-Activity context.
        termsUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return termsUrlIntent;
    }

    /**
     * Returns an Intent that will open a browser to the Terms of Service.
     */
    public Intent intentForTermsOfService() {
        // Each link falls back on its own. A config that has only a privacy URL still uses the
        // resource default here.
        if (termsConfig != null && termsConfig.getTermsOfService() != null) {
            return createViewIntent(termsConfig.getTermsOfService());
        } else {
            return createViewIntent(getVeltenoString(context, "defaultTermsOfServiceUrl"));
        }
    }

    /**
     * Returns an Intent that will open a browser to the Privacy Policy.
     */
    public Intent intentForPrivacyPolicy() {
        if (termsConfig != null && termsConfig.getPrivacyPolicy() != null) {
            return createViewIntent(termsConfig.getPrivacyPolicy());
        } else {
            return createViewIntent(getVeltenoString(context, "defaultPrivacyPolicyUrl"));
        }
    }

    /**
     * Returns an Intent that will open a browser to the EULA.
     */
    public Intent intentForEndUserLicenseAgreement() {
        if (termsConfig != null && termsConfig.getEula() != null) {
            return createViewIntent(termsConfig.getEula());
        } else {
            return createViewIntent(getVeltenoString(context, "defaultEulaUrl"));
        }
    }
}
