package wheel;

/** Told when a wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelListView wheel, int oldValue, int newValue);
}
