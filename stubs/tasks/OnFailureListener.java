// Stand-in for Google Play services' OnFailureListener (tasks API).
package tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
