/*
 * Shows the images of one bucket in a grid, 40 per page, with left and right arrows. onStart binds
 * the arrow views and reads "Bucket Count". onResume runs after it and creates the ImageAdapter
 * for "Bucket ID" at the current pageIndex, then refreshes the arrows. Each click moves pageIndex,
 * updates the controls and tells the adapter which page to show. Close clears the shared
 * preference and finishes both this screen and the folder screen.
 */
package kr.teltevex.compass.gallery;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import adapters.ImageAdapter;
import kr.teltevex.compass.R;

public class GalleryList extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Taken from GalleryFolder.instance in onCreate, and null if that screen is gone.
     */
    GalleryFolder folderActivity;
    /**
     * Stays null until onResume runs with the permission granted, and onClick calls into it.
     */
    ImageAdapter imageAdapter = null;
    private int pageIndex = 0;
    /**
     * The default of 1 keeps (imageCount - 1) / 40 at 0.
     */
    private int imageCount = 1;
    private Button left;
    private Button right;
    private TextView center;
    private TextView center2;
    private LinearLayout arrow;
    /**
     * Static and never assigned here; onWindowFocusChanged only dismisses it.
     */
    protected static ProgressDialog progressDialog;   
    
    @Override
    public final void onClick(View v)
	{
    	switch (v.getId())
		{
    	case R.id.button_left :
			do
			{
				// Clamped at 0. The button stays disabled until updatePagination enables it again.
				pageIndex--;
				if (pageIndex < 0)
					pageIndex = 0;
				
				left.setEnabled(false);
			}
			while (false);
			break;
			
    	case R.id.button_right :
    		do
    		{
    			pageIndex++;
    			// Clamped to the last page. With 85 images that page is 84 / 40 = 2, and pages 0,
    			// 1 and 2 hold images 1–40, 41–80 and 81–85.
    			if (pageIndex > (imageCount - 1) / 40)
    				pageIndex = (imageCount - 1) / 40;
    			
    			right.setEnabled(false);
    		}
    		while (false);
    		break;
		}
    	
    	updatePagination();
    	imageAdapter.setPage(pageIndex);
	}


	@Override
    public final void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_list);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		folderActivity = GalleryFolder.instance;
	};

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, R.string.close).setIcon(R.drawable.action_cancel), MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
    }

	@Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
        // Handle item selection
        switch (item.getItemId())
        {
        case 1:
        	SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        	prefs.remove(GalleryFolder.prefKey);
        	prefs.apply();
			if (folderActivity != null) folderActivity.finish();
        	finish();
        	break;
		case android.R.id.home:
			finish();
			break;
		}
		
        return super.onOptionsItemSelected(item);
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

        if (Status == PackageManager.PERMISSION_GRANTED)
        {
        	GridView gridview = findViewById(R.id.gridview_list);
        	String bucketID = getIntent().getStringExtra("Bucket ID");
			// A missing or empty bucket id falls back to "0".
			if (bucketID == null || bucketID.length() == 0) bucketID = "0";
        	imageAdapter = new ImageAdapter(this, bucketID);
        	// The page is set before the adapter is attached, so a resumed screen keeps the page
        	// it was showing.
        	imageAdapter.setPage(pageIndex);
			gridview.setAdapter(imageAdapter);
        	gridview.setOnItemClickListener(new ImageClickListener(this));
        	updatePagination();
        }
    }
    
    @Override
    protected final void onStart()
    {
    	super.onStart();

		arrow = findViewById(R.id.layout_arrow);
		left = findViewById(R.id.button_left);
		right = findViewById(R.id.button_right);
		center = findViewById(R.id.button_center1);
		center2 = findViewById(R.id.button_center2);

		left.setOnClickListener(this);
		right.setOnClickListener(this);
		// Read here because onStart runs before onResume, where updatePagination first uses it.
		imageCount  	= getIntent().getIntExtra("Bucket Count", 1);
    }
    
    private void updatePagination()
    {
    	// With 40 images or fewer the arrow row is left as the layout set it, and no labels are
    	// written.
    	if (imageCount <= 40) return;
    	
 		arrow.setVisibility(View.VISIBLE);
   	
   		if (pageIndex == 0)
   			left.setVisibility(View.INVISIBLE);
   		else if (pageIndex >= 1)
   		{
   			left.setEnabled(true);
   			left.setVisibility(View.VISIBLE);
   		}
   		// On the last page the right arrow is hidden: page 2 of 85 gives 3 * 40 = 120 >= 85.
   		if ((pageIndex + 1) * 40 >= imageCount)
   			right.setVisibility(View.INVISIBLE);
   		else
   		{
   			right.setEnabled(true);
  			right.setVisibility(View.VISIBLE);
   		}
   		
   		// Builds the range label. Page 2 of 85 gives "81 ~ 85" and " / 85", with the end capped at
   		// imageCount.
   		String text = Integer.toString(pageIndex * 40 + 1) + " ~ " + Integer.toString((Math.min((pageIndex + 1) * 40, imageCount)));
		String total = " / " + imageCount;
		center.setText(text);
		center2.setText(total);
    }
    
    @Override
    public final void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	// dismiss can throw IllegalArgumentException when the dialog's window is no longer
    	// attached. That exception is caught and logged.
    	try
		{
    		if (progressDialog != null && progressDialog.isShowing())
    		{
				progressDialog.dismiss();
    		}
		}
    	catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
    }
}
