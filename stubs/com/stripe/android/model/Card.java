/*
 * Card details are cleaned once, at build time: the Builder collects them, and the private
 * constructor strips spaces and dashes from the number and trims the CVC. For example, "4242
 * 4242-4242 4242" is kept as "4242424242424242", so getBrand and validateCVC match the prefixes
 * and the digit rule against the cleaned text. Brands are tried in a fixed order, and the first
 * prefix that matches wins.
 */
package com.stripe.android.model;

/**
 * Stand-in for the Stripe Android SDK's card: number, expiry, CVC and billing address, with the
 * SDK's brand detection by number prefix and its CVC check (digits only; four for American
 * Express, three for other known brands, three or four for an unknown brand).
 */
public class Card {

    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String UNIONPAY = "UnionPay";
    public static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String name;
    private final String addressLine1;
    private final String addressLine2;
    private final String addressCity;
    private final String addressState;
    private final String addressZip;
    private final String addressCountry;
    private final String currency;

    private Card(Builder b) {
        number = b.number == null ? null : b.number.replaceAll("[\\s-]", "");
        expMonth = b.expMonth;
        expYear = b.expYear;
        cvc = b.cvc == null ? null : b.cvc.trim();
        name = b.name;
        addressLine1 = b.addressLine1;
        addressLine2 = b.addressLine2;
        addressCity = b.addressCity;
        addressState = b.addressState;
        addressZip = b.addressZip;
        addressCountry = b.addressCountry;
        currency = b.currency;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    /** The card's brand, read from its number's prefix. */
    public String getBrand() {
        if (number == null || number.isEmpty()) {
            return UNKNOWN;
        }
        if (starts("34", "37")) {
            return AMERICAN_EXPRESS;
        }
        if (starts("60", "64", "65")) {
            return DISCOVER;
        }
        if (starts("35")) {
            return JCB;
        }
        if (starts("300", "301", "302", "303", "304", "305", "309", "36", "38", "39")) {
            return DINERS_CLUB;
        }
        if (starts("4")) {
            return VISA;
        }
        if (starts("2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229", "223",
                "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271",
                "2720", "50", "51", "52", "53", "54", "55", "67")) {
            return MASTERCARD;
        }
        if (starts("62")) {
            return UNIONPAY;
        }
        return UNKNOWN;
    }

    private boolean starts(String... prefixes) {
        for (String prefix : prefixes) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the CVC has the form the card's brand asks for. */
    public boolean validateCVC() {
        if (cvc == null || cvc.isEmpty() || !cvc.matches("[0-9]+")) {
            return false;
        }
        String brand = getBrand();
        if (AMERICAN_EXPRESS.equals(brand)) {
            return cvc.length() == 4;
        }
        if (UNKNOWN.equals(brand)) {
            return cvc.length() == 3 || cvc.length() == 4;
        }
        return cvc.length() == 3;
    }

    /** Builds a card from its number, expiry and CVC, with optional billing details. */
    public static class Builder {
        private final String number;
        private final Integer expMonth;
        private final Integer expYear;
        private final String cvc;
        private String name;
        private String addressLine1;
        private String addressLine2;
        private String addressCity;
        private String addressState;
        private String addressZip;
        private String addressCountry;
        private String currency;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder addressLine1(String line) {
            this.addressLine1 = line;
            return this;
        }

        public Builder addressLine2(String line) {
            this.addressLine2 = line;
            return this;
        }

        public Builder addressCity(String city) {
            this.addressCity = city;
            return this;
        }

        public Builder addressState(String state) {
            this.addressState = state;
            return this;
        }

        public Builder addressZip(String zip) {
            this.addressZip = zip;
            return this;
        }

        public Builder addressCountry(String country) {
            this.addressCountry = country;
            return this;
        }

        public Builder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
