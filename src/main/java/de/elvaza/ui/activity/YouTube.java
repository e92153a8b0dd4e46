/*
 * YouTube video search source for the external content screen. buildUrl forms a search API
 * request, and parseItems reads video titles and ids from the JSON reply. createIntent opens a
 * video in the YouTube app when one can take it, and otherwise opens it as a plain URL. The
 * request prefix is built once per instance from resources and preferences. Analytics page views
 * are tracked on resume and dispatched on destroy.
 */
package de.elvaza.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import de.elvaza.AnalyticsManager;
import de.elvaza.AppUtils;
import de.elvaza.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouTube extends AbstractExternalContent
{
    private String searchUrlPrefix;
    private GoogleAnalyticsTracker tracker;

    @Override
    public ArrayList parseItems(String response)
    {
        ArrayList videos = new ArrayList();
        try
        {
            JSONObject data = new JSONObject(response);
            // Each entry of items must carry snippet.title and id.videoId. An entry without them
            // throws and ends parsing, leaving the videos collected so far.
            JSONArray items = data.getJSONArray("items");
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                String videoTitle = snippet.getString("title");
                
                JSONObject id = item.getJSONObject("id");
                String videoId = id.getString("videoId");
                // The watch URL carries the video id as a query parameter, so createIntent can
                // read it back.
                String videoUrl = getString(R.string.youtube_url_protocol)+
                    getString(R.string.youtube_url_video_mainchunk)+
                    "?"+
                    getString(R.string.youtube_url_video_param_video)+
                    "="+
                    videoId;
                        
                videos.add(new ExternalContentItem(this, videoTitle, videoUrl));
            }
        }
        catch (Exception e)
        {
        }
        
        // A reply that is not a JSON object with an items array yields an empty list.
        return videos;
    }

    @Override
    public String buildUrl(String searchTerms)
    {
        // The prefix is built once per instance, so a later change to the result limit preference
        // is not picked up here.
        if (TextUtils.isEmpty(searchUrlPrefix))
        {
            int maxResults = Integer.parseInt(getString(R.string.prefdefault_youtube_result_limit));
            maxResults = getSharedPrefs().getInt(getString(R.string.prefkey_youtube_result_limit), maxResults);
            // A stored limit below one, such as 0 or -5, is replaced by the default resource
            // value.
            if (maxResults < 1)
            {
                maxResults = Integer.parseInt(getString(R.string.prefdefault_youtube_result_limit));
            }
            
            StringBuilder urlBuilder = new StringBuilder()
                .append(getString(R.string.youtube_url_protocol))
                .append(getString(R.string.youtube_url_api_mainchunk))
                .append("?")
                .append(getString(R.string.youtube_url_api_param_part))
                .append("=")
                .append(getString(R.string.youtube_url_api_part))
                .append("&")
                .append(getString(R.string.youtube_url_api_param_maxresults))
                .append("=")
                .append(maxResults)
                .append("&")
                .append(getString(R.string.youtube_url_api_param_key))
                .append("=")
                .append(getString(R.string.youtube_url_api_key))
                .append("&")
                .append(getString(R.string.youtube_url_api_param_search))
                .append("=");
            searchUrlPrefix = urlBuilder.toString();
        }
        
        // The search terms are appended as given after the last parameter name.
        return searchUrlPrefix + searchTerms;
    }

    @Override
    public String getSourceTitle()
    {
        return getTitle() + AppUtils.getTitleSeparator(this) + getString(R.string.title_youtube);
    }

    @Override
    public Intent createIntent(ExternalContentItem item)
    {
        // The id is taken from the v query parameter, so it is found only when the video parameter
        // name used in parseItems is v.
        Uri videoUrl = Uri.parse(item.url);
        
        // prefer the YouTube app, fall back to the plain video URL
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoUrl.getQueryParameter("v")));
        if (AppUtils.isIntentResolvable(this, appIntent))
        {
            return appIntent;
        }
        else
        {
            return new Intent(Intent.ACTION_VIEW, videoUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The tracker is set here, before onResume and onDestroy use it.
        tracker = AnalyticsManager.getTracker(this);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        tracker.dispatch();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        tracker.trackPageView("/" + getLocalClassName());
    }
}
