/*
 * Turns each map in a list into a list row: an ordinary entry fills a layout with its title, short
 * description, upper-cased category, date and an image fetched through ImageThreadLoader, while an
 * entry holding the key "AD" becomes an ad row built around a MASTAdView. In news mode the
 * constructor inserts one such ad entry into the caller's own list, so the caller and the adapter
 * both see the extra item. Images can reach a row through a listener that sets the bitmap and asks
 * the whole list to redraw.
 */
package com.fenravo.hockeynl.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MASTAdView.MASTAdView;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.utils.ImageThreadLoader;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple Adapter
 */
public class ExAdapter extends ArrayAdapter<Map<String, ?>> {

    /**
     * Layout inflated for every ordinary (non-ad) row.
     */
    private final int resId;
    private final LayoutInflater inflater;
    /**
     * The caller's list object itself, the same one handed to the ArrayAdapter base, so the ad
     * inserted below also counts in getCount.
     */
    private final List<Map<String, ?>> listitem;
    /**
     * One loader per adapter; every row's image request goes through it.
     */
    private final ImageThreadLoader imageLoader;
    /**
     * Fixed at construction; only decides whether the ad entry is inserted.
     */
    private boolean mIsNews = false;

    public ExAdapter(final Context context, final int resId,
            final List<Map<String, ?>> dataList, final boolean isNews) {
        super(context, 0, dataList);

        this.resId = resId;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listitem = dataList;
        this.mIsNews = isNews;

        // Example: with 10 items the ad becomes index 3, the fourth row, and items 3 to 9 shift
        // down by one; with 2 items it lands at index 2, after both.
        if (this.mIsNews) {
            // Placeholder entry that is rendered as an ad
            final Map<String, String> ad = new HashMap<String, String>();
            // Only the presence of the key matters, because getView tests containsKey and never
            // reads the null value.
            ad.put("AD", null);
            // Inserts into the caller's list at position 3, or at its end when it holds fewer
            // items.
            this.listitem.add(Math.min(3, this.listitem.size()), ad);
        }

        // Initialize image loader
        this.imageLoader = new ImageThreadLoader(context);
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // A position past the end of the list yields null instead of throwing.
        if (position < this.listitem.size()) {
            final Map<String, ?> item = this.listitem.get(position);
            View view = null;
            // then inflate a prebuilt view from layout
            if (!item.containsKey("AD")) {
                // A new row view is inflated on every call.
                view = this.inflater.inflate(this.resId, parent, false);
                final TextView title = (TextView) view.findViewById(R.id.title);
                final TextView description = (TextView) view
                        .findViewById(R.id.description);
                final ImageView image = (ImageView) view
                        .findViewById(R.id.icon);
                final TextView category = (TextView) view
                        .findViewById(R.id.category);
                final TextView date = (TextView) view.findViewById(R.id.date);
                // Only the title is parsed as HTML, so tags and entities in it render; the other
                // fields are set as plain text through toString, which throws NullPointerException
                // if a key is missing or its value is null.
                title.setText(Html.fromHtml(item.get("title").toString(), null,
                        null));
                description.setText(item.get("description_short").toString());
                // toUpperCase without an argument uses the device's default locale.
                category.setText(item.get("category").toString().toUpperCase());
                date.setText(item.get("date").toString());

                Bitmap image_bitmap = null;
                try {
                    // A non-null return is set on the icon just below; the listener sets whatever
                    // bitmap it is handed on this row's icon and calls notifyDataSetChanged so the
                    // list is redrawn.
                    image_bitmap = this.imageLoader.loadImage(item
                            .get("image").toString(),
                            new ImageThreadLoader.ImageLoadedListener() {
                                @Override
                                public void imageLoaded(final Bitmap imageBitmap) {
                                    image.setImageBitmap(imageBitmap);
                                    notifyDataSetChanged();
                                }
                            });
                } catch (final MalformedURLException e) {
                    // No valid image address: the row is shown without an image.
                }
                if (image_bitmap != null) {
                    // The icon view is optional, so a layout without R.id.icon still works here.
                    if (image != null) {
                        image.setImageBitmap(image_bitmap);
                    }
                }

            } else {
                // Ad rows always use their own fixed layout, whatever resId was given.
                view = this.inflater.inflate(R.layout.mads_list_item, parent,
                        false);
                final MASTAdView adserverView = (MASTAdView) view
                        .findViewById(R.id.mainTopAdView);
                // The viewport tag turns off user zoom at scale 1.0; the style strips the body
                // margin and padding and centres the ad both ways with a WebKit box layout.
                final String viewport = "<meta name='viewport' content='user-scalable=no initial-scale=1.0'/>";
                final String headerCode = viewport
                        + "<style>body{margin: 0px; padding: 0px; display:-webkit-box;-webkit-box-orient:horizontal;-webkit-box-pack:center;-webkit-box-align:center;}</style>";
                adserverView.setInjectionHeaderCode(headerCode);
                // The header code is set before update() is called.
                adserverView.update();
            }
            return view;
        }
        return null;
    }
}
