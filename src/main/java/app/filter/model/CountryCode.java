/*
 * Pairs country constants with lowercase two-letter codes and resolves a code string back to its
 * constant.
 */
package app.filter.model;

public enum CountryCode {
    UNITED_STATES("us"),
    DENMARK("dk"),
    GERMANY("de"),
    GREAT_BRITAIN("gb"),
    MONACO("mc"),
    FRANCE("fr"),
    SPAIN("es"),
    NETHERLANDS("nl"),
    ITALY("it"),
    CANADA("ca"),
    SWITZERLAND("ch"),
    BELGIUM("be"),
    HONG_KONG("hk"),
    IRELAND("ie"),
    AUSTRALIA("au"),
    SINGAPORE("sg"),
    BRAZIL("br"),
    DEFAULT("default");

    public final String code;

    CountryCode(String code) {
        this.code = code;
    }

    /**
     * Scans every constant and compares with case-sensitive equals. An unknown or null code
     * returns DEFAULT, so "US" yields DEFAULT rather than UNITED_STATES.
     */
    public static final CountryCode fromCode(String code) {
        for (CountryCode countryCode : CountryCode.values()) {
            if (countryCode.code.equals(code)) {
                return countryCode;
            }
        }
        return DEFAULT;
    }
}
