/*
 * Listener whose which number is fixed at construction and picks the preference it updates.
 */
package kr.teltevex.compass;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * which: 0 compassmode, 1 azimuthtype, 3 imageformat0 and 4 distanceunit show the newly chosen
 * entry as their summary; 2 (iscamera) enables compassback exactly when the camera is switched off.
 */
@SuppressWarnings("deprecation")
final class PrefChangeListener implements Preference.OnPreferenceChangeListener {
    final PrefActivity activity;
    final int which;

    PrefChangeListener(PrefActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference listPref;
        switch (this.which) {
            case 0:
                listPref = this.activity.compassModePref;
                break;
            case 1:
                listPref = this.activity.azimuthTypePref;
                break;
            case 2:
                // newValue is the switch's new Boolean, so turning the camera on disables
                // compassback.
                this.activity.findPreference("compassback").setEnabled(!((Boolean) newValue));
                return true;
            case 3:
                listPref = this.activity.imageFormatPref;
                break;
            default:
                listPref = this.activity.distanceUnitPref;
                break;
        }
        // findIndexOfValue maps the chosen value to its position, and the entry at that position
        // is the label the user saw; a value at index 2 shows entry 2.
        listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue((String) newValue)]);
        // Returning true lets the preference save the new value.
        return true;
    }
}
