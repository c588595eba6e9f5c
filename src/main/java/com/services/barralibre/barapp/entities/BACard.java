/*
 * Stores a card's item id, last four characters and brand as a Sugar ORM record.
 */
package com.services.barralibre.barapp.entities;

import com.orm.SugarRecord;

public class BACard extends SugarRecord{
    private Integer itemId;
    private String lastFour;
    private String cardBrand;

    /**
     * Sugar ORM needs a no-argument constructor to build records read from the table.
     */
    public BACard(){

    }

    public BACard(Integer itemId, String lastFour, String cardBrand){
        this.itemId = itemId;
        this.lastFour = lastFour;
        this.cardBrand = cardBrand;
    }

    /**
     * The accessors use snake_case names while the fields are camelCase.
     */
    public Integer getItem_id() {
        return itemId;
    }

    public void setItem_id(Integer itemId ) {
        this.itemId = itemId;
    }

    public String getLast_four() {
        return lastFour;
    }

    public void setLast_four(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getCard_brand() {
        return cardBrand;
    }

    public void setCard_brand(String cardBrand) {
        this.cardBrand = cardBrand;
    }
}
