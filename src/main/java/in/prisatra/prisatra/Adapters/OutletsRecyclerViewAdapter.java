/*
 * Fills a RecyclerView whose first row is an offers slider and whose other rows are outlet cards,
 * all backed by OutletPlusOffers entries. getItemViewType gives position 0 type 0 and every other
 * position type 1. onCreateViewHolder inflates by that type while onBindViewHolder casts by
 * position, so the two must keep agreeing on which row is the slider. Outlet rows show rating
 * colour, open or closed state and, when the serve policy allows booking, an event price and a
 * details dialog. filter narrows the rows by name or cuisine, working from a copy taken in the
 * constructor.
 */
package in.prisatra.prisatra.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.squareup.picasso.Picasso;

import in.prisatra.prisatra.Entities.Offer;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Entities.OutletPlusOffers;
import in.prisatra.prisatra.Entities.Policy;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OutletsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The rows shown. This is the same list the caller passed in, so filter clears and refills the
     * caller's list.
     */
    public List<OutletPlusOffers> mOutlets;
    private Context mContext;
    /**
     * Every entry given to the constructor, in order. filter rebuilds mOutlets from it, so it must
     * keep all entries.
     */
    public List<OutletPlusOffers> mAllOutlets;
    /**
     * The latest event-details dialog, kept in a field so the dialog's close button can reach it
     * and dismiss it.
     */
    private Dialog mDialog;
    /**
     * Scratch list handed to AppUtils.setFont. The holders and the details dialog each clear it
     * and fill it with their own views before the call.
     */
    ArrayList<TextView> mAllTextViews = new ArrayList<TextView>();


    public OutletsRecyclerViewAdapter(Context context, List<OutletPlusOffers> outlets) {
        mContext = context;
        mOutlets = outlets;

        mAllOutlets = new ArrayList<>();

        // Copied entry by entry so that clearing mOutlets in filter leaves this list whole. The
        // entries themselves are shared between both lists.
        for(OutletPlusOffers item : outlets){
            mAllOutlets.add(item);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        // Type 0, given only to position 0, gets the offers layout; any positive type gets an
        // outlet card.
        if(viewType > 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.outlet_list_item,
                    parent, false);

            OutletsViewHolder mOutletsViewHolder = new OutletsViewHolder(v);
            holder = mOutletsViewHolder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.outlet_offers_item,
                    parent, false);

            OfferViewHolder mOffersViewHolder = new OfferViewHolder(v);
            holder = mOffersViewHolder;
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position)
    {
        // Position 0 is the offers row, matching getItemViewType, so every holder for a later
        // position is an OutletsViewHolder and the cast holds.
        if (position > 0) {
            final OutletsViewHolder holder = (OutletsViewHolder) viewholder;
            holder.mName.setText(mOutlets.get(position).getOutlet().getmName());
            holder.mCuisine.setText(mOutlets.get(position).getOutlet().getmCuisine());
            holder.mRating.setText(" " + mOutlets.get(position).getOutlet().getmRating() + " ");
            // The status text is a fixed literal, not a value read from the outlet.
            holder.mStatus.setText("status");
            holder.mAddress.setText(mOutlets.get(position).getOutlet().getmAddress());
            // Only the type "event" shows the event overlay. Any other type hides it, so a
            // recycled row loses an earlier overlay.
            if (mOutlets.get(position).getOutlet().getmType().equals("event")) {
                holder.mEventMask.setVisibility(View.VISIBLE);

            } else {
                holder.mEventMask.setVisibility(View.GONE);
            }

            // The details button and event price are wired only when the outlet's serve policy has
            // an applicable bookEvent; otherwise they are cleared of a recycled row's event.
            final Policy.ServePolicy servePolicy = mOutlets.get(position).getOutlet().getServePolicy();
            // If bookEvent is null, reading it below throws, and the empty catch leaves exactly
            // this reset state: no listener, no price and a visible rating.
            holder.mEventDetailsBtn.setOnClickListener(null);
            holder.mEventAmount.setText("");
            holder.mRating.setVisibility(View.VISIBLE);
            try {
                if (servePolicy != null) {
                    if (servePolicy.bookEvent.isApplicable == true) {
                        holder.mEventDetailsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new dialog is built on every tap and overwrites mDialog, so
                                // the close button dismisses whichever dialog the field holds at
                                // that moment.
                                mDialog = new Dialog(mContext);
                                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                mDialog.setContentView(R.layout.dialog_event_details);

                                TextView dialogTitle = (TextView) mDialog.findViewById(R.id.header);
                                // mAllTextViews is shared with the view holders, so it is emptied
                                // first and setFont runs over this header alone.
                                mAllTextViews.clear();
                                mAllTextViews.add(dialogTitle);
                                AppUtils.setFont(mContext, mAllTextViews);

                                try {
                                    if (servePolicy != null) {
                                        if (servePolicy.bookEvent.isApplicable == true) {
                                            System.out.println("Setting the list here for details");
                                            final ListView mEventDetailsList = (ListView) mDialog.findViewById(R.id.event_details_list);

                                            // The dialog's list shows
                                            // servePolicy.bookEvent.eventDetails. If this step
                                            // fails, the error is printed and the dialog still
                                            // opens with the list unfilled.
                                            EventDetailsListAdapter eventDetailsListAdapter = new EventDetailsListAdapter(mContext, servePolicy.bookEvent.eventDetails);

                                            mEventDetailsList.setAdapter(eventDetailsListAdapter);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                ImageButton mCancelPayments = (ImageButton) mDialog.findViewById(R.id.close_button);
                                mCancelPayments.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mDialog.dismiss();

                                    }
                                });


                                // Starts from the window's current attributes so that only the
                                // size changes: full width, with the height following the content.
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(mDialog.getWindow().getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


                                mDialog.getWindow().setAttributes(lp);

                                mDialog.show();
                            }
                        });

                        // The price is shown after a rupee sign and a space, as String.valueOf
                        // renders it. The rating badge is hidden for event-booking rows.
                        holder.mEventAmount.setText("₹ " + String.valueOf(servePolicy.bookEvent.eventPrice));
                        holder.mRating.setVisibility(View.GONE);

                    }
                }
            } catch (Exception e) {
            }

            // Closed outlets get a disabled card, the mask with their opening time and a grayscale
            // logo. The open branch undoes the card state, mask and colour filter for recycled
            // rows.
            if (!mOutlets.get(position).getOutlet().isOpen()) {
                holder.mCardView.setEnabled(false);
                holder.mMask.setVisibility(View.VISIBLE);
                holder.mTimings.setText(mOutlets.get(position).getOutlet().getOpenTime());
                setGrayScale(holder.mLogo);

            } else {
                holder.mCardView.setEnabled(true);
                holder.mMask.setVisibility(View.GONE);
                holder.mLogo.clearColorFilter();
            }

            try {
                Outlet o = mOutlets.get(position).getOutlet();
                // Picasso shows the generic outlet icon while the image loads and again if the
                // load fails.
                Picasso
                        .with(mContext)
                        .load(o.getmImage())
                        .placeholder(R.mipmap.generic_outlets_48)
                        .error(R.mipmap.generic_outlets_48)
                        .into(holder.mLogo);

                // The cast needs the rating background to be a GradientDrawable. If it is not, the
                // exception is caught and printed after the logo load has already started.
                GradientDrawable ratingDrawable = (GradientDrawable) holder.mRating.getBackground();
                if (!mOutlets.get(position).getOutlet().isOpen()) {//closed
                    ratingDrawable.setColor(mContext.getResources().getColor(R.color.dark_grey));
                } else {
                    // Closed outlets are dark grey. Open ones are banded: 4.0 and up is high, 2.0
                    // up to below 4.0 is medium, and anything lower is low. Example: 3.9 gives
                    // medium, 4.0 gives high, 1.5 gives low.
                    if (o.getmRating() >= 4.0) {//green
                        ratingDrawable.setColor(mContext.getResources().getColor(R.color.high_rating_color));
                    } else if (o.getmRating() >= 2.0 && o.getmRating() < 4.0) {
                        ratingDrawable.setColor(mContext.getResources().getColor(R.color.medium_rating_color));
                    } else {
                        ratingDrawable.setColor(mContext.getResources().getColor(R.color.low_rating_color));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final OfferViewHolder holder = (OfferViewHolder) viewholder;

            // A null offers list hides the whole slider. An empty list shows it with no slides,
            // and the single-slide branch below stops auto-cycling.
            if(mOutlets.get(position).getOffers() == null){
                holder.mOfferLayout.setVisibility(View.GONE);
            } else {

                holder.mOfferLayout.setVisibility(View.VISIBLE);
                // Keyed by code, newline, description, newline. Two offers with the same code and
                // description therefore keep only the later URL. Because this is a HashMap, the
                // slides need not follow the offers' order.
                HashMap<String,String > url_maps = new HashMap<String, String>();
                for(Offer offer : mOutlets.get(position).getOffers()){
                    String name = offer.getOfferCode() + "\n"
                            +offer.getDescription() + "\n";
                    String url = offer.getUrl();

                    url_maps.put(name,url);

                }
                // Removes the slides a recycled holder still carries before this row's slides are
                // added.
                holder.mSliderLayout.removeAllSliders();

                for(String name : url_maps.keySet()){
                    DefaultSliderView defaultSliderView = new DefaultSliderView(mContext);
                    defaultSliderView
                            .description("")
                            .image(url_maps.get(name))
                            .setScaleType(BaseSliderView.ScaleType.Fit) ;
                    //add your extra information
                    defaultSliderView.bundle(new Bundle());
                    // The key text travels with its slide in the bundle under "extra", while the
                    // visible description stays empty.
                    defaultSliderView.getBundle()
                            .putString("extra",name);

                    holder.mSliderLayout.addSlider(defaultSliderView) ;

                }

                // Two or more slides get the default transformer, a bottom-centre indicator and a
                // duration of 5000 per slide. One slide or none stops auto-cycling instead.
                if(url_maps.size() > 1) {
                    holder.mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
                    holder.mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    holder.mSliderLayout.setCustomAnimation(new DescriptionAnimation());
                    holder.mSliderLayout.setDuration(5000);
                }else  {
                    holder.mSliderLayout.stopAutoCycle();
                }
            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is type 0. Every other position is type 1, which onCreateViewHolder
        // inflates as an outlet card.
        switch (position)
        {
            case 0: return 0;

            default: return 1;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the offers row, since that row is the first entry of mOutlets.
        return mOutlets.size();
    }


    /**
     * Holder for an outlet card. Its text views replace those in the adapter-wide list, so each new
     * holder applies the font to its own views only.
     */
    public class OutletsViewHolder extends RecyclerView.ViewHolder
    {

        TextView mName;
        TextView mCuisine;
        TextView mStatus;
        TextView mRating;
        TextView mAddress;
        TextView mEventAmount;
        TextView mEventDetailsBtn;
        ImageView mLogo;
        LinearLayout mMask;
        LinearLayout mEventMask;
        TextView mTimings;
        CardView mCardView;

        public OutletsViewHolder(View itemView) {
            super(itemView);

            mName = (TextView) itemView.findViewById(R.id.outlet_name);
            mCuisine = (TextView) itemView.findViewById(R.id.outlet_cuisine);
            mStatus = (TextView) itemView.findViewById(R.id.outlet_status);
            mRating = (TextView) itemView.findViewById(R.id.outlet_rating);
            mAddress = (TextView) itemView.findViewById(R.id.outlet_address);
            mEventAmount = (TextView) itemView.findViewById(R.id.event_amount);
            mEventDetailsBtn = (TextView) itemView.findViewById(R.id.event_details_btn);
            mLogo = (ImageView) itemView.findViewById(R.id.outlet_logo);
            mMask = (LinearLayout) itemView.findViewById(R.id.mask);
            mEventMask = (LinearLayout) itemView.findViewById(R.id.event_mask);
            mTimings = (TextView) itemView.findViewById(R.id.outlet_timings);
            mCardView = (CardView) itemView.findViewById(R.id.outlet_card_view);

            //putting it in the list
            mAllTextViews.clear();
            mAllTextViews.add(mName);
            mAllTextViews.add(mCuisine);
            mAllTextViews.add(mRating);
            mAllTextViews.add(mStatus);
            mAllTextViews.add(mAddress);
            mAllTextViews.add(mTimings);
            mAllTextViews.add(mEventDetailsBtn);
            mAllTextViews.add(mEventAmount);

            //Underlining textview
            try {
                // The OR adds the underline flag and keeps every flag already set on the paint.
                mEventDetailsBtn.setPaintFlags(mEventDetailsBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppUtils.setFont(mContext,mAllTextViews);
        }
    }

    /**
     * Holder for the offers row: the slider, and the layout around it that is hidden when an entry
     * has no offers.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder{

        SliderLayout mSliderLayout;
        RelativeLayout mOfferLayout;
        public OfferViewHolder(View itemView) {
            super(itemView);

            mSliderLayout = (SliderLayout) itemView.findViewById(R.id.slider);
            mOfferLayout = (RelativeLayout) itemView.findViewById(R.id.slider_view);
        }
    }

    /**
     * Rebuilds mOutlets from mAllOutlets. Empty text restores every entry. Otherwise it keeps, in
     * order, the entries whose outlet name or cuisine contains the text ignoring case; for example
     * "piz" matches the cuisine "Pizza". Entries with no outlet are kept for any text.
     */
    public void filter(String filterText){

        mOutlets.clear();

        if (filterText.length() == 0) {
            mOutlets.addAll(mAllOutlets);
        } else {
            for (OutletPlusOffers item : mAllOutlets) {
                if (item.getOutlet() != null) {
                    if (item.getOutlet().getmName().toLowerCase().contains(filterText.toLowerCase())
                            || item.getOutlet().getmCuisine().toLowerCase().contains(filterText.toLowerCase())) {
                        mOutlets.add(item);
                    }
                }else{
                    mOutlets.add(item);
                }
            }
        }

        // Needs a full refresh, since any number of rows may have been dropped or restored.
        notifyDataSetChanged();
    }

    /**
     * Saturation 0 turns the logo gray. The open-outlet branch of onBindViewHolder restores the
     * colour with clearColorFilter.
     */
    public static void setGrayScale(ImageView v) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        v.setColorFilter(cf);

    }
}
