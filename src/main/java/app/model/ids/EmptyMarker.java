/*
 * Class with no members; its instances carry no data.
 */
package app.model.ids;

public class EmptyMarker {

}
