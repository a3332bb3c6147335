/*
 * Binds each news item, a String array of title, description and image URL, to a row inflated from
 * the layout resource passed in, reusing a recycled view when the list offers one. Images are
 * loaded by Glide, with a bundled placeholder drawable when the URL is empty.
 */
package com.ralvirex.nhlscores.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.nhlscores.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<String[]> {

    private Context mContext;
    private ArrayList<String[]> mNewsItem;
    private int mLayoutResourceId;

    public NewsAdapter(Context context, int layoutResourceId, ArrayList<String[]> data) {
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.mNewsItem = data;
        this.mLayoutResourceId = layoutResourceId;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        String[] news = mNewsItem.get(position);
        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity context or this cast throws.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(mLayoutResourceId, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(news[0]);
        ((TextView) convertView.findViewById(R.id.tv_description)).setText(news[1]);

        ImageView ivTile = convertView.findViewById(R.id.iv_title);
        // Only an exactly empty third element picks the placeholder; every element read here must
        // be non-null, since equals is called on it.
        if (news[2].equals("")) {
            Glide.with(mContext).load(R.drawable.ic_placeholder).into(ivTile);
        } else {
            Glide.with(mContext).load(news[2]).into(ivTile);
        }

        return convertView;
    }
}
