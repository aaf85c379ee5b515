/*
 * Shows a dialog anchored to the bottom of the screen that lists the given albums, each row with a
 * thumbnail loaded from the album's first image path and its name. The album list is kept from
 * construction and is read only in onCreate, which sizes the window and then connects an inner
 * adapter to the list view.
 */
package com.torlavik.apk_framework.photo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavik.apk_framework.R;
import com.torlavik.apk_framework.base.BaseListAdapter;
import com.torlavik.apk_framework.lib.Device;
import com.torlavik.apk_framework.lib.PictureTools;

import java.util.List;

public class TypeDialog extends Dialog {

    private List<Album> albums;

    public TypeDialog(Context context, List<Album> albums) {
        super(context);
        this.albums = albums;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ablum);

        Window window = getWindow();
        // The first size is the full screen width by 60% of the screen height, e.g. 1080 by 1152
        // on a 1080x1920 screen.
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(Device.screenWidth(getContext()), (int) (Device.screenHeight(getContext()) * 0.6));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setLayoutParams(layout);
        window.setLayout(layout.width, layout.height);

        // This overrides the size set just above, so the window fills the width and its height
        // follows the list content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        ListView lstView = (ListView) findViewById(R.id.list);
        TypeAdapter adapter = new TypeAdapter(getContext());
        lstView.setAdapter(adapter);
        adapter.setItems(albums);
    }

    class TypeAdapter extends BaseListAdapter<Album> {
        public TypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a layout is inflated only when no view is passed in, and the
            // thumbnail and name are set again on every call so a reused row never keeps an old
            // album.
            if (convertView == null) {
                convertView = layoutInflate(R.layout.dialog_ablum_item);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.thumb);
            TextView textView = (TextView) convertView.findViewById(R.id.name);
            Album item = (Album) getItem(position);

            PictureTools.load(getContext(), item.firstImgPath, imageView);
            textView.setText(item.name);
            return convertView;
        }
    }
}
