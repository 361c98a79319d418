/*
 * Shows each GameRecordEntry as a list row with a card image, a one-line summary and a delete
 * button. getView reuses recycled rows through a ViewHolder kept in the row's tag, so view lookup
 * and listener setup happen only when a row is first inflated. The delete listener finds the row's
 * position from the ListView when clicked, fetches that entry and hands it to the hosting
 * GameRecordActivity, so the adapter's context must be that activity or the cast fails.
 */
package com.fenravo.hockeynl.fluittoolkit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.fluittoolkit.helpers.Formatter;
import com.fenravo.hockeynl.fluittoolkit.models.Game;
import com.fenravo.hockeynl.fluittoolkit.models.GameRecordEntry;

import java.util.List;

/**
 * GameRecord ArrayAdapter
 */
public class GameRecordArrayAdapter extends ArrayAdapter<GameRecordEntry>
{
	private Game		game;
	/**
	 * Used only by the delete listener to turn a clicked button back into its row position.
	 */
	private ListView	listView;

	public GameRecordArrayAdapter(Context context, int textViewResourceId, List<GameRecordEntry> objects, ListView listView, Game game)
	{
		super(context, textViewResourceId, objects);
		this.listView = listView;
		this.game = game;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GameRecordEntry gameRecordEntry = getItem(position);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder viewHolder;

		View view = convertView;

		// Only a freshly inflated row gets its views looked up and its listener attached; a
		// recycled row already carries both through its tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.fluittoolkit_record_entry_row, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.imageCard = (ImageView) view.findViewById(R.id.image_card);
			viewHolder.textInfo = (TextView) view.findViewById(R.id.text_info);
			viewHolder.buttonDeleteEntry = (Button) view.findViewById(R.id.button_delete_entry);
			viewHolder.buttonDeleteEntry.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// The position is looked up at click time rather than captured, because a
					// recycled row's button can stand for a different entry than when the listener
					// was made.
					int position = listView.getPositionForView(view);
					GameRecordEntry entryToBeDeleted = getItem(position);
					((GameRecordActivity) getContext()).deleteEntry(entryToBeDeleted);
				}
			});

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A card id matching none of the three constants leaves the image as it was.
		if (gameRecordEntry.getCardId() == Game.CARD_GREEN) {
			viewHolder.imageCard.setImageDrawable(getContext().getResources().getDrawable(R.drawable.card_green));
		} else if (gameRecordEntry.getCardId() == Game.CARD_YELLOW) {
			viewHolder.imageCard.setImageDrawable(getContext().getResources().getDrawable(R.drawable.card_yellow));
		} else if (gameRecordEntry.getCardId() == Game.CARD_RED) {
			viewHolder.imageCard.setImageDrawable(getContext().getResources().getDrawable(R.drawable.card_red));
		}

		// Builds "period label, time, player, description"; the period label comes from a string
		// resource with the period number as its argument, and a null description is printed as
		// "null" by String.format.
		viewHolder.textInfo.setText(String.format("%s, %s, %s, %s", getContext().getString(R.string.label_game_period, gameRecordEntry.getGamePeriod()),
										Formatter.formatElapsedTime(gameRecordEntry.getElapsedTime()), gameRecordEntry.getPlayerNumberOrName(),
										gameRecordEntry.getDescription()));

		/*
		 * Toon of verberg de delete button
		 */
		if (gameRecordEntry.isDeleteButtonVisible()) {
			viewHolder.buttonDeleteEntry.setVisibility(View.VISIBLE);
		} else {
			// Both branches set visibility because a recycled row keeps the state of the entry it
			// showed before; GONE frees the button's space.
			viewHolder.buttonDeleteEntry.setVisibility(View.GONE);
		}

		return view;
	};

	/**
	 * Caches the row's three child views so each getView call avoids findViewById.
	 */
	private static class ViewHolder
	{
		public ImageView	imageCard;
		public TextView		textInfo;
		public Button		buttonDeleteEntry;
	}
}
