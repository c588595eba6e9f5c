package com.services.barralibre.barapp;

/**
 * Plain holder for one benefit on the loyalty page; benefitIcon is a drawable name.
 */
public class FidelityBenefitItem {

    private String benefitTitle;
    private String benefitDescription;
    String benefitIcon;

    public FidelityBenefitItem(String benefitTitle, String benefitDescription, String benefitIcon) {
        this.benefitTitle = benefitTitle;
        this.benefitDescription = benefitDescription;
        this.benefitIcon = benefitIcon;
    }

    public String getBenefitTitle() {
        return benefitTitle;
    }

    public String getBenefitDescription() {
        return benefitDescription;
    }
}
