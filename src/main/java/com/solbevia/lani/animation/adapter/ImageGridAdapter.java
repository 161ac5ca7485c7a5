/*
 * Adapts a list of ImageItem to grid cells. Each cell shows the item's bitmap and shows or hides a
 * solved mark read from shared preferences at bind time. Item ids are the positions, and the list
 * is used as given, so the owner must call notifyDataSetChanged after changing it.
 */
package com.solbevia.lani.animation.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solbevia.lani.animation.R;
import com.solbevia.lani.animation.model.ImageItem;

import java.util.ArrayList;

/**
 * Shows each image's thumbnail, marked when the puzzle has been solved in the item's mode.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ImageItem> items;

    public ImageGridAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are; both views below are set on every bind, so no
        // mark carries over from the previous item.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        ImageItem item = items.get(position);
        ((ImageView) cell.findViewById(R.id.imageViewThumbnail)).setImageBitmap(item.bitmap);
        // The completion flag that ImagePuzzle stores on a win
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE);
        // The key joins image number and mode name: image 1 in XXXHard reads Imgv21modeXXXHard. A
        // missing key counts as unsolved.
        boolean solved = prefs.getBoolean("Imgv2" + item.imageNum + "mode" + item.mode.toString(), false);
        cell.findViewById(R.id.imageViewSolved).setVisibility(solved ? View.VISIBLE : View.INVISIBLE);
        return cell;
    }
}
