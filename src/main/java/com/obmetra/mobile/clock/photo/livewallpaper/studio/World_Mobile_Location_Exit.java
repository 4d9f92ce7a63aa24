/*
 * Shows a yes/no exit prompt: Yes finishes this screen only, while No first starts the start
 * screen and then finishes, so the prompt does not stay on the back stack either way.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Asks whether to leave the app. Yes closes it; No goes back to the start screen.
 */
public class World_Mobile_Location_Exit extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.world_mobile_location_exit);

		findViewById(R.id.exit_yes).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.exit_no).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(World_Mobile_Location_Exit.this, World_StartActivity.class));
				finish();
			}
		});
	}
}
