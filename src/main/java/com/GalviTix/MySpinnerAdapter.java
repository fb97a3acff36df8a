/*
 * Builds spinner rows for Item objects, inflating a fresh row on every call instead of reusing
 * convertView. Each row shows the item's name and description and an image looked up by drawable
 * name. Drop-down rows are identical to the closed spinner's row.
 */
package com.GalviTix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalviTix.model.Item;

import solralin.android.adapters.collections.view.ICollectionsAdapterViewFactory;

public class MySpinnerAdapter<T> implements ICollectionsAdapterViewFactory<T> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent, T item, LayoutInflater inflater,
                        Context context) {
        View row = inflater.inflate(R.layout.spinner_rows, parent, false);
        // The cast requires T to be Item; any other type throws ClassCastException.
        Item itemSpinner = (Item) item;
        TextView txtItem = (TextView) row.findViewById(R.id.spinner_item);
        TextView txtDesc = (TextView) row.findViewById(R.id.spinner_desc);
        ImageView image = (ImageView) row.findViewById(R.id.spinner_image);
        txtItem.setText(itemSpinner.getItem());
        txtDesc.setText(itemSpinner.getDescription());
        // The image is resolved from a "package:drawable/name" string built from the item's image
        // name; getIdentifier returns 0 when no drawable with that name exists.
        image.setImageResource(context.getResources().getIdentifier(context.getString(R.string.app_package) + ":drawable/" +itemSpinner.getImage(), null, null));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent, T item, LayoutInflater inflater,
                                Context context) {
        return this.getView(position, convertView, parent, item, inflater, context);
    }
}
