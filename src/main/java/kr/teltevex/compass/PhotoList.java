/*
 * Opens the system photo picker for one image whenever the activity resumes. onCreate copies a
 * non-empty "Gallery Folder" extra into the static galleryFolder and registers the picker launcher
 * with PhotoPickCallback, which receives a preferences editor. On API 29 and lower without
 * READ_EXTERNAL_STORAGE, onResume requests it with code 2 instead of opening the picker. A denial
 * shows an error and finishes.
 */
package kr.teltevex.compass;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PhotoList extends AppCompatActivity {
    /**
     * Static, so it is shared by all instances and keeps its value between launches. It is "url"
     * until an intent supplies a non-empty folder, and a missing or empty extra leaves the
     * previous value.
     */
    public static String galleryFolder = "url";
    ActivityResultLauncher pickMediaLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        setContentView(R.layout.photo_list);
        String inputGalleryFolder = getIntent().getStringExtra("Gallery Folder");
        if (inputGalleryFolder != null && inputGalleryFolder.length() > 0) {
            galleryFolder = inputGalleryFolder;
        }
        // Registered in onCreate because result launchers must be registered before the activity
        // starts.
        this.pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                new PhotoPickCallback(this, editor));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as from a cancelled request, is handled the same as a
        // denial.
        if (requestCode == 2 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // When no rationale should be shown, the error goes through AdUtils with the root
            // view; otherwise a long toast is used.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                View rootView = findViewById(android.R.id.content);
                AdUtils.showPermissionMessage(this, getString(R.string.permission_error) + " (storage)", rootView);
            } else {
                Toast.makeText(this, getString(R.string.permission_error) + " (storage)", Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Above API 29 the picker needs no storage permission, so it opens directly.
        if (Build.VERSION.SDK_INT > 29 || ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            this.pickMediaLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            return;
        }
        // Only reached on API 29 or lower, when the permission is missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 2);
        }
    }
}
