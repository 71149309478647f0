// Stand-in for androidx.databinding's ObservableField (databinding-runtime is not served here):
// a holder of one value, with only the members that this project calls.
package androidx.databinding;

public class ObservableField<T> {
    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /**
     * Unlike databinding's ObservableField, set here notifies no observers.
     */
    public void set(T value) {
        this.value = value;
    }
}
