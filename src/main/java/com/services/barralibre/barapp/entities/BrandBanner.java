package com.services.barralibre.barapp.entities;

import com.orm.SugarRecord;

/**
 * Banner of a brand inside a category, shown at the top of the category's product list.
 * categoryId is stored in the column category_id.
 */
public class BrandBanner extends SugarRecord {
    private String name;
    private String bannerId;
    private String categoryId;
    private String imgUrl;

    /**
     * Sugar ORM needs a no-argument constructor to load rows.
     */
    public BrandBanner() {

    }

    public BrandBanner(String name, String bannerId, String categoryId, String imgUrl) {
        this.name = name;
        this.bannerId = bannerId;
        this.categoryId = categoryId;
        this.imgUrl = imgUrl;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
