package info.mobile100.simmap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.mobile100.simmap.R;
import info.mobile100.simmap.network.api.response.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The people found by the cellphone search, one row each with name, cellphone and state.
 */
public class CellphoneListAdapter extends RecyclerView.Adapter<CellphoneListAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<UserProfile> items = new ArrayList<>();

    public CellphoneListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** An entry counts as present when its cellphone is already listed. */
    public boolean containsItem(UserProfile profile) {
        for (UserProfile item : items) {
            // A stored entry with a null cellphone never matches. A profile with a null cellphone
            // is never found, so it can be added again.
            if (item.getCellphone() != null && item.getCellphone().equals(profile.getCellphone())) {
                return true;
            }
        }
        return false;
    }

    /**
     * No duplicate check here. Call containsItem first to keep one row per cellphone.
     */
    public void addItem(UserProfile profile) {
        items.add(profile);
        // Only the new last position is announced, so existing rows are not rebound.
        notifyItemInserted(items.size() - 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // false: the parent only supplies layout params, and RecyclerView attaches the row itself.
        return new ViewHolder(inflater.inflate(R.layout.item_cellphone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserProfile item = items.get(position);
        holder.txtName.setText(item.getFullname());
        holder.txtCellphone.setText(item.getCellphone());
        // The address field shows the profile's state.
        holder.txtAddress.setText(item.getState());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtCellphone;
        TextView txtAddress;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_item_name);
            txtCellphone = itemView.findViewById(R.id.txt_item_cellphone);
            txtAddress = itemView.findViewById(R.id.txt_item_address);
        }
    }
}
