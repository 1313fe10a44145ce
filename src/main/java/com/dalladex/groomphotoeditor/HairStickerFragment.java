/*
 * Presents the hair stickers as a thumbnail grid and forwards the tapped one to the host activity.
 * onCreateView inflates the layout, finds the GridView and calls showStickers with 76 entries, the
 * largest set among these fragments. showStickers creates the adapter and the click handler,
 * logging to standard output. Each cell's drawable is found by name and loaded with Glide. A click
 * resolves an underscore-separated name, hands its id to the StickerSelectListener set in
 * onAttach, and switches StickerActivity to its settings panel.
 */
package com.dalladex.groomphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import common.StickerSelectListener;

public class HairStickerFragment extends Fragment {

    GridView gridView;

    /**
     * The id of the last clicked hair sticker, or 0 if its name was not found.
     */
    int selectedResId;
    int itemCount = 0;
    String category = null;

    /**
     * Non-null only when the host activity implements StickerSelectListener. Clicks call it
     * unconditionally, which makes that interface a requirement.
     */
    private StickerSelectListener listener;

    public HairStickerFragment() {

    }

    /**
     * gridView must already hold the inflated grid. The adapter takes its size from this
     * parameter, not from the field.
     */
    public void showStickers(String prefix, int itemCount) {
        System.out.println("@@@@@@@@@@@@@@@ gridViewLoded");
        HairImageAdapter imageAdapter = new HairImageAdapter(getActivity(), itemCount, prefix);
        gridView.setAdapter(imageAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // One-based with an underscore: position 75 gives "hair_76", while the same cell's
                // thumbnail was resolved as "hair76".
                selectedResId = getActivity().getResources().getIdentifier(prefix + "_" + (position + 1), "drawable", getActivity().getPackageName());

                listener.setStickerFromResource(selectedResId);
                // Switches the panels through static fields on StickerActivity, which must be
                // assigned before clicks happen.
                StickerActivity.stickerCategoryLayout.setVisibility(View.INVISIBLE);
                StickerActivity.stickerSettingsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast runs only when the interface check passes.
        if (activity instanceof StickerSelectListener) {
            listener = (StickerSelectListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker1, container,false);
        gridView = view.findViewById(R.id.stickerGridview);
        itemCount = 76;
        category = "hair";
        // Loads all 76 "hair" entries into the grid as soon as the view is built.
        showStickers("hair", 76);
        return view;
    }

    /**********
     * Inner Class
     ********/
    public class HairImageAdapter extends BaseAdapter {
        Context context;
        /**
         * Screen dimensions are captured once, from display metrics, at construction.
         */
        int count, screenWidth, screenHeight;
        LayoutInflater inflater = null;
        String prefix = null;

        public HairImageAdapter(Context c, int count, String prefix) {
            System.out.println("@@@@@@@@@@@@@@@ Image Adapter calling");
            context = c;
            this.count = count;
            this.prefix = prefix;
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            System.out.println("@@@@@@@@@@@@@@@ Image "+this.prefix + "  "+ this.count);
        }

        @Override
        public int getCount() {
            // 76 cells, at positions 0 to 75.
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            HairViewHolder holder;
            // A fresh cell is inflated only when no recycled view is passed in.
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.gridliststicker, null);
            }
            holder = new HairViewHolder();
            holder.imageView = convertView
                    .findViewById(R.id.stickerImageView);
            System.out.println("!!!!!!!!!!!! position " + position);
            System.out.println("@@@@@@@@@@@@@@@ Image Adapter position");
            // Position 0 resolves "hair1" and position 75 resolves "hair76"; a missing name gives
            // 0.
            int resourceId = context.getResources().getIdentifier(prefix+"" + (position + 1), "drawable", context.getPackageName());

            // Glide replaces any unfinished load on this ImageView, so quick scrolling in the long
            // grid shows each cell's own image.
            com.bumptech.glide.Glide.with(context).load(resourceId).
                    into(holder.imageView);

            return convertView;
        }

        public class HairViewHolder {
            ImageView imageView;
        }
    }

}
