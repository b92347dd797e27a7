/*
 * SEARCH_URL is read once, when Protocol is first initialized, so the property must be set before
 * then to take effect.
 */
package com.symelio.karaoke;

/**
 * What the screens that call YouTube share: the address of YouTube Data API v3 search. The system
 * property "youtube.search" points it elsewhere, e.g. at the stand-in in stubs/.
 */
public interface Protocol {
	String SEARCH_URL = System.getProperty("youtube.search", "https://www.googleapis.com/youtube/v3/search");
}
