/*
 * Sugar ORM record for one product category: its id, name, description, image code, display order,
 * deletion flag and whether it is alcoholic.
 */
package com.services.barralibre.barapp.entities;

import com.orm.SugarRecord;

public class Category extends SugarRecord{
	private Boolean deleted;
	/**
	 * These fields have package access rather than private, so other classes in the entities
	 * package can read and write them without the accessors.
	 */
	String name;
	String categoryId;
	String category_description;
	String bannerImgUrl;
	Integer categoryOrder;
	String categoryImgCode;
	private Boolean isAlcoholic;
	
	public Category(){
		
	}
	
	/**
	 * categoryId comes before name and both are String, so swapping them still compiles.
	 * bannerImgUrl is not set here and stays null until it is assigned.
	 */
	public Category(String categoryId, String name, String category_description, String categoryImgCode, 
					Boolean deleted, Integer categoryOrder, Boolean isAlcoholic){
		this.name = name;
		this.categoryId = categoryId;
		this.category_description = category_description;
		this.categoryImgCode = categoryImgCode;
		this.deleted = deleted;
		this.categoryOrder = categoryOrder;
		this.isAlcoholic = isAlcoholic;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory_description() {
		return category_description;
	}

	public void setCategory_description(String category_description) {
		this.category_description = category_description;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryImgCode() {
		return categoryImgCode;
	}

	public void setCategoryImgCode(String categoryImgCode) {
		this.categoryImgCode = categoryImgCode;
	}

	public Integer getCategoryOrder() {
		return categoryOrder;
	}

	public void setCategoryOrder(Integer categoryOrder) {
		this.categoryOrder = categoryOrder;
	}

	/**
	 * This accessor pair for the isAlcoholic field is named without the "is" prefix.
	 */
	public Boolean getAlcoholic() {
		return isAlcoholic;
	}

	public void setAlcoholic(Boolean alcoholic) {
		isAlcoholic = alcoholic;
	}
}
