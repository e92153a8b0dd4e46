/*
 * Wikipedia search source for the external content screen. buildUrl makes a search API request
 * URL, parseItems turns the JSON reply into titled items with article URLs, and createIntent opens
 * an item's URL in a viewer. Both URL prefixes are built from resources and preferences on first
 * use and cached for the life of the activity instance. The lifecycle methods report a page view
 * on each resume and dispatch queued analytics on destroy.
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

public class Wikipedia extends AbstractExternalContent
{
    private String searchUrlPrefix;
    private String articleUrlPrefix;
    private GoogleAnalyticsTracker tracker;
    
    @Override
    public Intent createIntent(ExternalContentItem item)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
    }

    @Override
    public String getSourceTitle()
    {
        return getTitle() + AppUtils.getTitleSeparator(this) + getString(R.string.title_wikipedia);
    }
    
    @Override
    public String buildUrl(String searchTerms)
    {
        // The prefix is built only once, so later changes to the language or limit preference
        // apply only in a new instance.
        if (TextUtils.isEmpty(searchUrlPrefix))
        {
            String language = getSharedPrefs().getString(getString(R.string.prefkey_wikipedia_language), 
                getString(R.string.prefdefault_wikipedia_language));
            // The default limit is a numeric string resource. It seeds getInt and replaces any
            // stored limit below one, so a stored 0 falls back to the default.
            int maxResults = Integer.parseInt(getString(R.string.prefdefault_wikipedia_result_limit));
            maxResults = getSharedPrefs().getInt(getString(R.string.prefkey_wikipedia_result_limit), maxResults);
            if (maxResults < 1)
            {
                maxResults = Integer.parseInt(getString(R.string.prefdefault_wikipedia_result_limit));
            }
            
            // The prefix ends with the search parameter name, so each call only appends the search
            // terms to the cached prefix.
            StringBuilder urlBuilder = new StringBuilder()
                .append(getString(R.string.wiki_url_protocol))
                .append(language)
                .append(getString(R.string.wiki_url_api_mainchunk))
                .append("?")
                .append(getString(R.string.wiki_url_api_param_action))
                .append("=")
                .append(getString(R.string.wiki_url_api_action))
                .append("&")
                .append(getString(R.string.wiki_url_api_param_limit))
                .append("=")
                .append(maxResults)
                .append("&")
                .append(getString(R.string.wiki_url_api_param_format))
                .append("=")
                .append(getString(R.string.wiki_url_api_format))
                .append("&")
                .append(getString(R.string.wiki_url_api_param_search))
                .append("=");
            searchUrlPrefix = urlBuilder.toString();
        }
        
        return searchUrlPrefix + searchTerms;
    }

    @Override
    public ArrayList parseItems(String response)
    {
        ArrayList titles = new ArrayList();
        try
        {
            // the second element of the response holds the matching page titles
            JSONArray data = new JSONArray(response);
            JSONArray titleArray = data.getJSONArray(1);
            for (int i = 0; i < titleArray.length(); i++)
            {
                String title = titleArray.getString(i);
                // Each title gets its article URL from buildArticleUrl, which caches its prefix in
                // the same way.
                titles.add(new ExternalContentItem(this, title, buildArticleUrl(title)));
            }
        }
        catch (Exception e)
        {
        }
        
        // On any JSON error, the titles parsed so far are returned, possibly none.
        return titles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onCreate sets tracker before onResume or onDestroy, which both use it, can run.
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

    public String buildArticleUrl(String pageTitle)
    {
        // This prefix is cached like the search prefix. The language is read separately, but from
        // the same preference key.
        if (TextUtils.isEmpty(articleUrlPrefix))
        {
            String language = getSharedPrefs().getString(getString(R.string.prefkey_wikipedia_language), 
                getString(R.string.prefdefault_wikipedia_language));
            
            articleUrlPrefix = getString(R.string.wiki_url_protocol)+language+getString(R.string.wiki_url_article_mainchunk);
        }
        
        return articleUrlPrefix+pageTitle;
    }
}
