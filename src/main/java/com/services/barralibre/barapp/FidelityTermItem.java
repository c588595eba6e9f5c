/*
 * Mutable holder that pairs a question title with its answer text, one per row of the loyalty
 * terms list.
 */
package com.services.barralibre.barapp;

public class FidelityTermItem {

    private String termTitle;
    private String termDescription;

    public FidelityTermItem(String termTitle, String termDescription) {
        this.termTitle = termTitle;
        this.termDescription = termDescription;
    }

    public String getTermTitle() {
        return termTitle;
    }

    public void setTermTitle(String termTitle) {
        this.termTitle = termTitle;
    }

    public String getTermDescription() {
        return termDescription;
    }

    public void setTermDescription(String termDescription) {
        this.termDescription = termDescription;
    }
}
