package com.android.vivino.restmanager.vivinomodels;

import java.io.Serializable;
import java.math.BigDecimal;

/** A shipping option of a merchant. */
public class OptionBackend implements Serializable {
    public long id;
    public String name;
    public BigDecimal amount;
}
