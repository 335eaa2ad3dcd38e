/*
 * Shows each catalogue item as a row of the item_content layout, with its title and an image that
 * Picasso loads. Image URLs are stored encrypted, so every bind decrypts the row's URL through the
 * activity's decryptor first. Taps and long taps go to the single ItemClickListener set through
 * setOnItemClickListener, and carry the row's index into the list. The list passed in is kept as
 * given, so getItemCount and every bind read its current size and order.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import info.matalascanas.ninja.addon.companion.R;
import info.matalascanas.ninja.addon.companion.datamodel.MyContent;
import info.matalascanas.ninja.addon.companion.ui.activity.MainActivity;

import java.util.List;

/** One row per catalogue item: its image and its title. */
public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.ViewHolder> {

    /**
     * Receives taps on rows; position is the index into the list given to the constructor, so
     * contents.get(position) is the tapped item.
     */
    public interface ItemClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageViewContent);
            title = itemView.findViewById(R.id.textViewContentTitle);
        }
    }

    private final List<MyContent> contents;
    private final MainActivity mainActivity;
    /**
     * Must be set before the first tap: both row handlers call it with no null check, so a tap
     * with none set throws a NullPointerException.
     */
    private ItemClickListener itemClickListener;

    public ContentListAdapter(List<MyContent> contents, MainActivity mainActivity) {
        this.contents = contents;
        this.mainActivity = mainActivity;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's size attributes resolve against it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyContent content = contents.get(position);
        holder.title.setText(content.getTitle());
        // The activity's decryptor must already exist when the list first binds, since every bind,
        // including rebinding a recycled row, decrypts again.
        Picasso.get().load(mainActivity.decryptor.decryptToString(content.getImageUrl())).into(holder.image);

        // The position is this adapter's own, so it stays the item's index when an ads adapter wraps this one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position, v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onItemLongClick(position, v);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }
}
