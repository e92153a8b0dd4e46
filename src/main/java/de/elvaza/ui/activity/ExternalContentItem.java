/*
 * One search result of an external content source: a display title and the URL that the source's
 * createIntent opens.
 */
package de.elvaza.ui.activity;

public class ExternalContentItem
{
    final AbstractExternalContent content;
    
    public String title;
    public String url;
    
    public ExternalContentItem(AbstractExternalContent content, String title, String url)
    {
        this.content = content;
        this.title = title;
        this.url = url;
    }
}
