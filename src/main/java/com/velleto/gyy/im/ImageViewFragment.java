/*
 * Shows one image from a local path or a URL in a GestureImageView, and closes the hosting
 * activity on tap. onCreateView inflates the page, takes the path back from saved state when there
 * is one, binds the views, then loads the image. A path starting with "http" goes through
 * ImageLoader's request manager; anything else is decoded from the file.
 */
package com.velleto.gyy.im;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velleto.gyy.R;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.utils.ImageLoader;
import com.velleto.gyy.view.gestureImageView.GestureImageView;

/**
 * One page of the viewer; setImagePath must be called before the view is created. The path is
 * kept in the saved state, for a page the system recreates.
 */
public class ImageViewFragment extends Fragment {
    private String imagePath;
    private ProgressBar loadingBar;
    private GestureImageView imageView;

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_images_view_item, container, false);
        // A recreated fragment is built without setImagePath, so the saved path replaces the
        // field.
        if (savedInstanceState != null) imagePath = savedInstanceState.getString("imagePath");
        initViews(view);
        loadImage(imagePath);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    private void initViews(View v) {
        loadingBar = v.findViewById(R.id.imageView_loading_pb);
        imageView = v.findViewById(R.id.imageView_item_giv);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the image closes the whole viewer, not just this page.
                getActivity().finish();
            }
        });
    }
    /**
     * Needs initViews to have run, since both views are used. A null path throws on startsWith.
     * "https" paths also match the "http" prefix.
     */
    public void loadImage(String imagePath) {
        if (imagePath.startsWith("http")) {
            Log.i("chat","存在网络图片："+imagePath);
            ImageLoader.getRequestManager(MyApplication.instance).load(imagePath).into(imageView);
            // The bar is hidden as soon as the request is handed off, not when the download ends.
            loadingBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }else{
            Log.i("chat","存在本地图片："+imagePath);
            // decodeFile returns null for a file it cannot read, which leaves the view blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            loadingBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
