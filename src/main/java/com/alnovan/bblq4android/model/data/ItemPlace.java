/*
 * Place record: time range, id, name, coordinates, address parts, picture, type and operate.
 */
package com.alnovan.bblq4android.model.data;

public class ItemPlace {
    public long start;
    public long end;
    public String id;
    public String name;
    public double longitude;
    public double latitude;
    public String province;
    public String city;
    public String district;
    public String detail;
    public String picture;
    public int type;
    public int operate;
}
