/*
 * Fetches one outlet's menu, policy and offers from the server through Volley, and shows the menu
 * categories as tabs in a ViewPager with a cart footer, an offers slider popup and an events
 * dialog. onCreate reads the outlet from the arguments and starts getMenu. The success callback
 * parses the response into the menu and offers fields, stores the policy on the outlet, copies
 * cart quantities onto the menu items through syncMenu, and then builds the pager adapter.
 * onCreateView reuses that adapter when the menu was already loaded on this instance, for example
 * when only the view was recreated. The host must implement OnFragmentInteractionListener and be a
 * MainActivity, because the code casts to both.
 */
package in.prisatra.prisatra.Fragments;

import in.prisatra.prisatra.Utils.C;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.prisatra.prisatra.Activities.MainActivity;
import in.prisatra.prisatra.Adapters.EventDetailsListAdapter;
import in.prisatra.prisatra.Adapters.MenuFragmentPagerAdapter;
import in.prisatra.prisatra.Entities.MenuCategory;
import in.prisatra.prisatra.Entities.MenuSubCategory;
import in.prisatra.prisatra.Entities.Offer;
import in.prisatra.prisatra.Entities.OrderItem;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Entities.Policy;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Menu.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class Menu extends Fragment implements MenuCategoryFragment.ToggleCartListener{
    /**
     * Bundle keys for the factory arguments; the "outlet" key holds the Outlet as a Serializable.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "outlet";
    private static final String LOGTAG = Menu.class.getSimpleName();
    private String mParam1;
    private Outlet outlet;
    /**
     * Stays null until the first successful response. syncMenu rewrites its items' selected
     * amounts in place, and the search action hands this same list to the host.
     */
    private ArrayList<MenuCategory> menu;

    private TabLayout mTabHeaderSlider;
    private ViewPager mViewPager;
    private LinearLayout mProgressView;
    private LinearLayout mDataView;
    private TextView mErrorMessageTextView;
    /**
     * Filled from the "offers" array of the response; it decides whether the offers indicator
     * shows and what the popup's slides contain.
     */
    private ArrayList<Offer> offers;
    private CircleButton internetRefreshData;
    private LinearLayout mNoInternetView;
    private LinearLayout mErrorView;
    private CircleButton errorRefreshData;
    private LinearLayout mOffersIndicator;
    private LinearLayout mEventsIndicator;
    private TextView mEventsText;
    /**
     * Kept as a field so the close button's listener can dismiss the dialog that showEventsPopup
     * built.
     */
    private Dialog mDialog;


    private MenuFragmentPagerAdapter mMenuFragmentPagerAdapter;
    private Toolbar mToobar;
    private LinearLayout cartFooterLayout;
    private TextView cartFooterCountTextView;
    private TextView footerCost;
    private Button footerCheckout;
    private TextView mOutletNameTextView;

    /**
     * Runs parallel to tabFragmentContent: index i holds the title of category i, and the other
     * list holds that category's subcategory array.
     */
    private ArrayList<String> tabTitles;
    private ArrayList<MenuSubCategory[]> tabFragmentContent;


    /**
     * Reused buffers for font styling; they are cleared before each refill so views from an
     * earlier layout are not styled again.
     */
    ArrayList<Button> mAllButtons = new ArrayList<>();
    ArrayList<TextView> mAllTextViews = new ArrayList<>();


    private RequestQueue mRequestQueue;

    /**
     * Set in onAttach and cleared in onDetach; footerToogle and the checkout and search handlers
     * dereference it.
     */
    private OnFragmentInteractionListener mListener;


    public Menu() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment Menu.
     */
    public static Menu newInstance(String param1, Outlet outlet) {
        // Values go into the arguments Bundle rather than fields, because the framework restores
        // arguments when it recreates the fragment through the empty constructor.
        Menu fragment = new Menu();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, outlet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the search action is added to the
        // toolbar.
        setHasOptionsMenu(true);
        this.setRetainInstance(false);
        // The application context is passed to the shared queue singleton, so the queue holds no
        // reference to this activity.
        mRequestQueue = VolleyRequestQueue.getInstance(getActivity().getApplicationContext()).getRequestQueue();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            outlet = (Outlet) getArguments().getSerializable(ARG_PARAM2);
        }
        // The fetch starts before any view exists. Its callbacks touch view fields, and when the
        // menu is already set, onCreateView rebinds the existing adapter instead.
        getMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("MenuFragment","OnCreateView has been called");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu, container, false);


        // Hide the title and show the toolbar right now.

        mToobar = (Toolbar) getActivity().findViewById(R.id.app_bar);
        // The toolbar belongs to the activity, so each new view reconfigures it: the title becomes
        // the outlet name, its drawables are cleared, and its click listener is removed below.
        TextView mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mTitle.setText(outlet.getmName());
        // Logs an analytics view of the menu, using the outlet name as the content id.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Menu")
                .putContentType("View Menu")
                .putContentId(outlet.getmName()));

        mTitle.setOnClickListener(null);

        TextView toolbarHead = (TextView) mToobar.findViewById(R.id.toolbar_head);
        toolbarHead.setVisibility(View.VISIBLE);
        toolbarHead.setText("Current Place");

        ((MainActivity)getActivity()).hideHamburger();

        mTabHeaderSlider = (TabLayout) view.findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mOffersIndicator = (LinearLayout) view.findViewById(R.id.offers_indicator);
        mEventsIndicator = (LinearLayout) view.findViewById(R.id.events_indicator);
        mProgressView = (LinearLayout) view.findViewById(R.id.progress_view);
        mDataView = (LinearLayout) view.findViewById(R.id.data_view);
        mNoInternetView = (LinearLayout) view.findViewById(R.id.no_internet_view);
        mErrorView = (LinearLayout) view.findViewById(R.id.error_view);
        mErrorMessageTextView = (TextView) view.findViewById(R.id.error_message);
        internetRefreshData = (CircleButton) view.findViewById(R.id.internet_refresh);
        errorRefreshData = (CircleButton) view.findViewById(R.id.error_refresh);

        cartFooterLayout = (LinearLayout) view.findViewById(R.id.checkout_footer);
        cartFooterCountTextView = (TextView) view.findViewById(R.id.footer_notification_count_text_view);
        footerCost = (TextView) view.findViewById(R.id.footer_cost);
        footerCheckout = (Button) view.findViewById(R.id.footer_checkout);

        // Cleared because onCreateView can run again on the same instance; without the clear, the
        // list would keep growing with stale buttons.
        mAllButtons.clear();
        mAllButtons.add(footerCheckout);
        AppUtils.setFontForButton(getActivity(),mAllButtons);

        footerCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout is handled by the host activity; this fragment only forwards the click.
                mListener.onCheckoutClickedFromMenu();
            }
        });


        internetRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the no-internet panel: the fragment returns to the loading state and
                // refetches, and the callbacks then pick which panel to show.
                mProgressView.setVisibility(View.VISIBLE);
                mNoInternetView.setVisibility(View.GONE);   //Hide the Internet Refresh Button Here
                mDataView.setVisibility(View.GONE);
                mOffersIndicator.setVisibility(View.GONE);
                getMenu();
            }
        });

        errorRefreshData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the generic error panel; it hides the error panel instead of the
                // no-internet one, then refetches the same way.
                mProgressView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
                mOffersIndicator.setVisibility(View.GONE);
                mDataView.setVisibility(View.GONE);
                getMenu();
            }
        });

        try {
            // A missing serve policy or bookEvent throws here. The exception is caught and
            // printed, and the events indicator is not changed.
            if(outlet.getServePolicy().bookEvent.isApplicable == true) {
                mEventsIndicator.setVisibility(View.VISIBLE);
                mEventsIndicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEventsPopup();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }



        // The footer reflects the host's cart count and cost as soon as the view exists, before
        // the menu has loaded.
        footerToogle();

        // The menu is already loaded, so the fresh ViewPager gets the existing adapter; otherwise
        // the progress view stays up until onResponse builds one.
        if (menu != null) {
            syncMenu();
            mProgressView.setVisibility(View.GONE);
            mDataView.setVisibility(View.VISIBLE);

            mViewPager.setAdapter(mMenuFragmentPagerAdapter);
            // Rebuilds the tabs from the adapter's page titles, which replaces any tab views that
            // existed before.
            mTabHeaderSlider.setupWithViewPager(mViewPager);

            mMenuFragmentPagerAdapter.notifyDataSetChanged();
        } else {
            mProgressView.setVisibility(View.VISIBLE);
        }


        // Collect the text views, including the tab titles, and apply the app font to them
        TextView mFetchingMenuText = (TextView) view.findViewById(R.id.fetching_menu_text);
        TextView mMenuBarText = (TextView) view.findViewById(R.id.offers_text);
        mEventsText = (TextView) view.findViewById(R.id.events_text);

        mAllTextViews.clear();
        mAllTextViews.add(mFetchingMenuText);
        mAllTextViews.add(mMenuBarText);
        mAllTextViews.add(footerCost);
        mAllTextViews.add(mEventsText);

        try{
            // Walks the TabLayout's first child, which is treated as the strip of tab views, and
            // collects every TextView inside each tab so that tab titles get the app font too. Any
            // cast or lookup failure is caught, and the other text views are still styled.
            ViewGroup vg = (ViewGroup)mTabHeaderSlider.getChildAt(0);
            int tabsCount = vg.getChildCount();
            System.out.println("TabCount: "+tabsCount);
            for(int j=0; j<tabsCount; j++){
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                System.out.println( tabChildsCount);
                for(int i=0; i<tabChildsCount; i++){
                    View tabViewChild = vgTab.getChildAt(i);
                    if(tabViewChild instanceof TextView){
                        System.out.println("Here it is the instance");
                        try {
                            mAllTextViews.add((TextView)tabViewChild);
                        } catch (Exception e) {
                            Log.d("AppUtils","Error in setting the font");
                        }
                    }
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Applies the app font to the static labels, the footer cost, the events text and any tab
        // titles found above.
        AppUtils.setFont(getContext(), mAllTextViews);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        // Adds the search action from the menu_menu resource to the options menu.
        Log.d(LOGTAG,"On options menu create called");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if(item.getItemId() == R.id.action_search){
            Log.d(LOGTAG,"Clicked on the search icon in the menu fragment");
            // Syncs first so the menu handed to search carries the current cart quantities.
            syncMenu();
            mListener.onSearchClickedFromMenu(menu,outlet);
            result = true;
        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void toggleCount() {
        // Called by the category tab fragments through ToggleCartListener whenever the cart
        // changes, so the footer stays current.
        footerToogle();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Number of items in the cart; footerToogle hides the footer when this is zero.
         */
        int onMenuFragmentInteraction();
        /**
         * Total cart cost; footerToogle blanks the cost text when this is zero.
         */
        int onMenuFragmentInteractionCost();
        void onSearchClickedFromMenu(ArrayList<MenuCategory> menu, Outlet outlet);
        void onCheckoutClickedFromMenu();
        /**
         * Declared for the host. syncMenu calls the same-named method directly on MainActivity
         * instead.
         */
        ArrayList<OrderItem> getOrderForOutlet(String outletId);
    }

    public void getMenu(){

        // GET endpoint formed as the base URL, then "/menu/", then the outlet's id; for an id
        // "abc" the path ends in "/menu/abc".
        String url = C.BASE_URL + "/menu/"+outlet.getmId().getmId();

        CustomRequest request = new CustomRequest(Request.Method.GET, url, null, getContext(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The user may have left the menu while the request was in flight.
                        if (!isAdded()) return;
                        Gson gson = new Gson();
                        Gson gsonPolicy = new Gson();

                        try {

                            Type type = new TypeToken<List<MenuCategory>>() {
                            }.getType();

                            Type typeOffers = new TypeToken<List<Offer>>() {
                            }.getType();

                            // The response must hold a "policy" object, a "menu" object wrapping a
                            // "menu" array, and an "offers" array. A missing key throws
                            // JSONException and sends the flow to the error panel below.
                            Policy policy = gsonPolicy.fromJson(response.getJSONObject("policy").toString(),Policy.class);
                            // The policy is stored on the shared outlet object, which is also
                            // passed to the pager adapter.
                            outlet.setmPolicy(policy);

                            menu = gson.fromJson(response.getJSONObject("menu").getJSONArray("menu").toString(), type);
                            offers = gson.fromJson(response.getJSONArray("offers").toString(),typeOffers);

                            // Syncs before the adapter is built, so the tab fragments first see
                            // the quantities already in the cart.
                            syncMenu();
                            mProgressView.setVisibility(View.GONE);
                            mDataView.setVisibility(View.VISIBLE);

                            tabTitles = new ArrayList<>();
                            tabFragmentContent = new ArrayList<>();

                            // One tab per category in response order. For example, two categories
                            // give two titles and two subcategory arrays at matching indexes.
                            for(int i=0; i<menu.size(); i++){
                                tabTitles.add(menu.get(i).getmCategory());
                                tabFragmentContent.add(menu.get(i).getmMenuSubCategory());
                            }

                            // The child fragment manager is used because each tab page is a
                            // fragment nested inside this one.
                            mMenuFragmentPagerAdapter = new MenuFragmentPagerAdapter(getChildFragmentManager(),getContext(),tabTitles,tabFragmentContent,outlet);
                            mViewPager.setOffscreenPageLimit(0);
                            mViewPager.setAdapter(mMenuFragmentPagerAdapter);
                            mTabHeaderSlider.setupWithViewPager(mViewPager);

                            // Only the tab title views are refreshed here. The list is cleared
                            // because setupWithViewPager created new tab views, and the earlier
                            // labels already have the font.
                            mAllTextViews.clear();

                            try{
                                ViewGroup vg = (ViewGroup)mTabHeaderSlider.getChildAt(0);
                                int tabsCount = vg.getChildCount();
                                System.out.println("TabCount: "+tabsCount);
                                for(int j=0; j<tabsCount; j++){
                                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                                    int tabChildsCount = vgTab.getChildCount();
                                    System.out.println( tabChildsCount);
                                    for(int i=0; i<tabChildsCount; i++){
                                        View tabViewChild = vgTab.getChildAt(i);
                                        if(tabViewChild instanceof TextView){
                                            System.out.println("Here it is the instance");
                                            try {
                                                mAllTextViews.add((TextView)tabViewChild);
                                            } catch (Exception e) {
                                                Log.d("AppUtils","Error in setting the font");
                                            }
                                        }
                                    }
                                }

                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }

                            AppUtils.setFont(getContext(), mAllTextViews);

                            // The indicator appears only when there is at least one offer; a null
                            // or empty list hides it.
                            if(offers != null && offers.size() >0){
                                mOffersIndicator.setVisibility(View.VISIBLE);

                                mOffersIndicator.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showOffersPopup();
                                    }
                                });
                            } else{
                                mOffersIndicator.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON replaces the progress view with the error panel,
                            // which shows the exception message and offers a retry.
                            mProgressView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.VISIBLE);
                            mErrorMessageTextView.setText(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No Internet
                if (error instanceof NoConnectionError) {

                    mProgressView.setVisibility(View.GONE);
                    mOffersIndicator.setVisibility(View.GONE);
                    mNoInternetView.setVisibility(View.VISIBLE);
                }
                // Authentication failed
                else if (error instanceof AuthFailureError) {
                    mProgressView.setVisibility(View.GONE);
                    mOffersIndicator.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    mErrorMessageTextView.setText(error.getMessage());
                }
                // Any other error
                else {
                    mProgressView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    mOffersIndicator.setVisibility(View.GONE);
                    mErrorMessageTextView.setText(error.getMessage());
                }
            }
        });
        // Volley delivers the response or the error later on the main thread. Every retry calls
        // this method again and enqueues a fresh request.
        mRequestQueue.add(request);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops holding the activity after detach.
        mListener = null;
    }

    /**
     * Another screen may have changed the order, so on resume the quantities and the footer are
     * refreshed from the host, but only once the menu has loaded.
     */
    public void onResume(){
        ((MainActivity)getActivity()).hideHamburger();
        if (menu != null) {
            syncMenu();
            footerToogle();
        }
        super.onResume();
    }




    /**
     * The footer is hidden when the count is zero. For a count of 3 and a cost of 250, it shows "
     * 3  " and "₹ 250"; with a count above zero and a cost of 0, the cost text is blank.
     */
    public void footerToogle(){
        int count = mListener.onMenuFragmentInteraction();
        int cost = mListener.onMenuFragmentInteractionCost();

        if (count == 0){
            cartFooterLayout.setVisibility(View.GONE);
        }else {
            cartFooterLayout.setVisibility(View.VISIBLE);
            cartFooterCountTextView.setText("  " + count + "  ");
            if (cost == 0){
                footerCost.setText("");
            }else {
                footerCost.setText("₹ " + cost);
            }
        }
    }

    /**
     * For every item in every subcategory of every category, the selected amount is set to the
     * quantity of the first order item with the same id, or to 0 if none matches. A null order
     * sets every item to 0. For example, an order of item X with quantity 2 gives X 2 and all
     * other items 0.
     */
    public void syncMenu(){

        // Does nothing when the activity is gone or the menu has not arrived yet.
        if(AppUtils.isActivityAlive(getActivity()) && menu != null){

            ArrayList<OrderItem> orderItems = ((MainActivity)getActivity()).getOrderForOutlet(outlet.getmId().getmId());

            if (orderItems != null) {
                for (int j = 0; j < menu.size(); j++) {
                    for (int k = 0; k < menu.get(j).getmMenuSubCategory().length; k++) {
                        for (int l = 0; l < menu.get(j).getmMenuSubCategory()[k].getmMenuItemList().length; l++) {
                            boolean status = false;
                            for (int i = 0; i < orderItems.size(); i++) {
                                if (menu.get(j).getmMenuSubCategory()[k].getmMenuItemList()[l].getmMenuItemId().equals(orderItems.get(i).getItemId())) {
                                    menu.get(j).getmMenuSubCategory()[k].getmMenuItemList()[l].setmSelectedAmount(orderItems.get(i).getQuantity());
                                    status = true;
                                    break;
                                }
                            }
                            // An item missing from the order is reset to zero, so items removed
                            // from the cart elsewhere lose their old quantity.
                            if (status == false) {
                                menu.get(j).getmMenuSubCategory()[k].getmMenuItemList()[l].setmSelectedAmount(0);
                            }
                        }
                    }
                }
            } else {
                for (int j = 0; j < menu.size(); j++) {
                    for (int k = 0; k < menu.get(j).getmMenuSubCategory().length; k++) {
                        for (int l = 0; l < menu.get(j).getmMenuSubCategory()[k].getmMenuItemList().length; l++) {
                            menu.get(j).getmMenuSubCategory()[k].getmMenuItemList()[l].setmSelectedAmount(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one slide per distinct offer text, shown inside an AlertDialog. If no offers exist,
     * the indicator is hidden instead.
     */
    public void showOffersPopup(){

        if(offers !=null && offers.size() > 0){

            LayoutInflater li = getActivity().getLayoutInflater();
            View dialoglayout = li.inflate(R.layout.offer_popup_layout,null);

            SliderLayout mSliderLayout = (SliderLayout) dialoglayout.findViewById(R.id.slider);

            HashMap<String,String> url_maps = new HashMap<>();

            for(Offer offer:offers){
                // Slide caption: the offer code and its description, each followed by a newline.
                String text = offer.getOfferCode()+"\n"+offer.getDescription()+"\n";
                String url = offer.getUrl();

                // The caption is the key, so offers with the same code and description collapse
                // into one slide. Slide order follows HashMap iteration, not the order of the
                // offers.
                url_maps.put(text,url);
            }
            // Cleared first because the slider comes from a freshly inflated layout, and it should
            // hold only this call's slides.
            mSliderLayout.removeAllSliders();
            for(String name : url_maps.keySet()){
                TextSliderView textSliderView = new TextSliderView(getActivity());
                textSliderView
                        .description(name)
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // Stores the caption under "extra" in the slide's bundle.
                textSliderView.getBundle()
                        .putString("extra",name);

                mSliderLayout.addSlider(textSliderView);
            }
            // With more than one offer, the slider auto-cycles every 5000 ms with a centered
            // indicator; a single offer stops cycling. The check counts offers, not distinct
            // slides.
            if(offers.size() > 1){
                mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
                mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                mSliderLayout.setCustomAnimation(new DescriptionAnimation());
                mSliderLayout.setDuration(5000);
            }else{
                mSliderLayout.stopAutoCycle();
            }

            // Shows the offers popup
            new AlertDialog.Builder(getActivity())
                    .setTitle("Offers")
                    .setCancelable(true)
                    .setView(dialoglayout)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else{
            mOffersIndicator.setVisibility(View.GONE);
        }


    }

    public void showEventsPopup(){

        // Each call builds a new dialog and replaces the field, so the close button dismisses the
        // newest dialog.
        mDialog = new Dialog(getContext());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_event_details);

        TextView dialogTitle = (TextView) mDialog.findViewById(R.id.header);
        // mAllTextViews still holds the views collected earlier, so those receive the font again
        // along with the dialog header.
        mAllTextViews.add(dialogTitle);

        AppUtils.setFont(getContext(),mAllTextViews);

        try{
            // The event list is filled from the outlet's event details only when event booking
            // applies. Any exception is printed and leaves the list empty.
            if(outlet.getServePolicy() != null && outlet.getServePolicy().bookEvent.isApplicable == true){
                //SET THE LIST HERE
                System.out.println("Setting the list here for details");
                ListView mEventDetailsList = (ListView) mDialog.findViewById(R.id.event_details_list);

                EventDetailsListAdapter eventDetailsListAdapter = new EventDetailsListAdapter(getContext(),outlet.getServePolicy().bookEvent.eventDetails);
                mEventDetailsList.setAdapter(eventDetailsListAdapter);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }

        ImageButton mCancelPayments = (ImageButton) mDialog.findViewById(R.id.close_button);


        mCancelPayments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the dialog window's current attributes, then widens the window to full width with
        // wrapped height; the window attributes must be set before show.
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mDialog.getWindow().setAttributes(lp);

        mDialog.show();
    }

}
