/*
 * Shows one image file by wrapping its path in a small HTML page, with the image centred in a
 * zoomable WebView. The path comes from the "IMAGE" intent extra. The page is loaded against a
 * file base URL so the image can be read from local storage. The tracker records the page view on
 * each resume and dispatches on destroy.
 */
package de.elvaza.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import de.elvaza.R;
import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;

import java.io.File;

/**
 * Activity to display a full image.
 */
public class Image extends Activity {
	/**
	 * WebView holding the image.
	 */
	private WebView webView;
	/**
	 * Image to display (absolute path).
	 */
	private String imagePath;

	/**
	 * Google tracker.
	 */
	private com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
	
	/**
	 * Create the activity for viewing images.
	 * 
	 * @param savedInstanceState Saved instance state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        tracker = AnalyticsManager.getTracker(this);

        this.setTitle(getTitle() + AppUtils.getTitleSeparator(this) +
                getString(R.string.title_image));

        setContentView(R.layout.image);

		// The "IMAGE" extra is required, because the encoding and File calls below use imagePath.
		final Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("IMAGE")) {
			imagePath = extras.getString("IMAGE");
		}

		final String mime = "text/html";
		final String encode = "utf-8";
		// The path is HTML-escaped so quotes or ampersands in a file name cannot end the src
		// attribute early.
		final String imgTag = "<img src=\"" + TextUtils.htmlEncode(imagePath) + "\" border=\"0\"/>";
		final String htmlData = "<html><table border=\"0\" style=\"width: 100%; height: 100%;\"><tr><td align=\"center\" valign=\"middle\">" +
				imgTag + "</td></tr></table></html>";

		webView = (WebView) findViewById(R.id.image);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setBackgroundResource(R.color.white);
		final String basePath = "file://" + new File(imagePath).getParent();
		webView.loadDataWithBaseURL(basePath, htmlData, mime, encode, "");
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tracker.dispatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.trackPageView("/" + getLocalClassName());
    }
}
