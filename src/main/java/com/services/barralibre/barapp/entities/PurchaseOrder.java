/*
 * Stores one placed order as a Sugar ORM record: contact and delivery details, payment data,
 * totals and points, set through the constructor or the setters. Only setPurchase_date transforms
 * its input. It parses a timestamp and keeps just the local hour and minute, while the constructor
 * stores purchase_date as given, so the two paths leave different formats in the same field.
 */
package com.services.barralibre.barapp.entities;

import com.orm.SugarRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PurchaseOrder extends SugarRecord {
    private Integer purchase_order_id;
    private String contact_name;
    private String delivery_address;
    private String address_reference;
    private String contact_phone;
    private Double total;
    private String payment_method;
    private String purchase_date;
    private Integer order_points;
    private Double cash_amount;
    private String card_selected;

    public PurchaseOrder() {
    }

    /**
     * Assigns every argument as given, including purchase_date, which skips the HH:mm conversion
     * done by setPurchase_date.
     */
    public PurchaseOrder(Integer purchase_order_id, String contact_name,
                         String delivery_address, String address_reference,
                         String contact_phone, Double total, String payment_method,
                         String purchase_date, Integer order_points,
                         Double cash_amount, String card_selected) {

        this.purchase_order_id = purchase_order_id;
        this.contact_name = contact_name;
        this.delivery_address = delivery_address;
        this.address_reference = address_reference;
        this.contact_phone = contact_phone;
        this.total = total;
        this.payment_method = payment_method;
        this.purchase_date = purchase_date;
        this.order_points = order_points;
        this.cash_amount = cash_amount;
        this.card_selected = card_selected;

    }

    public Integer getPurchase_order_id() {
        return purchase_order_id;
    }

    public void setPurchase_order_id(Integer purchase_order_id) {
        this.purchase_order_id = purchase_order_id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getAddress_reference() {
        return address_reference;
    }

    public void setAddress_reference(String address_reference) {
        this.address_reference = address_reference;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPurchase_date() {
        return purchase_date;
    }

    public void setPurchase_date(String purchase_date) {
        // Starts as the current time, so when parsing fails the stored value is the time of this
        // call instead of the order time.
        Date tmpDate = new Date();

        try {
            // The pattern expects a full timestamp with milliseconds and a numeric zone offset
            // such as +0000 or -0500; input without the milliseconds or the offset throws
            // ParseException.
            tmpDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(purchase_date);
        } catch (ParseException e) {
            // The failure is only printed, and the method still goes on to store the fallback
            // time.
            e.printStackTrace();
        }

        // %tR formats in the default time zone of the device, so an instant parsed at 18:30 with
        // offset +0000 is stored as 13:30 on a device at UTC-5.
        this.purchase_date = String.format("%tR", tmpDate); // keeps only the time as HH:mm
    }

    public Double getCash_amount() {
        return cash_amount;
    }

    public void setCash_amount(Double cash_amount) {
        this.cash_amount = cash_amount;
    }

    public Integer getOrder_points() {
        return order_points;
    }

    public void setOrder_points(Integer order_points) {
        this.order_points = order_points;
    }

    public String getCard_selected() {
        return card_selected;
    }

    public void setCard_selected(String card_selected) {
        this.card_selected = card_selected;
    }
}
