// Stand-in for Google Play services' OnSuccessListener (tasks API).
package tasks;

public interface OnSuccessListener {
    void onSuccess(Object result);
}
