/*
 * A RecyclerView adapter over the caller's list of Vmr objects that binds each number into an
 * item_vmr row. The click handler is attached once per holder at creation and reads the listener
 * field only when a tap happens, so a listener set after rows exist still receives clicks.
 */
package com.pelderex.webrtcclient.conference.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.conference.model.Vmr;

import java.util.ArrayList;

/**
 * Rows of meeting rooms by number; a tap on a row goes to the listener with its position.
 */
public class VmrAdapter extends RecyclerView.Adapter<VmrAdapter.VmrHolder> {

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    private final ArrayList<Vmr> vmrs;
    private OnItemClickListener listener;

    public VmrAdapter(ArrayList<Vmr> vmrs) {
        this.vmrs = vmrs;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VmrHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vmr, parent, false);
        final VmrHolder holder = new VmrHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time rather than captured at bind, so it
                // stays right after items move. NO_POSITION means the row is being removed or the
                // data changed without a new layout, and such taps are dropped.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(parent, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VmrHolder holder, int position) {
        holder.numberText.setText(vmrs.get(position).getNumber());
    }

    @Override
    public int getItemCount() {
        return vmrs.size();
    }

    static class VmrHolder extends RecyclerView.ViewHolder {
        final TextView numberText;

        VmrHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding needs no findViewById call.
            numberText = itemView.findViewById(R.id.vmr_number_text);
        }
    }
}
