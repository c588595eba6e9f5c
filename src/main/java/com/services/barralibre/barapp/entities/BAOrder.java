/*
 * Plain Serializable holder for one order's state, amounts, delivery location, payment choice and
 * line items; unlike the Sugar entities here, it is not a database record. The line items are held
 * as SerializableJSONArray so the whole object stays serializable, since org.json's JSONArray does
 * not implement Serializable. Every field is boxed, so any of them may be null, and the
 * no-argument constructor leaves all of them null.
 */
package com.services.barralibre.barapp.entities;

import com.services.barralibre.barapp.Utils.SerializableJSONArray;

import java.io.Serializable;

public class BAOrder implements Serializable {

    private Integer state_id;
    /**
     * Amounts and coordinates are Double, so sums such as total plus delivery_fee carry binary
     * floating-point rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private Double total;
    private Integer order_id;
    private String delivery_address;
    private String payment_method;
    /**
     * Kept as the text received, with no parsing or format check.
     */
    private String created_at;
    private Integer order_points;
    private Double cash_amount;
    private Double latitude;
    private Double longitude;
    private String card_selected;
    private Double delivery_fee;
    private SerializableJSONArray order_details;
    private SerializableJSONArray combo_orders;

    public BAOrder(){

    }

    /**
     * Fourteen positional arguments with repeated types. Swapping latitude and longitude, or total
     * and cash_amount, still compiles, so callers must follow this exact order.
     */
    public BAOrder(Integer state_id, Double total, Integer order_id,
                   String delivery_address, String payment_method,
                   String created_at, Integer order_points, Double cash_amount,
                   Double latitude, Double longitude, String card_selected, Double delivery_fee,
                   SerializableJSONArray order_details, SerializableJSONArray combo_orders){
        this.state_id = state_id;
        this.total = total;
        this.order_id = order_id;
        this.delivery_address = delivery_address;
        this.payment_method = payment_method;
        this.created_at = created_at;
        this.order_points = order_points;
        this.cash_amount = cash_amount;
        this.latitude = latitude;
        this.longitude = longitude;
        this.card_selected = card_selected;
        this.delivery_fee = delivery_fee;
        this.order_details = order_details;
        this. combo_orders = combo_orders;
    }

    public Integer getState_id() {
        return state_id;
    }

    /**
     * Setters store what they are given without checks, and null is accepted for every field.
     */
    public void setState_id(Integer state_id) {
        this.state_id = state_id;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Integer getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Integer getOrder_points() {
        return order_points;
    }

    public void setOrder_points(Integer order_points) {
        this.order_points = order_points;
    }

    public Double getCash_amount() {
        return cash_amount;
    }

    public void setCash_amount(Double cash_amount) {
        this.cash_amount = cash_amount;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getCard_selected() {
        return card_selected;
    }

    public void setCard_selected(String card_selected) {
        this.card_selected = card_selected;
    }

    public Double getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(Double delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it are also seen through this
     * order.
     */
    public SerializableJSONArray getOrder_details() {
        return order_details;
    }

    public void setOrder_details(SerializableJSONArray order_details) {
        this.order_details = order_details;
    }

    public SerializableJSONArray getCombo_orders() {
        return combo_orders;
    }

    public void setCombo_orders(SerializableJSONArray combo_orders) {
        this.combo_orders = combo_orders;
    }
}
