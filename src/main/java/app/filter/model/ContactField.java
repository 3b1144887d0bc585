/*
 * Maps each contact field to the key string used for it; several constants can share one key.
 */
package app.filter.model;

public enum ContactField {
    EMAIL("email"),
    NAME("name"),
    COMPANY("company"),
    VAT_NUMBER("vat_number"),
    VAT_CODE("vat_code"),
    PHONE("phone"),
    STREET1("street1"),
    STREET2("street2"),
    ZIP("zip"),
    CITY("city"),
    STATE("state"),
    /**
     * COUNTY and PROVINCE reuse the "state" key, so a lookup by key cannot tell them from STATE.
     */
    COUNTY("state"),
    PROVINCE("state"),
    COUNTRY("country");

    public String apiName;

    ContactField(String apiName) {
        this.apiName = apiName;
    }
}
