package com.velteno.libterms;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the UI configuration for the Terms SDK. This is used to configure each view within
 * the SDK. Each value is stored as an {@link Integer}.
 */
public class TermsUIConfig {

    /**
     * Adding or removing a field means changing the count of 12 in both methods and keeping the
     * same index order in each. Index 0 is introTitleColor and index 11 is
     * activityBackgroundImage.
     */
    public int introTitleColor;
    public int introTextColor;

    public int labelColor;

    public int linkButtonTextColor;
    public int acceptButtonTextColor;
    public int declineButtonTextColor;

    public int ageEditTextColor;

    public int acceptButtonBackgroundImage;
    public int declineButtonBackgroundImage;

    public int linkButtonBackgroundImage;
    public int ageEditTextBackgroundImage;

    public int activityBackgroundImage;

    /**
     * Converts the object data into an ArrayList.
     * 
     * @return {@link ArrayList} containing the data.
     */
    public ArrayList<Integer> uiConfigAsArrayList() {

        // The order of this is crucial as it must be unpackable by the uiConfigFromList method.
        ArrayList<Integer> arrayList = new ArrayList<Integer>(12);

        // Each int is boxed into an Integer. A config with nothing set yields twelve zeros.
        arrayList.add(this.introTitleColor);
        arrayList.add(this.introTextColor);

        arrayList.add(this.labelColor);

        arrayList.add(this.linkButtonTextColor);

        arrayList.add(this.acceptButtonTextColor);
        arrayList.add(this.declineButtonTextColor);

        arrayList.add(this.ageEditTextColor);

        arrayList.add(this.acceptButtonBackgroundImage);
        arrayList.add(this.declineButtonBackgroundImage);

        arrayList.add(this.linkButtonBackgroundImage);
        arrayList.add(this.ageEditTextBackgroundImage);

        arrayList.add(this.activityBackgroundImage);

        return arrayList;
    }

    /**
     * Converts an ArrayList into an Object data structure.
     * 
     * @param arrayList
     *            {@link ArrayList} containing the data.
     * @return TermsUIConfig with the supplied data.
     */
    public static TermsUIConfig uiConfigFromList(List<Integer> arrayList) {
        // Should receive a list with 12 Integers
        if (arrayList == null || arrayList.size() != 12)
            throw new IllegalArgumentException("Incorrect arrayList supplied");

        // Each get unboxes into an int field, so a null element in the list throws
        // NullPointerException even after the size check passes.
        TermsUIConfig config = new TermsUIConfig();

        // Populate the config in the same order as uiConfigAsArrayList
        config.introTitleColor = arrayList.get(0);
        config.introTextColor = arrayList.get(1);

        config.labelColor = arrayList.get(2);

        config.linkButtonTextColor = arrayList.get(3);

        config.acceptButtonTextColor = arrayList.get(4);
        config.declineButtonTextColor = arrayList.get(5);

        config.ageEditTextColor = arrayList.get(6);

        config.acceptButtonBackgroundImage = arrayList.get(7);
        config.declineButtonBackgroundImage = arrayList.get(8);

        config.linkButtonBackgroundImage = arrayList.get(9);
        config.ageEditTextBackgroundImage = arrayList.get(10);

        config.activityBackgroundImage = arrayList.get(11);

        return config;
    }

}
