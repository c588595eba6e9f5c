package com.services.barralibre.barapp.entities;

/**
 * In-memory cart row for a Combo or a Product (isCombo tells which, since their ids can overlap).
 * It is not stored; the Combo or Product row holds the saved quantity.
 */
public class ShoppingCartItem {
    private Integer itemId;
    private String name;
    private Double price;
    private Integer qty;
    private Boolean isCombo;
    private String imgUrl;
    private String itemDescription;
    private Boolean alcoholic;

    public ShoppingCartItem(Integer itemId, String name, Double price, Integer qty, Boolean isCombo,
                            String imgUrl, String itemDescription, Boolean alcoholic) {
        this.itemId = itemId;
        this.name = name;
        this.price = price;
        this.qty = qty;
        this.isCombo = isCombo;
        this.imgUrl = imgUrl;
        this.itemDescription = itemDescription;
        this.alcoholic = alcoholic;
    }

    public Integer getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getQty() {
        return qty;
    }

    public void addOne() {
        qty++;
    }

    public void removeOne() {
        qty--;
    }

    public Boolean getIsCombo() {
        return isCombo;
    }

    public String getImg_url() {
        return imgUrl;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public Boolean getAlcoholic() {
        return alcoholic;
    }
}
