package android.databinding;

/**
 * The app's data binding component. It is empty because no layout here uses an instance binding
 * adapter, so there is nothing for a component to supply.
 */
public interface DataBindingComponent {
}
