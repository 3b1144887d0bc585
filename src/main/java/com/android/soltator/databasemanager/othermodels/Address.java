/*
 * Serializable postal address with public fields, plus static helpers that turn two-letter state
 * codes into full state names and back. Codes and names live in parallel arrays: a code's index in
 * the code array is its name's index in the name array, so each country's pair of arrays must
 * match in length and order. Only "br" selects Brazilian arrays; any other country, including
 * null, uses the US arrays. For Brazil ship-to, names come from a comma-separated code list in
 * remote config mapped through BrazilStates, while codes come from a resource array.
 */
package com.android.soltator.databasemanager.othermodels;

import android.text.TextUtils;

import app.states.BrazilStates;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;

import com.soltator.android.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Address  implements Serializable {

    public String name;
    public String company;
    public String phone;
    public String street;
    public String street2;
    public String zip;
    public String city;
    public String state;
    public String country;

    public String vat_code;
    public String vat_number;

    public EasyPost external_id;

    public void applyBrazilStripping() {
        if ("br".equals(country)) {
            // Keeps digits only, so "12.345-678" becomes "12345678"; vat_number and zip must both
            // be non-null here because replaceAll is called on them.
            vat_number = vat_number.replaceAll("[^\\d]", "");
            zip = zip.replaceAll("[^\\d]", "");
        }
    }

    public String getStateCode(android.content.Context context) {
        // Without a context this returns null instead of reading resources; getStateName below has
        // no such guard.
        if (context != null) {
            return Address.getStateCode(state, country, context);
        } else {
            return null;
        }
    }

    public String getStateName(android.content.Context context) {
        return Address.getStateName(state, country, context);
    }

    public static class EasyPost implements Serializable {
        public String easypost;
    }

    /**
     * Shorthand that assumes the US lists.
     */
    public static String getStateCode(String state, android.content.Context context) {
        if (context != null) {
            return Address.getStateCode(state, "us", context);
        } else {
            return null;
        }
    }
    public  static String[] getStateCodes(android.content.Context context, String country) {
        return getStateCodes(context, country, false);
    }

    public static String[] getStateCodes(android.content.Context context, String country, boolean isShipTo) {
        String[] stateCodes;
        if ("br".equals(country)) {
            if (isShipTo) {
                stateCodes = context.getResources().getStringArray(R.array.br_state_codes_shipping);
            } else {
                stateCodes = context.getResources().getStringArray(R.array.br_state_codes);
            }
        } else {
            stateCodes = context.getResources().getStringArray(R.array.us_state_codes);
        }
        return stateCodes;
    }

    public static String[] getStates(android.content.Context context, String country) {
        return getStates(context, country, false);
    }

    public static String[] getStates(android.content.Context context, String country, boolean isShipTo) {
        String[] states;
        if ("br".equals(country)) {
            if (isShipTo) {

                RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
                String stringValue = remoteConfigManager.getStringValue(RemoteFlag.br_shipto_states);
                // An empty config value splits to an empty array, so no states are offered; a code
                // absent from statesByCode leaves a null name at that index.
                String[] codes = TextUtils.split(stringValue, ",");

                states = new String[codes.length];
                for (int i = 0; i < codes.length; i++) {
                    states[i] = BrazilStates.statesByCode.get(codes[i]);
                }
            } else {
                states = context.getResources().getStringArray(R.array.br_states);
            }
        } else {
            states = context.getResources().getStringArray(R.array.us_states);
        }
        return states;
    }



    public static String getStateName(String state, android.content.Context context) {
        return Address.getStateName(state, "us", context);
    }

    public static String getStateCode(String state, String country, android.content.Context context) {
        String stateCode = null;
        if (state == null) return stateCode;

        // Code lookup always uses the non-ship-to arrays.
        String[] stateCodes = getStateCodes(context, country);
        List<String> stateCodesList = Arrays.asList(stateCodes);

        // Two-character input is taken as a code and compared in lower case; "CA" matches if the
        // list holds "ca" and is returned as "CA", unchanged.
        if (state.length() == 2) {
            if (stateCodesList.contains(state.toLowerCase(Locale.US))) {
                stateCode = state;
            }
        } else {
            // Longer input must match a name exactly, including case; a name found at index 4
            // yields stateCodes[4].
            String[] states = getStates(context, country);
            int stateIndex = (Arrays.asList(states)).indexOf(state);
            if (stateIndex >= 0) {
                stateCode = stateCodes[stateIndex];
            }
        }

        return stateCode;
    }

    public static String getStateName(String state, String country, android.content.Context context) {
        return getStateName(state, country, false, context);
    }

    public static String getStateName(String state, String country, boolean isShipTo, android.content.Context context) {
        String stateName = null;
        if (state == null) return stateName;

        // Names and codes below are read with the same ship-to flag so that their indexes pair up.
        String[] states = getStates(context, country, isShipTo);

        // A name is returned only if it appears exactly in the list; a code is compared with case
        // kept, unlike getStateCode, so "ca" and "CA" can give different results.
        if (state.length() > 2) {
            if ((Arrays.asList(states)).indexOf(state) >= 0) {
                stateName = state;
            }
        } else {
            String[] stateCodes = getStateCodes(context, country, isShipTo);
            List<String> stateCodesList = Arrays.asList(stateCodes);
            if (stateCodesList.contains(state)) {
                int stateIndex = stateCodesList.indexOf(state);
                stateName = states[stateIndex];
            }
        }

        return stateName;
    }

}
