/*
 * Shows a scrolling list of other apps, each row an icon and a marquee-scrolled name, and opens
 * the app's store listing when either is tapped. RecyclerView calls onCreateViewHolder, which
 * inflates the row layout into a MoreAppViewHolder, then onBindViewHolder, which casts the holder
 * back and fills it from the AppInfo at that position. The list and Context given to the
 * constructor are kept and read on every bind and click.
 */
package com.galnenia.phonecallerfullscreen.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnenia.phonecallerfullscreen.R;

import java.util.ArrayList;

/**
 * Extends the raw adapter type, so the create and bind overrides deal in plain ViewHolder and the
 * bind side has to cast.
 */
public class MoreAppAdapter extends RecyclerView.Adapter{

    Context context;
    ArrayList<AppInfo> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createMoreAppViewHolder returns a MoreAppViewHolder for every
        // viewType.
        bindViewHolder((MoreAppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMoreAppViewHolder(parent, viewType);
    }


    public class MoreAppViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView titleView;

        public MoreAppViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageview);
            titleView = (TextView) itemView.findViewById(R.id.text_vertival_image);
        }
    }

    public MoreAppAdapter(ArrayList<AppInfo> items, Context context) {
        this.items = items;
        this.context = context;

    }

    public MoreAppViewHolder createMoreAppViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_app_adapter, parent, false);
        return new MoreAppViewHolder(itemLayoutView);
    }

    public void bindViewHolder(MoreAppViewHolder holder, final int position) {
        try{

            // A fresh blink animation is loaded and started on every bind, so a recycled row
            // restarts it each time it is rebound.
            Animation blinkAnimation = AnimationUtils.loadAnimation(context,R.anim.blink_animation);
            holder.imageView.startAnimation(blinkAnimation);
            // A marquee only scrolls while the TextView is selected, hence the setSelected(true)
            // that follows.
            holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.titleView.setSelected(true);
            holder.imageView.setImageResource(items.get(position).getIconResId());
            holder.titleView.setText(items.get(position).getAppName());

            // Both listeners capture the position passed to this bind, so if the list changes
            // without a rebind, a tap opens the entry now at that index.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarketPage(context, items.get(position).getPackageName());
                }
            });

            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarketPage(context, items.get(position).getPackageName());
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void openMarketPage(Context context, String apppackage){
        // The market: scheme needs an installed app that handles it. Without one, the store's web
        // page opens instead.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+apppackage)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+apppackage)));
        }
    }


    @Override
    public int getItemCount() {
        // Follows the constructor's list; changes to it show only after the adapter is notified.
        return items.size();
    }


}
