/*
 * Defines location and purchase media types, each as a compile-time constant string and as a
 * shared instance built from a short name by the base constructor.
 */
package com.selvavel.rest.representation.paypal;

import com.selvavel.rest.representation.SelvavelMediaType;

public class PaypalMediaType extends SelvavelMediaType {

    //--------------------- LOCATION
    public static final String LOCATION_TYPE = "application/vnd.com.nsn.selvavel.location+json;charset=UTF-8;ver=0.9";
    /**
     * Nothing here ties this short name to LOCATION_TYPE, so keep both in step when editing
     * either.
     */
    public static final PaypalMediaType LOCATION = new PaypalMediaType("location");

    //--------------------- PURCHASE
    public static final String PURCHASE_TYPE = "application/vnd.com.nsn.selvavel.purchase+json;charset=UTF-8;ver=0.9";
    public static final PaypalMediaType PURCHASE = new PaypalMediaType("purchase");

    public PaypalMediaType(String type) {
        super(type);
    }
}
