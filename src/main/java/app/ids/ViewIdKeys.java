/*
 * Holds one public static int field set to a fixed numeric value.
 */
package app.ids;

public abstract class ViewIdKeys {
    public static int view_tree_saved_state_registry_owner = 2131369662;
}
