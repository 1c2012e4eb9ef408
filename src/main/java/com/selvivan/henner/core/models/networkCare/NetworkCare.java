/*
 * Provider record parceled through JsonParcelable, built either by Gson or from a ResMedPartner.
 */
package com.selvivan.henner.core.models.networkCare;

import com.selvivan.henner.core.models.JsonParcelable;
import com.selvivan.henner.core.models.resMed.ResMedPartner;

/**
 * A care-network provider.
 */
public class NetworkCare extends JsonParcelable {

    private String id;

    private String name;

    private String address;

    private Contact contact;

    /**
     * The no-argument constructor that Gson uses when deserializing.
     */
    public NetworkCare() {
    }

    /**
     * The details screen's view of a ResMed partner.
     */
    public NetworkCare(ResMedPartner partner) {
        id = partner.getId();
        name = partner.getName();
        address = partner.getAddress();
        // A Contact always exists after this constructor, even when the partner has no phone
        // number; the partner's coordinates, website and lists are not copied.
        contact = new Contact();
        contact.setPhoneNumber(partner.getPhoneNumber());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Contact getContact() {
        return contact;
    }
}
