/*
 * Pages through StatusItem images with one zoomable PhotoView per page. instantiateItem creates
 * and adds the view and returns it as the page key. isViewFromObject matches pages by identity,
 * and destroyItem removes that same view.
 */
package com.zenmevan.statussaver.downloadstatus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenmevan.statussaver.downloadstatus.media.StatusItem;

import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class StatusPagerAdapter2 extends PagerAdapter {

    Context context;
    ArrayList<StatusItem> items;
    int width, height;

    public StatusPagerAdapter2(Context context, List<StatusItem> mediaList, int width, int height) {
        this.context = context;
        // The cast requires an ArrayList; any other List throws ClassCastException here.
        this.items = (ArrayList<StatusItem>) mediaList;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView imageView = new PhotoView(container.getContext());

        // Glide loads the image from the item's path and resizes it to the dimensions given to the
        // constructor.
        Glide.with(context).load(items.get(position).getPath())
                .apply(new RequestOptions().override(height, width)).into(imageView);

        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returned a PhotoView, which extends ImageView.
        container.removeView((ImageView) object);
    }
}
