/*
 * Stand-in for the native-ads RecyclerView adapter library, which no registry here serves. There is
 * no ad network: it wraps the given adapter, shows its rows as they are, and logs the ad unit that
 * it was asked for.
 */
package com.efaso.admob_advanced_native_recyvlerview;

import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AdmobNativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "AdmobNativeAdAdapter";

    private final RecyclerView.Adapter adapter;

    private AdmobNativeAdAdapter(Builder builder) {
        this.adapter = builder.adapter;
        Log.i(TAG, "native ads of unit " + builder.adUnitId + " (" + builder.type + ") every "
                + builder.interval + " rows");
    }

    @Override
    public int getItemCount() {
        // Counts only the wrapped rows, unlike the library, which adds a native ad row every
        // interval rows.
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    public static class Builder {
        private final String adUnitId;
        private final RecyclerView.Adapter adapter;
        private final String type;
        private int interval;

        private Builder(String adUnitId, RecyclerView.Adapter adapter, String type) {
            this.adUnitId = adUnitId;
            this.adapter = adapter;
            this.type = type;
        }

        public static Builder with(String adUnitId, RecyclerView.Adapter adapter, String type) {
            return new Builder(adUnitId, adapter, type);
        }

        public Builder adItemInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public AdmobNativeAdAdapter build() {
            return new AdmobNativeAdAdapter(this);
        }
    }
}
