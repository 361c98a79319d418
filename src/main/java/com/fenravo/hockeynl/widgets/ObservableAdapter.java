package com.fenravo.hockeynl.widgets;

/**
 * 
 * Extension to the Adapter interface so that the observers can be stopped
 * 
 */
public interface ObservableAdapter {

    /**
     * Stops the data set observers held by this adapter.
     */
    void removeObserver();

}
