/*
 * Base for adapters that keep a list of AnimImage entries and leave image loading, marker painting
 * and bulk selection to subclasses. Its list methods return empty defaults, so a subclass must
 * override them to show anything.
 */
package com.example.xender.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.xender.bean.AnimImage;

import java.util.ArrayList;

public abstract class ShareAnimAdapter extends BaseAdapter{
	
	/**
	 * Integer arithmetic gives 400 * 3 / 2 = 600 milliseconds.
	 */
	public static final long ANIM_DURATION = 400*3/2;
	
	
	protected ArrayList<AnimImage> animImgs = new ArrayList<AnimImage>();
	
	/**
	 * Returns the live list, so changes by the caller affect this adapter.
	 */
	public ArrayList<AnimImage> getAnimImgs() {
		return animImgs;
	}
	public abstract void loadImage(ImageView imageView,AnimImage animImage);
	
	
	
	

	public void addAnimImg(AnimImage animImg){
		// contains relies on AnimImage's equals, which keeps equal entries from being added twice.
		if (!animImgs.contains(animImg)){
			animImgs.add(animImg);
		}
	}
	
	public void removeAnimImg(AnimImage animImg){
		// Removes the first equal entry and does nothing if there is none.
		animImgs.remove(animImg);
	}

	public abstract void changeBackground(View view,boolean isSelect);

	public abstract void setAllSelected(ArrayList<String> samemonthlist,ArrayList<String> uris,boolean isSelected);

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
