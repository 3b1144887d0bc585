/*
 * Holds the ID of one XML resource, which Resources.getXml(id) opens as a parser.
 */
package com.soltator.android.marketsection;

public final class R$xml {

    public static final int remote_config_defaults = 0x7f150007;
}
