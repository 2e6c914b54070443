/*
 * Holds one process-wide Observable reporting that a terms download ended and whether it
 * succeeded. The success flag must be set before notifyEvent, because observers such as the terms
 * screen read it during their synchronous update call. setChanged is needed for notifyObservers to
 * deliver.
 */
package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Messaging centre for terms download events.
 */
public final class TermsObservable extends Observable {

    public enum Events {
        TERMS_DOWNLOAD_FINISHED
    }

    private static TermsObservable instance = null;

    private boolean downloadSuccessful = false;

    protected TermsObservable() {
    }

    public static TermsObservable getInstance() {
        if(instance == null) {
            instance = new TermsObservable();
        }

        return instance;
    }

    public boolean downloadWasSuccessful() {
        return downloadSuccessful;
    }

    public void setDownloadWasSuccessful(boolean downloadWasSuccessful) {
        downloadSuccessful = downloadWasSuccessful;
    }

    public void notifyEvent(Events event) {
        setChanged();
        notifyObservers(event);
    }

    public void removeAllObservers() {
        deleteObservers();
    }

}
