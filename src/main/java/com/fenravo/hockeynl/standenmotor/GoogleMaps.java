package com.fenravo.hockeynl.standenmotor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.fenravo.hockeynl.R;

/**
 * 
 * toont de locatie van een club op de kaart
 *
 * Opened from ClubInfo with the extras "coordinates" ("lat,lng" in degrees), "clubname" and
 * "address". A club without usable coordinates gets the map without a mark.
 */
public class GoogleMaps extends MapActivity {

	private static final String KEY_COORDINATES = "coordinates";
	private static final String KEY_CLUBNAME = "clubname";
	private static final String KEY_ADDRESS = "address";

	/** Zoom level for the club's own surroundings */
	private static final int ZOOM_CLUB = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standenmotor_googlemaps);

		String coordinates = null;
		String clubname = "";
		String address = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			coordinates = extras.getString(KEY_COORDINATES);
			if (extras.getString(KEY_CLUBNAME) != null) {
				clubname = extras.getString(KEY_CLUBNAME);
			}
			if (extras.getString(KEY_ADDRESS) != null) {
				address = extras.getString(KEY_ADDRESS);
			}
		}
		// Without a club name the activity keeps its default title.
		if (clubname.length() != 0) {
			setTitle(clubname);
		}

		MapView mapView = (MapView)findViewById(R.id.map);
		mapView.setBuiltInZoomControls(true);
		MapController controller = mapView.getController();

		GeoPoint point = parseCoordinates(coordinates);
		if (point != null) {
			controller.setCenter(point);
			controller.setZoom(ZOOM_CLUB);

			// Mark the club; tapping the mark is left to the overlay's default handling
			Drawable marker = getResources().getDrawable(R.drawable.pinpoint_orange);
			OverlayItem item = new OverlayItem(point, clubname, address);
			mapView.getOverlays().add(new ClubOverlay(marker, item));
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map; MapActivity requires this answer.
		return false;
	}

	/**
	 * Parses "lat,lng" in degrees, for example "52.0841,5.1196". Returns null for a missing or
	 * empty value, or a value that does not consist of two numbers.
	 */
	static GeoPoint parseCoordinates(String coordinates) {
		if (coordinates == null) {
			return null;
		}
		// split drops trailing empty strings, so "52.1," gives one part and is rejected, while
		// "1,2,3" fails with three parts.
		String[] parts = coordinates.trim().split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			double lat = Double.parseDouble(parts[0].trim());
			double lng = Double.parseDouble(parts[1].trim());
			// GeoPoint takes whole microdegrees: "52.0841,5.1196" gives 52084100 and 5119600.
			// Rounding keeps a product that lands just below the whole number from losing one.
			return new GeoPoint((int)Math.round(lat * 1E6), (int)Math.round(lng * 1E6));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Overlay holding the single mark of the club, with the club name as title and the address as
	 * snippet.
	 */
	private static class ClubOverlay extends ItemizedOverlay<OverlayItem> {
		private final OverlayItem item;

		public ClubOverlay(Drawable marker, OverlayItem item) {
			// The marker's bottom centre sits on the point, so the pin tip marks the club.
			super(boundCenterBottom(marker));
			this.item = item;
			// populate() calls createItem, so the item must be set first
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return item;
		}

		@Override
		public int size() {
			// Always one item, so createItem is only asked for index 0.
			return 1;
		}
	}
}
