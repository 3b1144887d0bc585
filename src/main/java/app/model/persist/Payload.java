/*
 * Serializable value holder; of the constructor's four arguments only label is stored.
 */
package app.model.persist;

import java.io.Serializable;

public class Payload implements Serializable {

    public Payload(String user, String label, String vendor, String variation) {
        this.label = label;
        Boolean c = false;
    }

    public String label;
    
}
