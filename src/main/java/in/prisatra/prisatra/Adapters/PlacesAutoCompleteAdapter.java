/*
 * Drives a RecyclerView of place suggestions. The Filter from getFilter runs getAutocomplete on a
 * worker thread, which blocks on the Places query for the typed text within mBounds and
 * mPlaceFilter and turns each prediction into a PlaceAutocomplete. publishResults then swaps that
 * list into mResultList on the UI thread and refreshes the view. onBindViewHolder and getItem read
 * mResultList by position, so a tapped row's placeId must be taken from the current list.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import in.prisatra.prisatra.R;

/**
 * Suggestion list for the place search. Filtering asks Google Places for the predictions of the
 * typed text inside the given bounds; each row shows one prediction's description.
 */
public class PlacesAutoCompleteAdapter extends RecyclerView.Adapter<PlacesAutoCompleteAdapter.PredictionHolder>
        implements Filterable {

    private static final String TAG = "PlacesAutoComplete";
    /**
     * Starts empty, so getItemCount is 0 before the first filtering; it is replaced as a whole on
     * each publish and never edited in place.
     */
    private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();
    private Context mContext;
    /**
     * The row layout must contain a TextView with id place_autocomplete_text, which
     * PredictionHolder looks up.
     */
    private int mLayout;
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlacesAutoCompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                     LatLngBounds bounds, AutocompleteFilter filter) {
        mContext = context;
        mLayout = resource;
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<PlaceAutocomplete> predictions = getAutocomplete(constraint);
                // On a failed query the results keep null values and count 0, and publishResults
                // then shows an empty list.
                if (predictions != null) {
                    results.values = predictions;
                    results.count = predictions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapping the list here, on the UI thread, keeps the adapter's data from changing
                // under RecyclerView while the worker thread is still querying.
                mResultList = results.values != null
                        ? (ArrayList<PlaceAutocomplete>) results.values : new ArrayList<PlaceAutocomplete>();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Runs on the filter's worker thread and waits for the answer. Null when the query failed.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
        AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
        if (!autocompletePredictions.getStatus().isSuccess()) {
            Log.e(TAG, "Error getting autocomplete prediction API call: " + autocompletePredictions.getStatus());
            // The buffer must be released on the failure path as well as after copying; nothing
            // reads it after release.
            autocompletePredictions.release();
            return null;
        }
        ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();
        // Each prediction is copied into a plain PlaceAutocomplete before the buffer is released.
        // getFullText(null) gives the text without styling spans.
        for (AutocompletePrediction prediction : autocompletePredictions) {
            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        autocompletePredictions.release();
        return resultList;
    }

    @Override
    public PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        return new PredictionHolder(v);
    }

    @Override
    public void onBindViewHolder(PredictionHolder holder, int position) {
        // Only the description is shown; the placeId stays with the item for callers of getItem.
        holder.mPrediction.setText(mResultList.get(position).description);
    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }

    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Keeps the row's TextView, so binding does not search the view tree on each bind.
     */
    public class PredictionHolder extends RecyclerView.ViewHolder {
        TextView mPrediction;

        public PredictionHolder(View itemView) {
            super(itemView);
            mPrediction = (TextView) itemView.findViewById(R.id.place_autocomplete_text);
        }
    }

    /**
     * One prediction: the place id to look up and the text shown for it.
     */
    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }
    }
}
