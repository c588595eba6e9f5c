/*
 * Holds one catalog product as a Sugar ORM record and also serves as its cart entry: qty and
 * addedToCart hold the cart state that ShoppingCart queries, sums and resets. Callers change the
 * count with addOne, removeOne or setQty, flip addedToCart, and must call save() for the change to
 * reach the database. getCategoryObj resolves categoryId to its Category row by querying the
 * category_id column.
 */
package com.services.barralibre.barapp.entities;

import com.orm.SugarRecord;

import java.util.List;

public class Product extends SugarRecord {
    ///////////////////////fields///////////////////////
    Integer productId;
    String name;
    Double unitPrice;
    String productImgCode;
    Integer brandId;
    Integer categoryId;
    Integer qty;
    Boolean addedToCart;
    String productImgUrl;
    private Boolean deleted;
    private Boolean flgStock;
    String pDescription;
    Integer orderKey;

    ///////////////////////constructors///////////////////////

    public Product() {

    }

    /**
     * Cart state always starts empty here: qty is 0 and addedToCart false whatever the catalog
     * data, so a new product is not in the cart until a caller sets the flag and saves.
     */
    public Product(Integer productId, String name, Double unitPrice, String productImgCode,
                   Integer brandId, Integer categoryId, String productImgUrl,
                   Boolean deleted, Boolean flgStock, String pDescription,
                   Integer orderKey) {
        this.productId = productId;
        this.name = name;
        this.unitPrice = unitPrice;
        this.productImgCode = productImgCode;
        this.brandId = brandId;
        this.categoryId = categoryId;
        this.qty = 0;
        this.addedToCart = false;
        this.productImgUrl = productImgUrl;
        this.deleted = deleted;
        this.flgStock = flgStock;
        this.pDescription = pDescription;
        this.orderKey = orderKey;

    }

    ///////////////////////methods///////////////////////


    public Integer getOrderKey() {
        return orderKey;
    }

    public void setOrderKey(Integer orderKey) {
        this.orderKey = orderKey;
    }

    public String getpDescription() {
        return pDescription;
    }

    public void setpDescription(String pDescription) {
        this.pDescription = pDescription;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getFlgStock() {
        return flgStock;
    }

    public void setFlgStock(Boolean flgStock) {
        this.flgStock = flgStock;
    }

    public String getProductImgUrl() {
        return productImgUrl;
    }

    public void setProductImgUrl(String productImgUrl) {
        this.productImgUrl = productImgUrl;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getProductImgCode() {
        return productImgCode;
    }

    public void setProductImgCode(String productImgCode) {
        this.productImgCode = productImgCode;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Boolean getAddedToCart() {
        return addedToCart;
    }

    public void setAddedToCart(Boolean addedToCart) {
        this.addedToCart = addedToCart;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    /**
     * Increments in memory only, and nothing is persisted until save(). qty must be non-null,
     * which holds after the full constructor or setQty; otherwise unboxing throws.
     */
    public void addOne() {
        qty++;
    }

    /**
     * No lower bound is enforced, so a qty of 0 becomes -1, and callers decide when to stop or to
     * clear addedToCart.
     */
    public void removeOne() {
        qty--;
    }

    public Category getCategoryObj() {
        // Builds the query argument from categoryId, so 7 becomes "7" and matches category_id = 7,
        // while a null id becomes the text "null".
        String productCategoryId = String.valueOf(this.categoryId);
        List<Category> categories = Category.find(Category.class, "category_id = ?", productCategoryId + "");

        // Takes the first match, so at least one Category with this id must exist or get(0) throws
        // IndexOutOfBoundsException; any further matches are ignored.
        return categories.get(0);
    }
}
