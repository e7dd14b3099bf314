/*
 * Mutable holder for a single public order-number string, with no accessors.
 */
package com.sydefen.custom.data;

public class OrderNumber extends CoreObject {
    public String number;
}
