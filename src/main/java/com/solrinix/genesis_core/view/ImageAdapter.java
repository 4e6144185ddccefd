/*
 * Backs a ViewPager with one freshly built ImageView per image URL, created when the pager asks
 * for a page and removed when the pager lets it go.
 */
package com.solrinix.genesis_core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.solrinix.genesis_core.control.Utils;

import java.util.List;

/**
 * One ViewPager page per image URL; each page is an ImageView loaded with Utils.DisplayImage.
 */
public class ImageAdapter extends PagerAdapter {
    private final List<String> imageUrls;
    private final Context mContext;

    public ImageAdapter(Context context, List<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list gives no pages rather than an error.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity test is enough because instantiateItem returns the page view itself as its
        // key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Utils.DisplayImage(mContext, imageUrls.get(position), imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Undoes the addView of instantiateItem; the view is not reused, so each revisit builds
        // and loads a new one.
        container.removeView((View) object);
    }
}
