/*
 * Holds two public static int fields set to fixed numeric values.
 */
package app.tags;

public abstract class ViewTagKeys {
    public static int is_pooling_container_tag = 2131364879;
    public static int pooling_container_listener_holder_tag = 2131366710;
}
