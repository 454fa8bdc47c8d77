/*
 * Backs a list or grid of face images in which each item is a file name under the assets folder
 * face/png. The file is decoded into a Bitmap and shown with its asset path as the label. Rows are
 * recycled through a FaceViewHolder kept in each row's tag, so inflation and findViewById happen
 * only for new rows. The image is decoded from assets again on every getView call.
 */
package com.velleto.gyy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleto.gyy.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceAdapter extends BaseAdapter{
    private Context context;
    private List<String> faces;
    public FaceAdapter(List<String> faces, Context context) {
        this.faces = faces;
        this.context = context;
    }
    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an id no longer matches the same face once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceViewHolder faceViewHolder;
        // A null convertView means no recycled row is available, so a new row and holder are
        // built; otherwise the holder saved in the tag is reused.
        if(convertView == null){
            faceViewHolder = new FaceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.face_image,null);
            faceViewHolder.image = convertView.findViewById(R.id.face_img);
            faceViewHolder.text = convertView.findViewById(R.id.face_text);
            convertView.setTag(faceViewHolder);
        }else{
            faceViewHolder = (FaceViewHolder) convertView.getTag();
        }
        // For a name such as "a.png" the asset opened is "face/png/a.png". Try-with-resources
        // closes the stream even if decoding fails. An IOException only prints a trace, and the
        // image view keeps whatever it showed before.
        try (InputStream in = context.getAssets().open("face/png/"+faces.get(position))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            faceViewHolder.image.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        faceViewHolder.text.setText("face/png/"+faces.get(position));
        return convertView;
    }
    class FaceViewHolder{
        ImageView image;
        TextView text;
    }
}
