/*
 * Maps two-letter lowercase codes to the names of Brazil's 26 states and the Federal District, 27
 * entries in all. The map is filled once in a static initializer when the class loads, and the
 * names keep their Portuguese accents.
 */
package app.states;

import java.util.HashMap;
import java.util.Map;

public class BrazilStates {
    /**
     * Keys are lowercase and matched exactly, so get("SP") returns null while get("sp") returns
     * "São Paulo"; normalise case before lookup.
     */
    public static final Map<String,String> statesByCode;
    static {
        statesByCode = new HashMap<String,String>();
        statesByCode.put("ac", "Acre");
        statesByCode.put("al", "Alagoas");
        statesByCode.put("ap", "Amapá");
        statesByCode.put("am", "Amazonas");
        statesByCode.put("ba", "Bahia");
        statesByCode.put("ce", "Ceará");
        statesByCode.put("df", "Distrito Federal");
        statesByCode.put("es", "Espírito Santo");
        statesByCode.put("go", "Goiás");
        statesByCode.put("ma", "Maranhão");
        statesByCode.put("mt", "Mato Grosso");
        statesByCode.put("ms", "Mato Grosso do Sul");
        statesByCode.put("mg", "Minas Gerais");
        statesByCode.put("pa", "Pará");
        statesByCode.put("pb", "Paraíba");
        statesByCode.put("pr", "Paraná");
        statesByCode.put("pe", "Pernambuco");
        statesByCode.put("pi", "Piauí");
        statesByCode.put("rj", "Rio de Janeiro");
        statesByCode.put("rn", "Rio Grande do Norte");
        statesByCode.put("rs", "Rio Grande do Sul");
        statesByCode.put("ro", "Rondônia");
        statesByCode.put("rr", "Roraima");
        statesByCode.put("sc", "Santa Catarina");
        statesByCode.put("sp", "São Paulo");
        statesByCode.put("se", "Sergipe");
        statesByCode.put("to", "Tocantins");
    }

}
