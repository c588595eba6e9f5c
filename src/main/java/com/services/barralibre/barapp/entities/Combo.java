/*
 * Sugar ORM record for a combo product. Next to its catalog fields (price, images, stock and
 * deletion flags, order, banner type, description) it carries a quantity counter and an
 * addedToCart flag.
 */
package com.services.barralibre.barapp.entities;

import com.orm.SugarRecord;

public class Combo extends SugarRecord{
	
	private Integer comboId;
	private String name;
	private Double price;
	private String img_url;
	private String img_shopping_cart_url;
	private Integer qty;
	private Boolean deleted;
	private Boolean flgStock;
	private Boolean addedToCart;
    private Integer comboOrder;
    private String bannerType;
    private String c_description;

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

	/**
	 * Leaves qty and addedToCart null, unlike the full constructor. Calling addOne or removeOne on
	 * such an object throws NullPointerException when qty is unboxed, unless setQty runs first.
	 */
	public Combo(){
		
	}
	
	/**
	 * Every combo built here starts at qty 0 with addedToCart false, whatever the arguments.
	 */
	public Combo(Double price, Integer comboId, String name, String img_url, String img_shopping_cart_url,
                 Boolean deleted, Boolean flgStock, Integer comboOrder, String bannerType, String c_description){
		this.price = price;
		this.comboId = comboId;
		this.name = name;
		this.img_url = img_url;
        this.comboOrder = comboOrder;
		this.img_shopping_cart_url =  img_shopping_cart_url;
		this.qty = 0;
		this.deleted = deleted;
		this.flgStock = flgStock;
		this.addedToCart = false;
        this.bannerType = bannerType;
        this.c_description = c_description;
	}

    public Integer getComboOrder() {
        return comboOrder;
    }

    public void setComboOrder(Integer comboOrder) {
        this.comboOrder = comboOrder;
    }

    public String getImg_shopping_cart_url() {
        return img_shopping_cart_url;
    }

    public void setImg_shopping_cart_url(String img_shopping_cart_url) {
        this.img_shopping_cart_url = img_shopping_cart_url;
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

	/**
	 * These accessors use the name combo_id while the field is comboId.
	 */
	public Integer getCombo_id() {
		return comboId;
	}
	
	public void setCombo_id(Integer combo_id) {
		this.comboId = combo_id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Double getPrice() {
		return price;
	}
	
	public void setPrice( Double price) {
		this.price = price;
	}
	
	public String getImg_url() {
		return img_url;
	}
	
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
	public Integer getQty() {
		return qty;
	}
	
	public void setQty(Integer qty) {
		this.qty = qty;
	}
	
	/**
	 * Both counters change only the in-memory value, and nothing reaches the table until save() is
	 * called.
	 */
	public void addOne() {
		this.qty++;
	}
	
	/**
	 * There is no lower bound: removeOne at 0 gives -1, and addOne at Integer.MAX_VALUE wraps to
	 * Integer.MIN_VALUE.
	 */
	public void removeOne() {
		this.qty--;
	}

	public Boolean getAddedToCart() {
		return addedToCart;
	}
	
	public void setAddedToCart(Boolean addedToCart) {
		this.addedToCart = addedToCart;
	}

    public String getC_description() {
        return c_description;
    }

    public void setC_description(String c_description) {
        this.c_description = c_description;
    }
}
