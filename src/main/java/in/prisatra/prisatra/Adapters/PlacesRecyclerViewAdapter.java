/*
 * Binds Place entries to cards that show name, address, joined types, an event tag, outlet text,
 * distance, partner state and a logo. The distance is computed during binding from the location
 * given to the constructor and each place's coordinates. Each optional field is either set or
 * cleared, so a recycled card keeps nothing from the previous place. Every new holder appends its
 * text views to an adapter-wide list and passes that list to AppUtils.setFont.
 */
package in.prisatra.prisatra.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.Location;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.prisatra.prisatra.Entities.Place;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PlacesRecyclerViewAdapter extends RecyclerView.Adapter<PlacesRecyclerViewAdapter.PlacesViewHolder>
{
    /**
     * The caller's list, read directly; its size is the row count.
     */
    public List<Place> mPlaces;
    private Context mContext;
    ArrayList<TextView> mAllTextViews = new ArrayList<TextView>();
    /**
     * Reference point for every distance, set once at construction.
     */
    Location currentLocation;



    public PlacesRecyclerViewAdapter(Context context, List<Place> places, Location mCurrentLocation) {
        mContext = context;
        mPlaces = places;
        currentLocation = mCurrentLocation;
    }


    @Override
    public PlacesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.place_list_item,
                parent, false);

        PlacesViewHolder mPlacesViewHolder = new PlacesViewHolder(v);
        return mPlacesViewHolder;
    }

    @Override
    public void onBindViewHolder(PlacesViewHolder holder, int position)
    {
        holder.mName.setText(mPlaces.get(position).getmName());
        holder.mAddress.setText(mPlaces.get(position).getmAddress());
        // The place's types are joined by AppUtils with " | " between them.
        String types = AppUtils.concatStringsWithDelimiter(mPlaces.get(position).getmTypes()," | ");

        holder.mType.setText(types);
        if(mPlaces.get(position).isEvent()){
            holder.mIsEvent.setVisibility(View.VISIBLE);
        } else {
            holder.mIsEvent.setVisibility(View.GONE);
        }
        // The outlet text is shown only when it is non-null and non-empty; otherwise the view is
        // hidden.
        if(mPlaces.get(position).getPlacesOutlets() != null && !mPlaces.get(position).getPlacesOutlets().equals("")) {
            holder.mPlacesOutlets.setText(mPlaces.get(position).getPlacesOutlets());
            holder.mPlacesOutlets.setVisibility(View.VISIBLE);
        } else {
            holder.mPlacesOutlets.setVisibility(View.GONE);
        }

        try {
            Location location = new Location("LocationFromPlace");
            // Coordinates are read longitude first (index 0) and latitude second (index 1).
            location.setLatitude(mPlaces.get(position).getmLocationEntity().getmCoordinates().get(1));
            location.setLongitude(mPlaces.get(position).getmLocationEntity().getmCoordinates().get(0));
            String placesDistance = "";
            // distance in kilometres
            float distance = (currentLocation.distanceTo(location) / 1000);
            // A distance of exactly 0 shows nothing. Under 1 km the distance is shown in metres,
            // and from 1 km on in kilometres, both with two decimals. Example: 0.25 km shows
            // "250.00m" and 12.5 km shows "12.50Km".
            if (distance == 0) {
                holder.mPlacesDistance.setText("");
            } else if (distance < 1) {
                placesDistance = new DecimalFormat("0.00").format(distance * 1000) + "m";
                holder.mPlacesDistance.setText(placesDistance);
            } else {
                placesDistance = new DecimalFormat("0.00").format(distance) + "Km";
                holder.mPlacesDistance.setText(placesDistance);
            }
            // Distances so small that the metres round to zero, such as 0.000001 km, are blanked
            // as well.
            if(placesDistance.equals("0.00m")){
                holder.mPlacesDistance.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No location or no coordinates: no distance, not the one a recycled row showed.
            holder.mPlacesDistance.setText("");
        }

        try {
            // Non-partner places are disabled, masked and grayscaled, with the red not-serving
            // message and no offer image.
            if (!mPlaces.get(position).isPartner()) {
                holder.mCardView.setEnabled(false);
                holder.mPlacesMessage.setTextColor(Color.parseColor("#F44336"));
                holder.mPlacesMessage.setText(R.string.place_not_serving);
                holder.mMask.setVisibility(View.VISIBLE);
                holder.mOfferImage.setVisibility(View.GONE);
                setGrayScale(holder.mLogo);
            } else {
                holder.mCardView.setEnabled(true);
                holder.mMask.setVisibility(View.GONE);
                holder.mLogo.clearColorFilter();
                // A partner with a message shows the mask again, with the offer image and the
                // message in dark grey. A partner without one keeps the mask hidden.
                if (mPlaces.get(position).getPlacesMessage() != null && !mPlaces.get(position).getPlacesMessage().equals("")) {
                    holder.mMask.setVisibility(View.VISIBLE);
                    holder.mOfferImage.setVisibility(View.VISIBLE);
                    holder.mPlacesMessage.setTextColor(Color.parseColor("#454545"));
                    holder.mPlacesMessage.setText(mPlaces.get(position).getPlacesMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The logo is loaded only when the place has a non-empty image URL; otherwise the generic
        // logo replaces the one a recycled row showed.
        if(mPlaces.get(position).getmImage() != null && !mPlaces.get(position).getmImage().isEmpty()) {
            try {

                Picasso
                        .with(mContext)
                        .load(mPlaces.get(position).getmImage())
                        .placeholder(R.mipmap.generic_places_48)
                        .error(R.mipmap.generic_places_48)
                        .into(holder.mLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Cancels any load still pending for this view, so it cannot replace the generic logo
            // with the previous place's image.
            Picasso.with(mContext).cancelRequest(holder.mLogo);
            holder.mLogo.setImageResource(R.mipmap.generic_places_48);
        }

    }

    @Override
    public int getItemCount() {
        return mPlaces.size();
    }


    /**
     * Holder that finds the card's views once. Each new holder appends its text views to
     * mAllTextViews and hands that list to AppUtils.setFont.
     */
    public class PlacesViewHolder extends RecyclerView.ViewHolder
    {

        TextView mName;
        TextView mAddress;
        ImageView mLogo;
        TextView mType;
        LinearLayout mMask;
        TextView mPlacesMessage;
        TextView mPlacesOutlets;
        TextView mPlacesDistance;
        TextView mIsEvent;
        CardView mCardView;
        ImageView mOfferImage;

        public PlacesViewHolder(View itemView) {
            super(itemView);

            mName = (TextView) itemView.findViewById(R.id.place_name);
            mAddress = (TextView) itemView.findViewById(R.id.place_address);
            mLogo = (ImageView) itemView.findViewById(R.id.place_logo);
            mType = (TextView) itemView.findViewById(R.id.place_type);
            mMask = (LinearLayout) itemView.findViewById(R.id.mask);
            mPlacesMessage = (TextView) itemView.findViewById(R.id.places_message);
            mPlacesOutlets = (TextView) itemView.findViewById(R.id.places_outlets);
            mPlacesDistance = (TextView)itemView.findViewById(R.id.place_distance);
            mIsEvent = (TextView)itemView.findViewById(R.id.is_event);
            mCardView = (CardView)itemView.findViewById(R.id.place_card_view);
            mOfferImage = (ImageView)itemView.findViewById(R.id.offer_image);



            //putting it in the list
            mAllTextViews.add(mName);
            mAllTextViews.add(mType);
            mAllTextViews.add(mAddress);
            mAllTextViews.add(mPlacesMessage);
            mAllTextViews.add(mPlacesOutlets);
            mAllTextViews.add(mPlacesDistance);
            mAllTextViews.add(mIsEvent);

            AppUtils.setFont(mContext,mAllTextViews);
        }
    }

    /**
     * Saturation 0 grays the logo of non-partner places. clearColorFilter in the partner branch
     * restores the colour.
     */
    public static void setGrayScale(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);

    }
}
