/*
 * RecyclerView adapter that shows UserItem rows in the platform's icon-plus-text layout. Tapping a
 * row sends the row's position to the shared click listener. Tapping the avatar fills the host
 * screen's profile image and name views and makes its overlay visible. The host keeps mutating the
 * same users list and then calls notifyDataSetChanged.
 */
package com.synerex.storysaver;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.saverig.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface StoryClickListener {
        void onItemClick(int position, View v);
    }

    // shared: each load makes a new adapter
    private static StoryClickListener clickListener;

    final Context context;
    final ArrayList<UserItem> users;
    /**
     * These three views belong to the hosting screen and are only written by avatar taps.
     */
    final ImageView profileImage;
    final RelativeLayout overlay;
    final TextView usernameView;

    public UserAdapter(Context context, ArrayList<UserItem> users, ImageView profileImage, RelativeLayout overlay, TextView usernameView) {
        this.context = context;
        this.users = users;
        this.profileImage = profileImage;
        this.overlay = overlay;
        this.usernameView = usernameView;
    }

    /**
     * Sets the static field, so the listener set last by any adapter serves row taps in every
     * adapter. A row tap before any call throws NullPointerException.
     */
    public void setClickListener(StoryClickListener listener) {
        clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform layout supplies the text1 and icon views read in onBindViewHolder. The
        // empty anonymous subclass exists because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.activity_list_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final UserItem user = users.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(user.getUsername());
        ImageView avatar = holder.itemView.findViewById(android.R.id.icon);
        Picasso.with(context).load(user.getPictureUrl()).into(avatar);
        // The avatar's own listener takes its tap, so that tap does not also reach the row
        // listener below.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Picasso.with(context).load(user.getPictureUrl()).into(profileImage);
                usernameView.setText(user.getUsername());
                overlay.setVisibility(View.VISIBLE);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current position when tapped, not when bound.
                // It is -1 if the item was removed before the tap.
                clickListener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
