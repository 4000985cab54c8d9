/*
 * Shows one onboarding page: an image with a header and a description beneath it. newInstance
 * stores the three values in the argument Bundle, and onCreate reads them back into fields or
 * falls back to defaults. onCreateView then binds those fields to the inflated views and applies
 * the app font to both text views.
 */
package in.prisatra.prisatra.Fragments.OnBoardingFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

public class OnBoardingFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; a value written under one key must be read
     * back under the same key.
     */
    private static final String ARG_DRAWABLE = "drawable";
    private static final String ARG_HEADER = "header";
    private static final String ARG_DESCRIPTION = "description";
    /**
     * Filled in onCreate and read in onCreateView, which the framework calls in that order.
     */
    private int drawable;
    private String header="";
    private String description = "";

    /**
     * drawableResId must be a drawable resource id; it is passed straight to ContextCompat.getDrawable in
     * onCreateView.
     */
    public static OnBoardingFragment newInstance(int drawableResId,String header, String description){
        // The values go through setArguments rather than fields, so they survive the framework
        // recreating the fragment.
        OnBoardingFragment fragment = new OnBoardingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DRAWABLE, drawableResId);
        args.putString(ARG_HEADER, header);
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            drawable = getArguments().getInt(ARG_DRAWABLE);
            header = getArguments().getString(ARG_HEADER);
            description = getArguments().getString(ARG_DESCRIPTION);
        } else {
            // Without arguments the page falls back to the app logo and the "Prisatra" header with
            // an empty description.
            drawable = R.mipmap.logo;
            header = "Prisatra";
            description ="";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);

        ImageView infographicImageView = (ImageView) view.findViewById(R.id.infographic);
        TextView headerTextView = (TextView) view.findViewById(R.id.header);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description);

        // getActivity supplies the Context that resolves the drawable id.
        infographicImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawable));
        headerTextView.setText(header);
        descriptionTextView.setText(description);

        // Both text views are gathered in a list so the font helper can style them in one call.
        ArrayList<TextView>mAllTextViews = new ArrayList<TextView>();
        mAllTextViews.add(headerTextView);
        mAllTextViews.add(descriptionTextView);

        AppUtils.setFont(getActivity(),mAllTextViews);


        return view;
    }

}
