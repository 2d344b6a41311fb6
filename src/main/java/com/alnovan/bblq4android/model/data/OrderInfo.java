/*
 * Holds only an order's outtradeno.
 */
package com.alnovan.bblq4android.model.data;

public class OrderInfo {
    public String outtradeno;
}
