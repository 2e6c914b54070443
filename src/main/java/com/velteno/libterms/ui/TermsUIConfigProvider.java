/*
 * Builds the default look of the terms screen. Drawable ids are looked up by name in the given
 * package, and the colours are fixed values.
 */
package com.velteno.libterms.ui;

import android.content.Context;
import android.util.Log;

import com.velteno.libterms.TermsUIConfig;

public class TermsUIConfigProvider {
	public static TermsUIConfig defaultUIConfig(Context context,
			String packageName) {
		TermsUIConfig config = new TermsUIConfig();
		config.declineButtonBackgroundImage = getDrawableResourceId("def_theme_button_bg_decline", context, packageName);
		config.acceptButtonBackgroundImage = getDrawableResourceId("def_theme_button_bg_accept", context, packageName);
		config.linkButtonBackgroundImage = getDrawableResourceId("def_theme_button_bg_links", context, packageName);
		config.ageEditTextBackgroundImage = getDrawableResourceId("def_theme_input_box", context, packageName);
		config.activityBackgroundImage = getDrawableResourceId("def_theme_background", context, packageName);
		// Colours are packed ARGB ints with a full alpha byte, so none of them equals the 0 that
		// applyUIConfig treats as unset.
		config.labelColor = 0xff111111;
		config.introTitleColor = 0xff111111;
		config.introTextColor = 0xff333333;
		config.ageEditTextColor = 0xff111111;
		config.linkButtonTextColor = 0xff2d2d2d;
		config.acceptButtonTextColor = 0xff124700;
		config.declineButtonTextColor = 0xff2d2d2d;
		return config;
	}

    /**
     * Returns a resource ID for a name
     *
     * @return  The resource ID, or 0 if it doesn't exist
     */
	private static int getDrawableResourceId(String resourceName, Context context, String packageName) {
            int resourceId = context.getResources().getIdentifier(resourceName, "drawable", packageName);
            // A missing drawable is logged and returned as 0, which applyUIConfig skips, leaving
            // that view's layout background in place.
            if (resourceId == 0)
                Log.e("Terms", "Unable to get resource ID for " + resourceName + " [package " + packageName + "]");

            return resourceId;
	}
}
