/*
 * Holds one mutable static int id in an uninstantiable abstract class.
 */
package resources.ids;

public abstract class CoilIds {
    public static int coil_request_manager = 2131363325;
}
