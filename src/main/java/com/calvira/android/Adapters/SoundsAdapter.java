/*
 * Supplies list rows for a fixed set of named sounds, each row showing the sound's name and a
 * picture, and marks one sound as active with an alternate picture. The constructor picks the
 * effect or background set, and loadSoundArray fills two maps keyed by the localized name: one
 * holds the normal drawable and one the active drawable. getView finds the entry for a position by
 * walking both maps' iterators in step, so the two maps must hold the same keys put in the same
 * order. setActiveImageView takes a row built by getView, swaps the pictures and records the
 * active name, which getView checks when rows are recycled.
 */
package com.calvira.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.android.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class SoundsAdapter extends ArrayAdapter<Entry<String, Integer>> {
	/**
	 * Set together with ActiveTarget, which is the key used to restore this view's normal drawable
	 * when another sound becomes active; getView clears it once the view shows another sound.
	 */
	private ImageView ActiveImageView = null;
	private String ActiveTarget = null;
	/**
	 * Selects which set loadSoundArray fills: EFFECT gives ten entries and BACKGROUND gives five.
	 */
	public static enum SoundType { BACKGROUND, EFFECT };
	// Maps sound names to their normal and active drawables
	HashMap<String, Integer> sounds;
	HashMap<String, Integer> soundsActive;

	// Constructor
	public SoundsAdapter(Context context, SoundType type) {
		super(context, R.layout.sound_item);
		// Runs after super so getContext() can resolve the string and drawable resources used as
		// names and pictures.
		loadSoundArray(type);
	}
	
	/**
	 * Precondition: v must be a row built by getView, because its tag is read as a ViewHolder; any
	 * other view fails the cast or yields a null holder.
	 */
	public void setActiveImageView(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		ImageView iv = holder.iv;
		// The row's displayed name doubles as the key into both drawable maps.
		String target = holder.tv.getText().toString();
		// Before the new row is marked, the earlier active view is put back to its normal picture,
		// looked up by the previous ActiveTarget name; on the first call there is nothing to
		// restore.
		if(ActiveImageView != null)
			ActiveImageView.setImageDrawable(getContext().getResources().getDrawable(sounds.get(ActiveTarget).intValue()));
		ActiveImageView = iv;
		ActiveImageView.setImageDrawable(getContext().getResources().getDrawable(soundsActive.get(target).intValue()));
		ActiveTarget = target;
	}

	@Override
	public int getCount() {
		return sounds.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			// Inflating with a null parent gives a fresh row; the ViewHolder keeps the two child
			// lookups so that recycled rows skip findViewById.
			v = vi.inflate(R.layout.sound_item, null);
			ViewHolder holder = new ViewHolder();
			holder.iv = (ImageView) v.findViewById(R.id.sound_image);
			holder.tv = (TextView) v.findViewById(R.id.sound_name);
			v.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)v.getTag();
		Iterator<Entry<String, Integer>> it = sounds.entrySet().iterator();
		Iterator<Entry<String, Integer>> ita = soundsActive.entrySet().iterator();
		// HashMap has no index access, so both iterators skip position entries; for position 3 the
		// first three are passed over and the next call returns the fourth. Because both maps got
		// the same keys in the same order, entry and entryActive name the same sound.
		for(int i = 0; i != position; ++i) {
			it.next();
			ita.next();
		}
		Entry<String, Integer> entry = it.next();
		Entry<String, Integer> entryActive = ita.next();
		
		holder.tv.setText(entry.getKey());
		// The active sound is matched by its name; a recycled view follows the sound it now shows.
		if (entry.getKey().equals(ActiveTarget))
			ActiveImageView = holder.iv;
		else if (holder.iv.equals(ActiveImageView))
			ActiveImageView = null;
		// Example: if ActiveTarget is the drums name and this recycled view now shows the guitar,
		// ActiveImageView was just cleared, so the guitar gets its normal picture.
		if (holder.iv.equals(ActiveImageView))
			holder.iv.setImageDrawable(getContext().getResources().getDrawable(entryActive.getValue()));
		else
			holder.iv.setImageDrawable(getContext().getResources().getDrawable(entry.getValue()));

		return v;
	}
	
	/**
	 * Builds both maps in locals and assigns the fields only at the end, so the fields change in
	 * one step once the maps are full. Each name goes into both maps with its matching normal and
	 * active drawable; two names that resolve to the same string would collapse into one row.
	 */
	public void loadSoundArray(SoundType type) {
		HashMap<String, Integer> sounds = new HashMap<String, Integer>();
		HashMap<String, Integer> soundsActive = new HashMap<String, Integer>();
		
		switch(type) {
		case EFFECT:
			sounds.put(getContext().getString(R.string.studio_fx_dings), R.drawable.recordeditpostsoundspicturebell);
			soundsActive.put(getContext().getString(R.string.studio_fx_dings), R.drawable.recordeditpostsoundspicturebellactive);
			sounds.put(getContext().getString(R.string.studio_fx_claps), R.drawable.recordeditpostsoundspictureapplause);
			soundsActive.put(getContext().getString(R.string.studio_fx_claps), R.drawable.recordeditpostsoundspictureapplauseactive);
			sounds.put(getContext().getString(R.string.studio_fx_drums), R.drawable.recordeditpostsoundspicturedrums);
			soundsActive.put(getContext().getString(R.string.studio_fx_drums), R.drawable.recordeditpostsoundspicturedrumsactive);
			sounds.put(getContext().getString(R.string.studio_fx_tires), R.drawable.recordeditpostsoundspicturecarbreak);
			soundsActive.put(getContext().getString(R.string.studio_fx_tires), R.drawable.recordeditpostsoundspicturecarbreakactive);
			sounds.put(getContext().getString(R.string.studio_fx_crickets), R.drawable.recordeditpostsoundspicturecricket);
			soundsActive.put(getContext().getString(R.string.studio_fx_crickets), R.drawable.recordeditpostsoundspicturecricketactive);
			sounds.put(getContext().getString(R.string.studio_fx_donkey), R.drawable.recordeditpostsoundspicturedonkey);
			soundsActive.put(getContext().getString(R.string.studio_fx_donkey), R.drawable.recordeditpostsoundspicturedonkeyactive);
			sounds.put(getContext().getString(R.string.studio_fx_elephant), R.drawable.recordeditpostsoundspictureelephant);
			soundsActive.put(getContext().getString(R.string.studio_fx_elephant), R.drawable.recordeditpostsoundspictureelephantactive);
			sounds.put(getContext().getString(R.string.studio_fx_guitar), R.drawable.recordeditpostsoundspictureguitar);
			soundsActive.put(getContext().getString(R.string.studio_fx_guitar), R.drawable.recordeditpostsoundspictureguitaractive);
			sounds.put(getContext().getString(R.string.studio_fx_laugh), R.drawable.recordeditpostsoundspicturelaugh);
			soundsActive.put(getContext().getString(R.string.studio_fx_laugh), R.drawable.recordeditpostsoundspicturelaughactive);
			sounds.put(getContext().getString(R.string.studio_fx_rooster), R.drawable.recordeditpostsoundspicturerooster);
			soundsActive.put(getContext().getString(R.string.studio_fx_rooster), R.drawable.recordeditpostsoundspictureroosteractive);
			break;
		case BACKGROUND:
			sounds.put(getContext().getString(R.string.studio_bkg_happiness), R.drawable.recordeditpostsoundspicturehappiness);
			soundsActive.put(getContext().getString(R.string.studio_bkg_happiness), R.drawable.recordeditpostsoundspicturehappinessactive);
			sounds.put(getContext().getString(R.string.studio_bkg_birds), R.drawable.recordeditpostsoundspicturefountain);
			soundsActive.put(getContext().getString(R.string.studio_bkg_birds), R.drawable.recordeditpostsoundspicturefountainactive);
			sounds.put(getContext().getString(R.string.studio_bkg_melancholic), R.drawable.recordeditpostsoundspicturemelancholic);
			soundsActive.put(getContext().getString(R.string.studio_bkg_melancholic), R.drawable.recordeditpostsoundspicturemelancholicactive);
			sounds.put(getContext().getString(R.string.studio_bkg_mystery), R.drawable.recordeditpostsoundspicturemystery);
			soundsActive.put(getContext().getString(R.string.studio_bkg_mystery), R.drawable.recordeditpostsoundspicturemysteryactive);
			sounds.put(getContext().getString(R.string.studio_bkg_horror), R.drawable.recordeditpostsoundspicturehorror);
			soundsActive.put(getContext().getString(R.string.studio_bkg_horror), R.drawable.recordeditpostsoundspicturehorroractive);
			break;
		}
		
		this.sounds = sounds;
		this.soundsActive = soundsActive;
	}

	/**
	 * Caches a row's name and picture views; getView stores it as the row's tag and
	 * setActiveImageView reads it back.
	 */
	static class ViewHolder {
		TextView tv;
		ImageView iv;
	}
}
