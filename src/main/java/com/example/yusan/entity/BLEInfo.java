/*
 * Carries one row of the BLE table: row id, device address, name, state text and icon number.
 */
package com.example.yusan.entity;

public class BLEInfo {
    public int _id;
    public String address;
    public String name;
    public String state;
    public int icon;

    public BLEInfo(int _id, String address, String name, String state, int icon) {
        this._id = _id;
        this.address = address;
        this.name = name;
        this.state = state;
        this.icon = icon;
    }
    /**
     * For rows not yet stored: _id is left at 0.
     */
    public BLEInfo(String address,String name,String state,int icon){
    	this.address = address;
    	this.name = name;
    	this.state = state;
    	this.icon = icon;
    }
}
