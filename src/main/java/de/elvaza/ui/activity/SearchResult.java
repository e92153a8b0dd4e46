package de.elvaza.ui.activity;

/**
 * One hit of the image search, with the fields of its JSON result.
 */
class SearchResult {
	String content;
	String contentNoFormatting;
	String gsearchResultClass;
	String height;
	String imageId;
	String originalContextUrl;
	String tbHeight;
	String tbUrl;
	String tbWidth;
	String title;
	String titleNoFormatting;
	String unescapedUrl;
	String url;
	String visibleUrl;
	String width;

	/**
	 * The GoogleImages argument is not stored; every field starts null until it is set.
	 */
	SearchResult(GoogleImages images) {
		super();
	}
}
