/*
 * Serializes to the body of updateCart with one JSON key per field name, so renaming a field
 * changes what is sent. The boxed shipping_option_id may be null, while ice_pack always carries a
 * value.
 */
package com.android.vivino.requestbodies;

/** Changes a cart's coupon, shipping destination, ice pack and shipping option. */
public class PutCartBody {
    public String coupon_code;
    public String shipping_country;
    public String shipping_state;
    public boolean ice_pack;
    public String shipping_zip;
    public Long shipping_option_id;

    public PutCartBody(String coupon_code, String shipping_country, String shipping_state, boolean ice_pack, String shipping_zip, Long shipping_option_id) {
        this.coupon_code = coupon_code;
        this.shipping_country = shipping_country;
        this.shipping_state = shipping_state;
        this.ice_pack = ice_pack;
        this.shipping_zip = shipping_zip;
        this.shipping_option_id = shipping_option_id;
    }
}
