package androidx.databinding;

/**
 * The app's binding component: data binding normally generates this interface with a getter per
 * binding adapter class. The app's layouts use no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
