/*
 * Holds the two text views of a resource row so that an adapter can fill them without searching
 * the view again. The constructor finds both views once and wraps them in ResourceName.
 * ResourceName only sets the name and shows or hides the tag.
 */
package dalsanex.tingshu.wear.ui.resource;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dalsanex.tingshu.wear.R;

/**
 * A row of a resource list: its name, with its tag beside it.
 */
public class ResourceViewHolder extends RecyclerView.ViewHolder {
    public final ResourceName resourceName;

    public ResourceViewHolder(View itemView) {
        super(itemView);
        resourceName = new ResourceName((TextView) itemView.findViewById(R.id.tv_resource_name),
                (TextView) itemView.findViewById(R.id.tv_tag));
    }

    public static class ResourceName {
        private final TextView nameText;
        private final TextView tagText;

        ResourceName(TextView nameText, TextView tagText) {
            this.nameText = nameText;
            this.tagText = tagText;
        }

        public void setText(CharSequence text) {
            nameText.setText(text);
        }

        public void setHasTag(boolean hasTag, String tag) {
            // GONE rather than INVISIBLE, so a row without a tag takes up no space for it; the
            // text is set even when hidden.
            tagText.setVisibility(hasTag ? View.VISIBLE : View.GONE);
            tagText.setText(tag);
        }
    }
}
