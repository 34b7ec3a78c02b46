/*
 * Lists photo albums as rows that show a Glide-loaded cover image and the album name. A tap on a
 * row is reported through OnItemOnClick as that album's bucket id and name. The album list is held
 * by reference and read on every count and bind.
 */
package com.dralabex.map.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dralabex.map.photo.R;
import com.dralabex.map.photo.bean.Album;

import java.io.Serializable;
import java.util.List;

public class FolderPhotoAdapter extends RecyclerView.Adapter<FolderPhotoAdapter.CameraViewHolder> {
    private Context context;
    private List<Album> albums;

    static class CameraViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView folderName;

        public CameraViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.photo);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
        }
    }

    /**
     * Extending Serializable lets a listener be stored as a Serializable value, such as an Intent
     * or Bundle extra, provided the implementing object's own state is serializable.
     */
    public interface OnItemOnClick extends Serializable {
        void onItemClick(String bucketId, String folderName);
    }

    public FolderPhotoAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    private OnItemOnClick onItemOnClick;

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder_photo, parent, false);
        return new CameraViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Requires a non-null albums list; unlike AllPhotoAdapter there is no fallback to 0 here.
        return albums.size();
    }

    @Override
    public void onBindViewHolder(CameraViewHolder holder, int i) {
        Album bean = albums.get(i);
        final String bucketId = bean.getId();
        String url = bean.getCoverPath();
        final String folderName = bean.getName();
        Glide.with(context).load(url)
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.photo);
        holder.folderName.setText(folderName);
        // The whole row is the click target, and the listener field is read at tap time, so a
        // listener set after binding still gets the click; with none set the tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemOnClick != null) {
                    onItemOnClick.onItemClick(bucketId, folderName);
                }
            }
        });
    }

    public void setOnItemOnClick(OnItemOnClick onItemOnClick) {
        this.onItemOnClick = onItemOnClick;
    }

}
