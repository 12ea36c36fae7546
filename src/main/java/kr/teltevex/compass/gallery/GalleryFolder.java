/*
 * Shows a grid of image folders once the app can read images, asking for READ_MEDIA_IMAGES on API
 * 33 and later and for WRITE_EXTERNAL_STORAGE on older versions. onCreate asks for the permission
 * with request code 2, and onRequestPermissionsResult handles a denial. onResume builds the
 * FolderAdapter grid only while the permission is granted. onResume runs again after the
 * permission dialog closes, so the grid can appear then. The static instance lets GalleryList
 * finish this screen. The static prefKey names the preference that the close action removes.
 */
package kr.teltevex.compass.gallery;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import adapters.FolderAdapter;
import kr.teltevex.compass.R;
import kr.teltevex.compass.AdUtils;

public class GalleryFolder extends AppCompatActivity
{	
	/**
	 * Static, so GalleryList shares it, and a key set by an earlier launch's intent extra stays in
	 * place.
	 */
	public static String prefKey = "url";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while no instance is alive.
	 */
	protected static GalleryFolder instance = null;
	
    /** Called when the activity is first created. */
    
	@Override
    public final void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        instance = this;
        setContentView(R.layout.gallery_folder);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		// A missing or empty extra leaves prefKey as it was, which can be a value from an earlier
		// launch.
		String extraKey = getIntent().getStringExtra("Gallery Folder");
		if (extraKey != null && extraKey.length() > 0)
			prefKey = extraKey;
		
		// The same API-level split appears in onRequestPermissionsResult, onResume and
		// GalleryList.onResume, and all four must stay in step.
		if (Build.VERSION.SDK_INT >= 33)
		{
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_MEDIA_IMAGES}, 2);
		}
		else
		{
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		}
	}
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
    	// onOptionsItemSelected matches this item by its id of 1.
    	MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, R.string.close).setIcon(R.drawable.action_cancel), MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected final void onDestroy()
	{
		super.onDestroy();
		instance = null;
	}
	
	@Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
        // Handle item selection
        switch (item.getItemId())
        {
        case 1:
        	// Close removes the preference stored under prefKey and then finishes. apply writes
        	// asynchronously.
        	SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        	prefs.remove(prefKey);
			prefs.apply();
        	finish();
        	break;
		case android.R.id.home:
			finish();
			break;
		}
		
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This is the request code used in onCreate.
		if (requestCode == 2)
		{
			// An empty result array, from an interrupted request, counts as a denial.
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
			{
				boolean showRationale;					
				if (Build.VERSION.SDK_INT >= 33)
					showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES);
				else
					showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// After a denial, a false result usually means the system will no longer show the
				// dialog. In that case the screen stays open with a message anchored to the
				// content view instead of closing.
				if (showRationale)
				{
					Toast.makeText(this, getString(R.string.permission_error) + " (storage)", Toast.LENGTH_LONG).show();
					finish();
				}
				else
				{
					View coordView = findViewById(android.R.id.content);
					AdUtils.showPermissionMessage(this, getString(R.string.permission_error) + " (storage)", coordView);
				}
			}
		}
	}
	
    @Override
    protected final void onResume()
    {
        super.onResume();

        int Status;
		if (Build.VERSION.SDK_INT >= 33)
			Status = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
		else
			Status = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The adapter and click listener are rebuilt on every resume. Without the permission the
        // grid stays empty.
        if (Status == PackageManager.PERMISSION_GRANTED)
        {
        	GridView gridview = findViewById(R.id.gridview_folder);
        	FolderAdapter Adapter = new FolderAdapter(this);
        	gridview.setAdapter(Adapter);
        	gridview.setOnItemClickListener(new FolderClickListener(this, Adapter));
        }
    }
}
