/*
 * Binds a list of PictureItem entries to a RecyclerView. Each row is inflated from row_layout, and
 * its image view shows the item's resource id. The adapter keeps a reference to the caller's list
 * rather than a copy, so that list's size and order are what the grid shows.
 */
package bradezo.number.coloring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder>{
    private ArrayList<PictureItem> items;
    private Context context;

    public PictureAdapter(Context context,ArrayList<PictureItem> items)
    {
        this.items=items;
        this.context=context;
    }

    public class PictureHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;

        public PictureHolder(View itemView)
        {
            super(itemView);
            imageView=itemView.findViewById(R.id.image);
        }
    }
    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout,parent,false);
        return new PictureHolder(v);
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        // The position indexes straight into items, so it must be below getItemCount.
        holder.imageView.setImageResource(items.get(position).getResId());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
