/*
 * Reads the cart from the database, treating every Product and Combo row whose added_to_cart
 * column is true as a cart line. Each static method queries afresh, so it reflects whatever was
 * last saved. getShoppingCartItems merges both kinds into ShoppingCartItem objects, the total and
 * count methods sum over the cart lines, and clearCart resets and saves every line.
 */
package com.services.barralibre.barapp.entities;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCart {
    private Double total;

    public static List<Product> getShoppingCartProducts() {
        // The literal '1' matches rows whose addedToCart was saved as true.
        return Product.find(Product.class, "added_to_cart = '1'");
    }

    public static List<Combo> getShoppingCartCombos() {
        return Combo.find(Combo.class, "added_to_cart = '1'");
    }

    public static ArrayList<ShoppingCartItem> getShoppingCartItems() {

        List<Combo> shoppingCartCombos = Combo.find(Combo.class, "added_to_cart = '1'");
        List<Product> shoppingCartProducts = Product.find(Product.class, "added_to_cart = '1'");
        Boolean flag;
        Combo tmpCombo;
        Product tmpProduct;
        ArrayList<ShoppingCartItem> shoppingCartItems = new ArrayList<>();

        // Combos come before products in the returned list.
        for (int i = 0; i < shoppingCartCombos.size(); i++) {
            tmpCombo = shoppingCartCombos.get(i);
            flag = true;
            // A combo passes the same true value in both boolean positions of the item.
            ShoppingCartItem shoppingCartItemTmp =
                    new ShoppingCartItem(tmpCombo.getCombo_id(), tmpCombo.getName(),
                            tmpCombo.getPrice(), tmpCombo.getQty(),
                            flag, tmpCombo.getImg_shopping_cart_url(), tmpCombo.getC_description(), flag);
            shoppingCartItems.add(shoppingCartItemTmp);
        }

        for (int i = 0; i < shoppingCartProducts.size(); i++) {
            tmpProduct = shoppingCartProducts.get(i);
            flag = false;
            // For products the last argument comes from the product's Category, which costs one
            // query per product and throws if that category row is missing.
            ShoppingCartItem shoppingCartItemTmp =
                    new ShoppingCartItem(tmpProduct.getProductId(), tmpProduct.getName(),
                            tmpProduct.getUnitPrice(), tmpProduct.getQty(),
                            flag, tmpProduct.getProductImgUrl(), tmpProduct.getpDescription(), tmpProduct.getCategoryObj().getAlcoholic());
            shoppingCartItems.add(shoppingCartItemTmp);
        }

        return shoppingCartItems;

    }

    public static Double getShoppingCartTotal() {
        List<Product> shoppingCartProducts = getShoppingCartProducts();
        List<Combo> shoppingCartCombos = getShoppingCartCombos();
        // Sums price times qty over both kinds; an empty cart gives 0.0, and two products at 2.50
        // plus one combo at 10.0 give 15.0.
        Double total = 0.00;
        Product product;
        for (int i = 0; i < shoppingCartProducts.size(); i++) {
            product = shoppingCartProducts.get(i);
            total += product.getUnitPrice() * product.getQty();
        }

        Combo combo;
        for (int i = 0; i < shoppingCartCombos.size(); i++) {
            combo = shoppingCartCombos.get(i);
            total += combo.getPrice() * combo.getQty();
        }

        return total;
    }

    public static Integer getShoppingCartItemsQty() {

        // Builds the full item list just to read quantities, so it also runs the per-product
        // category lookups.
        ArrayList<ShoppingCartItem> shoppingCartItems = getShoppingCartItems();
        ShoppingCartItem shoppingCartItem;
        Integer qty = 0;

        for (int i = 0; i < shoppingCartItems.size(); i++) {
            shoppingCartItem = shoppingCartItems.get(i);
            qty += shoppingCartItem.getQty();
        }

        return qty;
    }

    public static void clearCart() {

        List<Product> shoppingCartProducts = getShoppingCartProducts();
        List<Combo> shoppingCartCombos = getShoppingCartCombos();
        Product product;
        Combo combo;

        // Each row is saved with qty 0 and addedToCart false, so later cart queries no longer
        // return it.
        for (int i = 0; i < shoppingCartProducts.size(); i++) {
            product = shoppingCartProducts.get(i);
            product.setQty(0);
            product.setAddedToCart(false);
            product.save();
        }

        for (int i = 0; i < shoppingCartCombos.size(); i++) {
            combo = shoppingCartCombos.get(i);
            combo.setQty(0);
            combo.setAddedToCart(false);
            combo.save();
        }
    }
}
