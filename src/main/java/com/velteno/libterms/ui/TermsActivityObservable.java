/*
 * Holds one process-wide Observable that announces Accept was pressed, together with the accepted
 * age. Callers set ageOnAcceptance before notifyEvent so that observers read the matching value,
 * since they run synchronously inside notifyObservers. setChanged is needed because
 * notifyObservers delivers nothing otherwise.
 */
package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Messaging centre for events raised by the TermsActivity.
 */
public final class TermsActivityObservable extends Observable {

    public enum Events {
        DIALOG_ACCEPT_WAS_PRESSED
    }

    private static TermsActivityObservable instance = null;

    private Integer ageOnAcceptance = null;

    protected TermsActivityObservable() {
    }

    public static TermsActivityObservable getInstance() {
        if(instance == null) {
            instance = new TermsActivityObservable();
        }

        return instance;
    }

    public Integer getAgeOnAcceptance() {
        return ageOnAcceptance;
    }

    public void setAgeOnAcceptance(Integer ageOnAcceptance) {
        this.ageOnAcceptance = ageOnAcceptance;
    }

    public void notifyEvent(Events event) {
        setChanged();
        notifyObservers(event);
    }

    public void removeAllObservers() {
        deleteObservers();
    }


}
