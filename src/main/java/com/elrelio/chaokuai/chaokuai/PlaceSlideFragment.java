package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

/**
 * One slide of the home page picture pager. It shows the picture at url when one is set, with
 * resId while loading and when loading fails; without a url it shows resId.
 */
public class PlaceSlideFragment extends Fragment {

    private String url;
    private int resId;

    public PlaceSlideFragment() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A slide that the system recreates shows the same picture; one built anew in a slot
        // keeps what its setters gave, though the pager hands it the old slide's state.
        if (savedInstanceState != null && url == null && resId == 0) {
            url = savedInstanceState.getString("url");
            resId = savedInstanceState.getInt("resId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putInt("resId", resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_slide_item, container, false);
        ImageView imageView = view.findViewById(R.id.imageView);
        if (StringUtils.isNotEmpty(url)) {
            int fallback = resId != 0 ? resId : R.drawable.ic_image;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(fallback)
                    .showImageForEmptyUri(fallback)
                    .showImageOnFail(fallback)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(url, imageView, options);
        } else if (resId != 0) {
            imageView.setImageResource(resId);
        }
        return view;
    }
}
