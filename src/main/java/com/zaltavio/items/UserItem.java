/*
 * Holds one user's profile as strings set once by the constructor; there are no setters, and id is
 * stored but never returned, so only name, email, mobile, city and address can be read back.
 */
package com.zaltavio.items;

public class UserItem {

    private String id, name, email, mobile, city, address;

    public UserItem(String id, String name, String email, String mobile, String city, String address) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.city = city;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
