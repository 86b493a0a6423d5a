/*
 * Shows a fixed list of 32 thumbnail buttons in a RecyclerView and swaps the large preview image
 * when one is tapped. Thumbnails come from row 0 of CutPasteEditorSampleActivity.imageUrls and
 * previews from row 1, both shifted by one index. The selected position lives in the static
 * CutPasteEditorSampleActivity.currentIndex, which each bind reads to decide the tint.
 */
package com.pelranor.backgroundchangereditor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class SampleAdapter extends RecyclerView.Adapter {

    Context context;
    RecyclerView recyclerView;
    ImageView imageView;

    public SampleAdapter(Context context, RecyclerView recyclerView, ImageView imageView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.imageView = imageView;
    }

    @Override
    public int getItemCount() {
        // The count is fixed, so both imageUrls rows must hold at least 33 entries because binding
        // reads position + 1.
        return 32;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemHolder instances.
        bindItem((ItemHolder) holder, position)    ;
    }

    public void bindItem(ItemHolder holder, final int position) {
        Glide.with(context)
                .load(CutPasteEditorSampleActivity.imageUrls[0][position + 1])
                .placeholder(R.drawable.load_image)
                .centerCrop().into(holder.button);
        // Unselected items get a fully transparent tint (alpha 00), while the selected one gets a
        // visible overlay (alpha bb) of the same colour.
        if (position != CutPasteEditorSampleActivity.currentIndex)
            holder.button.setColorFilter(Color.parseColor("#00556677"));
        else
            holder.button.setColorFilter(Color.parseColor("#bb556677"));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Glide.with(context)
                        .load(CutPasteEditorSampleActivity.imageUrls[1][position + 1])
                        .placeholder(R.drawable.image_loading_anim)
                        .centerCrop().into(imageView);
                // The selection is stored before the rebind so that the next bindItem pass
                // compares against the new index.
                CutPasteEditorSampleActivity.currentIndex = position;
                // Rebinding every item removes the tint from the old selection as well as adding
                // it to the new one.
                notifyDataSetChanged();
            }
        });
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageButton button;
        public ItemHolder(View itemView) {
            super(itemView);
            button = (ImageButton)itemView.findViewById(R.id.item);
        }
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cut_paste_editor_recycler_view_item, parent, false);
        return new ItemHolder(view);
    }
}
