/*
 * Shared compile-time constants: network and cache timeouts, analytics settings, feed and API base
 * URLs, string keys such as the KEY_MYTEAM intent extra, and table and column names. Extending
 * BaseColumns brings in the standard _ID and _COUNT column names for implementers.
 */
package com.fenravo.hockeynl;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns {

    public static final String AUTHORITY = "com.fenravo.hockeynl";

    /**
     * Every timeout named *_SECS is in seconds. DownloadFile multiplies READ_TIMEOUT_SECS and
     * CONNECT_TIMEOUT_SECS by 1000, giving 10000 ms and 15000 ms.
     */
    public static final int SERVER_TIMEOUT_SECS = 30;
    /**
     * 300 seconds is five minutes for both cache timeouts.
     */
    public static final int CACHE_TIMEOUT_SECS = 300;
    public static final int CACHE_IMAGE_TIMEOUT_SECS = 300;
    public static final int CONNECT_TIMEOUT_SECS = 15;
    public static final int READ_TIMEOUT_SECS = 10;

    // Google Analytics
    public static final int GOOGLE_DISPATCH_INTERVAL = 20; // in seconds 
    /**
     * Passed with GOOGLE_DISPATCH_INTERVAL to tracker.start in About.
     */
    public static final String GOOGLE_UA_KEY = "YOUR_GA_TRACKING_ID";

    /**
     * Sentinel string, distinct from DownloadFile's "ioexception" and "interrupted" markers.
     */
    public static final String RESULT_SET_EMPTY = "EMPTY_RESULT";
    public static final String COVER_URL = "http://m.sportsportal.example/feeds/hockeynlcover";

    /**
     * In milliseconds, unlike the *_SECS values: 1 * 1000 is one second.
     */
    public static final int SPLASH_TIMEOUT = 1 * 1000;

    /**
     * Several keys share a value. KEY_NEWS_TITLE and KEY_LIVESCORE_TITLE are both "title",
     * KEY_IDENTIFIER and KEY_LIVESCORE_IDENTIFIER are both "identifier", KEY_SEX and
     * KEY_LIVESCORE_SEX are both "sex", and KEY_NAME matches DB_SHORTNAME. In one map or bundle,
     * each such pair addresses the same entry.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_RULES_TYPE_OF_RULES = "type_of_rules";
    public static final String KEY_RULES_DETAIL_TITLE = "rules_title";
    public static final String KEY_RULES_DETAIL_DESCRIPTION = "rules_description";
    public static final String KEY_AGE = "age";
    public static final String KEY_SEX = "sex";
    public static final String KEY_COMP = "comp";
    public static final String KEY_GROUP = "group";
    /**
     * Extra set to true by BaseMenuListActivity.menuResponse when it opens MyTeam.
     */
    public static final String KEY_MYTEAM = "myteam";
    public static final String KEY_CLUBNAME = "clubname";
    public static final String KEY_CLUBID = "clubid";
    public static final String KEY_COMPID = "compid";
    public static final String KEY_KIND = "kind";
    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_NEWS_IMAGE = "image";
    public static final String KEY_NEWS_TITLE = "title";
    public static final String KEY_NEWS_LINK = "link";
    public static final String KEY_NEWS_SHARE_URL = "share_url";
    public static final String KEY_NEWS_DESCRIPTION = "description";
    public static final String KEY_NEWS_DATE = "date";
    public static final String KEY_NEWS_CATEGORY = "category";
    public static final String KEY_NEWS_DURATION = "duration";
    public static final String KEY_NEWS_RATING = "rating";
    public static final String KEY_NEWS_VIEWS = "views";
    public static final String KEY_NEWS_ENCLOSURE_URL = "enclosure_url";
    public static final String KEY_LIVESCORE_TITLE = "title";
    public static final String KEY_LIVESCORE_IDENTIFIER = "identifier";
    public static final String KEY_LIVESCORE_SEX = "sex";
    public static final String KEY_LIVESCORE_POWEREDBY = "showpoweredby";
    public static final String KEY_LIVESCORE_DETAIL_ID = "detail_id";
    public static final String KEY_CURRENT_NEWS_CATEGORY = "headlines";

    /**
     * Table names; the DB_ constants below them are column names.
     */
    public static final String DB_TABLE_NAME_FAVORITES = "favorites";
    public static final String DB_TABLE_NAME_CLUBS = "clubs";
    public static final String DB_TABLE_NAME_COMPANIES = "companies";
    public static final String DB_CLUB_ID = "club_id";
    public static final String DB_IDENTIFIER = "identifier";
    public static final String DB_AGE_ID = "age_id";
    public static final String DB_SEX_ID = "sex_id";
    public static final String DB_KIND_ID = "kind_id";
    public static final String DB_COMP_ID = "comp_id";
    public static final String DB_DISTRICT_ID = "district_id";
    public static final String DB_TEAM_NAME = "team_name";
    public static final String DB_TEAM_ID = "team_id";
    public static final String DB_SHORTNAME = "name";
    public static final String DB_LONGNAME = "long_name";
    public static final String DB_STREET = "street";
    public static final String DB_PARK = "park";
    public static final String DB_ZIPCODE_CITY = "zipcode_city";
    public static final String DB_WEBSITE = "website";
    public static final String DB_PHONE = "phone";
    public static final String DB_TENUE = "tenue";
    public static final String DB_COORDINATES = "coordinates";

    public static final String FEED_WHL = "http://api.mediafeeds.example/api/1/hockey/all/1.0/hockey-world-cup-2014";

    public static final String API_URL = "http://m.sportsportal.example/android/";

    public static final String SETTINGS_FILE = "settings.ini";
}
