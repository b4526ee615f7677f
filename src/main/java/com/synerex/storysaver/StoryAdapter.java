/*
 * Grid adapter that shows each URL in its list, whether a network or a file: URL, as a plain
 * ImageView that Picasso fills.
 */
package com.synerex.storysaver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoryAdapter extends ArrayAdapter<String> {

    public StoryAdapter(Context context, ArrayList<String> urls, String userName) {
        // Resource 0 is passed because getView builds its own views and never inflates one.
        super(context, 0, urls);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can only be an ImageView made here. Picasso drops any earlier load into
        // the same view, so a reused cell shows only its newest item.
        ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
        Picasso.with(getContext()).load(getItem(position)).into(image);
        return image;
    }
}
