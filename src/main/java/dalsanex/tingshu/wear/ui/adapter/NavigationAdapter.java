/*
 * Builds a navigation list whose first row is a user header and whose remaining rows are category
 * entries of type ClassifyParentInfo.TypeItem. Adapter positions are shifted by one against the
 * items list. Position 0 uses view type 0 and UserInfoViewHolder; every other position uses view
 * type 1 and NavViewHolder, bound to items.get(position - 1). The header shows the logged-in
 * account or a logged-out placeholder and opens the QR login screen on tap, while category taps go
 * to an optional PositionConsumer.
 */
package dalsanex.tingshu.wear.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.base.PositionConsumer;
import dalsanex.tingshu.wear.model.ClassifyParentInfo;
import dalsanex.tingshu.wear.model.UserInfo;
import dalsanex.tingshu.wear.ui.activity.QRLoginActivity;
import dalsanex.tingshu.wear.utils.AccountUtils;
import dalsanex.tingshu.wear.utils.ActivityLauncher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter owns this list; setItems replaces its contents instead of keeping the caller's
     * list.
     */
    private List<ClassifyParentInfo.TypeItem> items = new ArrayList<>();
    private PositionConsumer<ClassifyParentInfo.TypeItem> itemClickListener;

    public void setItemClickListener(PositionConsumer<ClassifyParentInfo.TypeItem> clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setItems(List<ClassifyParentInfo.TypeItem> list) {
        items.clear();
        items.addAll(list);
        // notifyDataSetChanged redraws every row, the header included.
        notifyDataSetChanged();
    }

    // The first row is the user header, followed by the navigation items
    @Override
    public int getItemCount() {
        return items == null ? 1 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a category row; onCreateViewHolder and onBindViewHolder
        // rely on these same values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For position 3 the row is bound to items.get(2), but the click listener later receives
        // 3, so handlers must subtract one to index into items.
        if (getItemViewType(position) == 0) {
            ((UserInfoViewHolder) holder).bindUser();
        } else {
            ((NavViewHolder) holder).bind(position, items.get(position - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ?
                new UserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo, parent, false)) :
                new NavViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_page, parent, false));
    }

    class UserInfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView avatarView;

        UserInfoViewHolder(final View root) {
            super(root);

            nameText = (TextView) root.findViewById(R.id.tv_user_name);
            avatarView = (ImageView) root.findViewById(R.id.iv_user_icon);

            // The header opens QRLoginActivity on every tap, whether or not a user is logged in.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.startActivity(root.getContext(), QRLoginActivity.class);
                }
            });
        }

        void bindUser() {
            Context context = itemView.getContext();
            // Both branches set the text, colour and avatar, because a recycled header holder
            // would otherwise keep the previous state. Glide loads the cover circle-cropped,
            // showing icon_default_head2 while loading and on error.
            if (AccountUtils.isLoggedIn()) {
                UserInfo user = AccountUtils.getUser();
                nameText.setText(user.getUserName());
                nameText.setTextColor(context.getResources().getColor(R.color.color_f39c11));
                Glide.with(context).load(user.getUserCover()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.icon_default_head2).error(R.drawable.icon_default_head2)).into(avatarView);
            } else {
                nameText.setTextColor(context.getResources().getColor(R.color.white));
                nameText.setText(context.getString(R.string.user_unlogin_text));
                avatarView.setImageResource(R.drawable.icon_default_head);
            }
        }
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;

        NavViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }

        public void bind(final int position, final ClassifyParentInfo.TypeItem item) {
            RequestBuilder builder;
            // Ids -1 through -5 load the item's iconRes. Every other id loads its cover, with
            // icon_recommend_more as both placeholder and error image.
            if (item.id == -1 ||
                    item.id == -2 ||
                    item.id == -3 ||
                    item.id == -4 ||
                    item.id == -5) {
                builder = Glide.with(itemView.getContext()).load(item.iconRes);
            } else {
                builder = Glide.with(itemView.getContext()).load(item.cover).apply(RequestOptions.placeholderOf(R.drawable.icon_recommend_more).error(R.drawable.icon_recommend_more));
            }
            builder.into(iconView);

            this.nameText.setText(item.name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.onItemClick(position, item);
                }
            });
        }
    }
}
