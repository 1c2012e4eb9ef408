/*
 * Partner record filled by Gson and parceled through JsonParcelable, so every field, including the
 * nested DocumentPDF and the communication modes, travels as JSON. NetworkCare copies its id,
 * name, address and phone number when a partner is shown as a care provider.
 */
package com.selvivan.henner.core.models.resMed;

import com.selvivan.henner.core.models.JsonParcelable;

import java.util.List;

/**
 * A ResMed care professional or network.
 */
public class ResMedPartner extends JsonParcelable {

    private String id;

    private String name;

    /**
     * Gson maps the JSON string to the PartnerType constant by name; an unknown name leaves the
     * field null.
     */
    private PartnerType type;

    private String phoneNumber;

    private String address;

    /**
     * Primitive doubles, so missing coordinates read as 0.0 rather than null.
     */
    private double latitude;

    private double longitude;

    private String website;

    private DocumentPDF documentPdf;

    private String gender;

    /**
     * These lists stay null when the JSON omits them, so each must be checked before iterating.
     */
    private List<String> agreements;

    private List<String> languages;

    private List<String> specialties;

    private List<String> descriptions;

    private List<ResMedCommunicationMode> communicationModes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PartnerType getType() {
        return type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getWebsite() {
        return website;
    }

    public DocumentPDF getDocumentPdf() {
        return documentPdf;
    }

    public String getGender() {
        return gender;
    }

    public List<String> getAgreements() {
        return agreements;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public List<String> getSpecialties() {
        return specialties;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    public List<ResMedCommunicationMode> getCommunicationModes() {
        return communicationModes;
    }
}
