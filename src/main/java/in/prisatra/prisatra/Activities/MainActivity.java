/*
 * Hosts the main screen's fragment container and navigation drawer, and keeps the in-memory cart
 * that the outlet, menu, search and cart fragments read and change through listener callbacks. The
 * cart is the orders list, one Order per outlet, plus mCartCount, the number of distinct item
 * lines. onCreate wires the views and drawer, asks the server for user credits, adds a places
 * fragment on first creation and starts the registration service when Play services are available.
 * Menu changes reach the cart through onChangeInMenu and addOrderItem. Checkout runs through two
 * activity results: after login it computes the taxed grand total and starts Checkout, and after a
 * placed order it empties the cart and opens the current-orders screen.
 */
package in.prisatra.prisatra.Activities;

import in.prisatra.prisatra.Utils.C;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import in.prisatra.prisatra.Adapters.DrawerListAdapter;
import in.prisatra.prisatra.Entities.DrawerItem;
import in.prisatra.prisatra.Entities.MenuCategory;
import in.prisatra.prisatra.Entities.Order;
import in.prisatra.prisatra.Entities.OrderItem;
import in.prisatra.prisatra.Entities.OrderOutlet;
import in.prisatra.prisatra.Entities.Outlet;
import in.prisatra.prisatra.Entities.Policy;
import in.prisatra.prisatra.Fragments.Cart;
import in.prisatra.prisatra.Fragments.Menu;
import in.prisatra.prisatra.Fragments.MenuCategoryFragment;
import in.prisatra.prisatra.Fragments.MenuSearch;
import in.prisatra.prisatra.Fragments.OutletFragment;
import in.prisatra.prisatra.Fragments.PlacesFragment;
import in.prisatra.prisatra.Models.UserCredits;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Services.RegistrationIntentService;
import in.prisatra.prisatra.Utils.AppUtils;
import in.prisatra.prisatra.Utils.CustomRequest;
import in.prisatra.prisatra.Utils.VolleyRequestQueue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements each fragment's listener interface so that every fragment calls back into this one
 * activity and shares its cart state, and implements View.OnClickListener for the two policy links
 * in the drawer.
 */
public class MainActivity extends AppCompatActivity implements OutletFragment.OnFragmentInteractionListener,
        Menu.OnFragmentInteractionListener,
        Cart.OnFragmentInteractionListener, MenuCategoryFragment.OnFragmentInteractionListener, MenuSearch.OnFragmentInteractionListener, View.OnClickListener
{

    //region Variables
    private static String TAG = MainActivity.class.getSimpleName();

    //To control the drawer
    private DrawerLayout            mDrawerLayout;
    private ListView                mDrawerList;
    private RelativeLayout          mDrawerPane;
    private ActionBarDrawerToggle   mDrawerToggle;


    /**
     * The drawer adapter holds this same list object, so updateDrawerListItem refills it in place
     * and only needs to notify the adapter rather than build a new one.
     */
    private ArrayList<DrawerItem>   mDrawerItems = new ArrayList<>();
    DrawerListAdapter drawerListAdapter;


    //To keep track of the cartcount
    private int         mCartCount = 0;

    public String mCurrentSelectedId = "";
    private Cart      cartFragment;

    /**
     * Stays null when the launching intent has no "LocationEntity" extra; whatever is here is
     * handed to PlacesFragment unchanged.
     */
    private Location    mLocation;

    //To keep track of the orders
    private ArrayList<Order>            orders;

    //To anchor the snack bar
    private RelativeLayout mContainerLayout;

    //Handle double back button press in main activity
    public Boolean              finalBackPressed = false;

    public Boolean              isPlacesSeen = false;

    //Volley request queue
    private RequestQueue        mRequestQueue;
    private Toolbar mToobar;

    public TextView mPrivacyPolicy;
    public TextView mTermsOfService;
    /**
     * Looked up from the toolbar in onCreate before initViews runs, because initViews adds it to
     * the list of views that get the custom font.
     */
    public TextView mTitle;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToobar = (Toolbar) findViewById(R.id.app_bar);
        mContainerLayout = (RelativeLayout) findViewById(R.id.main_activity_container);
        mTitle = (TextView) mToobar.findViewById(R.id.toolbar_title);
        mTitle.setText("Prisatra Outlets");

        // Every network call in this activity goes through this queue, which comes from
        // VolleyRequestQueue using the application context rather than the activity.
        mRequestQueue = VolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

        setSupportActionBar(mToobar);

        // The up affordance is shown here, but while the drawer toggle's indicator is enabled it
        // draws the hamburger and consumes the home click; see onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        orders = new ArrayList<>();

        // getExtras() is read unguarded here, so the activity expects to be started with an extras
        // bundle.
        if(getIntent().getExtras().containsKey("LocationEntity"))
            mLocation = (Location) getIntent().getExtras().get("LocationEntity");


        Log.d("LocationEntity", ""+mLocation);
        // Order matters: initViews finds mDrawerList, defineDrawerList fills the items, and
        // createDrawer needs both and creates mDrawerToggle, which onPostCreate and
        // onOptionsItemSelected use. getUserCreditInformation comes last because its response
        // notifies drawerListAdapter.
        initViews();
        defineDrawerList();
        createDrawer();
        getUserCreditInformation();


        // Only on a fresh start; after recreation the fragment manager restores its own fragments,
        // and adding here again would stack a second places fragment.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            PlacesFragment mFragmentPlacesInstance  = PlacesFragment.newInstance(mLocation);
            // Added without addToBackStack, so it stays as the base screen; a back-stack count of
            // zero therefore means this fragment is showing, which onBackPressed and the drawer's
            // Home item rely on.
            fragmentTransaction.add(R.id.main_fragment_holder, mFragmentPlacesInstance, "Places");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }

        // checkPlayServices may itself show an error dialog or finish the activity; the service
        // starts only when it returns true.
        if (checkPlayServices()) {
            System.out.println("Calling the registration intent service.");
            // Start the registration IntentService.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        finalBackPressed = false;

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the hamburger is enabled the toggle opens or closes the drawer and returns true.
        // After hideHamburger it returns false, so the home button falls through and acts as back.
        // Any other item goes to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // handle drawer item click //
        }else{
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;

    }

    /**
     * syncState runs here, after onRestoreInstanceState, so the indicator matches whether the
     * drawer was restored open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    //region Back Calls--------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer. On the base screen, with an empty back stack, the
        // first press only shows a snackbar and sets the flag, and the next press sends the task
        // to the background instead of finishing it. Otherwise back pops the fragment back stack.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);

        }else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

                // The flag is reset only by this second press or in onCreate, so the exit press
                // need not follow the first one quickly.
                if (finalBackPressed == true) {
                    moveTaskToBack(true);
                    finalBackPressed = false;
                } else {
                    Snackbar snackbar = Snackbar.make(mContainerLayout, "Press back again to exit the app", Snackbar.LENGTH_LONG);
                    // snackbar_text is the support design library's id for the snackbar's message
                    // view; it is fetched only to centre the text.
                    TextView sbtext = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    sbtext.setGravity(Gravity.CENTER);
                    snackbar.show();
                    finalBackPressed = true;
                }


        }
        else
        {
            super.onBackPressed();
        }




    }

    //endregion

    //region Initialize Views-----------------------------------------------------------------------------------------------------------------------

    private void initViews(){

        mDrawerLayout   = (DrawerLayout) findViewById(R.id.drawerLayout);
        mDrawerPane     = (RelativeLayout) findViewById(R.id.drawerPane);
        mDrawerList     = (ListView) findViewById(R.id.navList);
        mPrivacyPolicy =  (TextView) findViewById(R.id.privacy_policy);
        mTermsOfService = (TextView) findViewById(R.id.terms_of_service);

        // The three labels are gathered so AppUtils.setFont can style them in one call; mTitle
        // must already be set by onCreate.
        ArrayList<TextView> mAllTextViews = new ArrayList<>();
        mAllTextViews.add(mPrivacyPolicy);
        mAllTextViews.add(mTitle);
        mAllTextViews.add(mTermsOfService);

        AppUtils.setFont(this, mAllTextViews);

        mPrivacyPolicy.setOnClickListener(this);
        mTermsOfService.setOnClickListener(this);
    }

    //endregion

    //region Drawer---------------------------------------------------------------------------------------------------------------------------------
    private void createDrawer(){

        drawerListAdapter = new DrawerListAdapter(this, mDrawerItems);

        // Set the adapter for the list view
        mDrawerList.setAdapter(drawerListAdapter);
        // Marks Home as the selected row; onResume resets the same selection each time the
        // activity comes back.
        mDrawerList.setItemChecked(0, true);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectItemFromDrawer(position, view);

            }
        });

        // The subclass calls invalidateOptionsMenu on every open and close, so
        // onPrepareOptionsMenu runs again with the drawer's new state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                Log.d(TAG, "onDrawerOpened: " + getTitle());

                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                Log.d(TAG, "onDrawerClosed: " + getTitle());

                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    //Adds the items to the list to populate the drawer
    private void defineDrawerList() {
        // The list positions are the case numbers in selectItemFromDrawer, and
        // updateDrawerListItem rebuilds the same six entries in the same order, so all three must
        // change together. The last argument is the value that updateDrawerListItem replaces with
        // the user's points for Profile.
        mDrawerItems.add(new DrawerItem("Home", R.mipmap.home, false, 0));
        mDrawerItems.add(new DrawerItem("My Orders", R.mipmap.myorders, false, 0));
        mDrawerItems.add(new DrawerItem("Free Snacks", R.mipmap.share_dark, false, 0));
        mDrawerItems.add(new DrawerItem("Offers", R.mipmap.offer_dark, false, 0));
        mDrawerItems.add(new DrawerItem("Profile", R.mipmap.account_dark, true, 0));
        mDrawerItems.add(new DrawerItem("Contact Us", R.mipmap.contactus, false, 0));
    }

    private void selectItemFromDrawer(final int position, View view){

        // The drawer starts closing first, and the navigation runs 200 ms later on the main
        // thread, so the new screen opens after the close has begun.
        mDrawerLayout.closeDrawer(mDrawerPane);

        //delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                switch (position) {
                    case 0:
                        // Popping to the first entry with POP_BACK_STACK_INCLUSIVE removes every
                        // back-stack entry at once, leaving only the places fragment that onCreate
                        // added.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        break;
                    case 1:

                        Intent myOrders = new Intent(getBaseContext(), MyOrders.class);
                        // The same two extras are sent to MyOrders after an order is placed in
                        // onActivityResult.
                        myOrders.putExtra("params", "?isActive=true");
                        myOrders.putExtra("orderType", "current");
                        startActivity(myOrders);
                        break;
                    case 2:
                        startActivity(new Intent(getBaseContext(), ShareActivity.class));
                        break;
                    case 3:

                        startActivity(new Intent(getBaseContext(), OfferActivity.class));
                        break;
                    case 4:


                        // Started with startActivity rather than for a result, so returning from
                        // Profile never reaches the login-then-checkout branch of
                        // onActivityResult.
                        Intent i = new Intent(MainActivity.this, LoginActivityNew.class);
                        i.putExtra("CHECKOUT", false);
                        startActivity(i);

                        break;

                    case 5:
                        startActivity(new Intent(getBaseContext(), ContactUsActivity.class));
                        break;
                }
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        mDrawerList.clearChoices();
        mDrawerList.setItemChecked(0, true);
        System.out.println("On resume called here");
        super.onResume();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * services dialog with this request code; any other error finishes the activity. Both of those
     * cases return false.
     */
    private boolean checkPlayServices() {
        int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    //endregion

    //region Implementation of Outlet Fragment-----------------------------------------------------------------------------------------


    @Override
    public void onOutletItemClickListener(Outlet outlet) {

        // Replaces the current screen with the outlet's Menu fragment and puts it on the back
        // stack, so back returns to the outlets.
        FragmentManager fragmentManager   = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Menu menuFragment = Menu.newInstance("Menu", outlet);

        fragmentTransaction.replace(R.id.main_fragment_holder, menuFragment, "Menu");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack("Menu");
        // commitAllowingStateLoss lets the replace go ahead even if the activity state is already
        // saved, at the price of the change not surviving a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public int getCartCountForOutletFragment() {
        return mCartCount;
    }

    @Override
    public boolean getDrawerStateForOutletsFragment() {

        // Returns true when the drawer is closed, the inverse of isDrawerOpen.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerPane);

        return !drawerOpen;

    }

    @Override
    public void onCartClickedFromOutlets() {

        OpenCartFragment();
    }


    //endregion

    //region Menu Fragment---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void OnSearchItemInteraction() {

    }



    @Override
    public void onCheckoutClickedFromMenu() {

        OpenCartFragment();
    }

    @Override
    public void onSearchClickedFromMenu(ArrayList<MenuCategory> menu, Outlet outlet) {
        OpenMenuSearchFragment(menu, outlet);
    }

    private void OpenMenuSearchFragment(ArrayList<MenuCategory> menu, Outlet outlet){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        MenuSearch menuSearch = MenuSearch.newInstance(menu, outlet);
        // Replaces the screen with MenuSearch under the tag "Search" and adds it to the back
        // stack, so back returns to the menu.
        fragmentTransaction.replace(R.id.main_fragment_holder, menuSearch, "Search");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack("Search");
        fragmentTransaction.commit();

    }

    private void OpenCartFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A new Cart is built on every open and is given the live orders list, not a copy, so it
        // sees the same items addOrderItem changes.
        cartFragment = Cart.newInstance(orders, "cart");
        fragmentTransaction.replace(R.id.main_fragment_holder, cartFragment, "Cart");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack("Cart");
        fragmentTransaction.commit();
    }




    @Override
    public int onMenuFragmentInteraction() {
        return mCartCount;
    }

    @Override
    public int onMenuFragmentInteractionCost() {
        // Sums item totals over every outlet's order with no taxes or charges; getGrandOrderTotal
        // is the taxed figure. For example, one order with item totals 50 and 30 and another with
        // 20 gives 100.
        int grandTotalAmount = 0;
        for(int j=0; j<orders.size(); j++)
        {


            for(int k=0; k<orders.get(j).getOrderList().size(); k++)
            {
                grandTotalAmount += orders.get(j).getOrderList().get(k).getTotal();
            }

        }
        return grandTotalAmount;
    }

    @Override
    public ArrayList<OrderItem> getOrderForOutlet(String outletId) {
        // Creates the list on first use, so with no orders the loop runs zero times and the method
        // returns null.
        if(orders == null){
            orders = new ArrayList<Order>();
        }
        for(Order order: orders){

            // TextUtils.equals also treats two null ids as equal. Only the first order whose
            // outlet matches is returned.
            if(TextUtils.equals(order.getForOutlet().getId(), outletId))
            {
                return order.getOrderList();
            }
        }
        return null;
    }

    @Override
    public void onMenuCategoryFragmentInteraction(Uri uri) {

    }
    //endregion

    //region Cart Fragment---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCartFragmentInteraction(Integer action) {

        int cartChange;

        // Only action 0 changes the count, lowering it by one; any other value is ignored. The
        // orders list is not touched here.
        if(action == 0){
            cartChange = -1;
            mCartCount = mCartCount + cartChange;

        }
    }


    //endregion

    //region Change in Menu---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public int onChangeInMenu(in.prisatra.prisatra.Entities.MenuItem menuItem, Outlet outlet, int action) {

        //Updates the order list that is passed to the menu and cart fragments.
        addOrderItem(menuItem, outlet, action);

        Log.d("Change", "Cart count");

        // Returns the count after the change so the calling fragment can refresh its cart badge.
        return mCartCount;
    }

    /**
     * Action 1 adds one unit of menuItem for the outlet; any other action removes one. mCartCount
     * counts item lines, not units: it rises only when a new OrderItem is created and falls only
     * when one reaches quantity zero. For example, adding the same item twice gives quantity 2 and
     * a count of 1.
     */
    public void addOrderItem(in.prisatra.prisatra.Entities.MenuItem menuItem, Outlet outlet, int action){
        boolean outletItem = false;

        try {
            //Region for Add-----------------------------------------------------------------------------------------------------
            if(action == 1){

                for(Order order : orders){
                    // An order belongs to an outlet when its OrderOutlet id equals
                    // outlet.getmId().getmId(), the same id stored when the order is created
                    // below.
                    if(order.getForOutlet().getId().equals(outlet.getmId().getmId())){

                        for(OrderItem orderItem : order.getOrderList()){

                            if(menuItem.getmMenuItemId().equals(orderItem.getItemId())){
                                outletItem = true;

                                // Price and type are refreshed from the menu item on each add, and
                                // the total is recomputed from the new quantity: price 40 with
                                // quantity going from 2 to 3 gives a total of 120.
                                orderItem.setQuantity(orderItem.getQuantity()+1);
                                orderItem.setAmount(menuItem.getmPrice());
                                orderItem.setTotal(menuItem.getmPrice() * orderItem.getQuantity());
                                orderItem.setType(menuItem.getmType());
                            }
                        }

                        // The outlet already has an order but not this item, so a new line is
                        // added. Its quantity is menuItem.getmSelectedAmount() and its total is
                        // price times that amount. Setting outletItem here also stops a second
                        // Order being created below.
                        if(!outletItem){
                            OrderItem orderItem;
                            orderItem = new OrderItem(menuItem.getmMenuItemId(), menuItem.getmName(), menuItem.getmSelectedAmount(), menuItem.getmPrice(), menuItem.getmPrice() * menuItem.getmSelectedAmount(), menuItem.getmQuantity());
                            orderItem.setType(menuItem.getmType());
                            order.getOrderList().add(orderItem);
                            outletItem = true;
                            mCartCount++;
                        }
                    }
                }

                // No order exists for this outlet yet, so a new Order is started. Its OrderOutlet
                // keeps the outlet's name, id, type and policy, and getGrandOrderTotal later reads
                // that policy for taxes.
                if(!outletItem){

                    ArrayList<OrderItem> orderItems = new ArrayList<>();
                    OrderItem orderItem;
                    orderItem = new OrderItem(menuItem.getmMenuItemId(), menuItem.getmName(), menuItem.getmSelectedAmount(), menuItem.getmPrice(), menuItem.getmPrice() * menuItem.getmSelectedAmount(), menuItem.getmQuantity());
                    orderItem.setType(menuItem.getmType());
                    orderItems.add(orderItem);

                    orders.add(new Order(new OrderOutlet(outlet.getmName(), outlet.getmId().getmId(), outlet.getmType(), outlet.getmPolicy()), orderItems));

                    mCartCount++;

                }

            }
            //End region-----------------------------------------------------------------------------------------------------
            else
            {
                OrderItem ditem = null;
                for(Order order : orders){
                    if(order.getForOutlet().getId().equals(outlet.getmId().getmId())){

                        for(OrderItem orderItem : order.getOrderList()){

                            if(menuItem.getmMenuItemId().equals(orderItem.getItemId())){
                                outletItem = true;

                                // Decrements and recomputes the total: quantity 1 becomes 0 with
                                // total 0, and the block below then removes the line and lowers
                                // the count.
                                orderItem.setQuantity(orderItem.getQuantity()-1);
                                orderItem.setAmount(menuItem.getmPrice());
                                orderItem.setTotal(menuItem.getmPrice() * orderItem.getQuantity());
                                orderItem.setType(menuItem.getmType());
                                ditem = orderItem;
                            }
                        }

                        // ditem holds the last matching line in this order, and it is removed only
                        // once its quantity has reached exactly zero.
                        if(outletItem && ditem != null){
                            if(ditem.getQuantity() == 0){
                                order.getOrderList().remove(ditem);
                                mCartCount--;
                            }
                        }
                    }

                    // An outlet order left with no items is dropped. Removing from orders while
                    // the enhanced for loop walks it can raise ConcurrentModificationException on
                    // the next step, and the catch below absorbs it and ends the method.
                    if(outletItem && order.getOrderList().size() == 0){
                        orders.remove(order);

                    }
                }
            }
        }catch (ConcurrentModificationException e){

        }
    }



    //endregion

    //region Onresult and snackbar---------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful login started for checkout leads straight on to Checkout. The orders list
        // goes through the Serializable putExtra overload, together with the taxed total from
        // getGrandOrderTotal.
        if (requestCode == C.LOGIN_CHECKOUT_REQUEST) {
            Log.d("Came here", "Came here");
            if (resultCode == RESULT_OK) {

                Intent orderIntent = new Intent(this, Checkout.class);
                orderIntent.putExtra("order", orders);
                float total = getGrandOrderTotal();
                orderIntent.putExtra("grandOrderTotal", total);
                orderIntent.putExtra("test", "teststring");

                SharedPreferences sharedPreferences;
                // The name, username and mobile values for the analytics event come from the
                // "PrisatraPreferences" store, with placeholder strings when a key is missing.
                sharedPreferences = getSharedPreferences("PrisatraPreferences", MODE_PRIVATE);

                Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                        .putTotalPrice(BigDecimal.valueOf(total))
                        .putCurrency(Currency.getInstance("INR"))
                        .putItemCount(orders.size())
                        .putCustomAttribute("From", "Auto after login")
                        .putCustomAttribute("User",sharedPreferences.getString("name","NewUserName"))
                        .putCustomAttribute("Email",sharedPreferences.getString("username","NewUserEmail"))
                        .putCustomAttribute("Mobile",sharedPreferences.getString("mobile","NewUserMobile")));

                // Started for a result, so the placed-order outcome comes back to the C.CHECKOUT
                // branch below.
                this.startActivityForResult(orderIntent, C.CHECKOUT);
            }
        }

        // Only acts when the result carries placeorderstatus set to true; any other checkout
        // result leaves the cart as it is.
        if(requestCode == C.CHECKOUT)
        {
            if( resultCode	== RESULT_OK ){
                //Get data from Intent
                if(data.hasExtra("placeorderstatus") && data.getBooleanExtra("placeorderstatus", false)){

                    if(data.getExtras().getBoolean("placeorderstatus") == true){

                    }

                    // The cart is emptied before the back stack is popped, so the screens shown
                    // afterwards read an empty orders list and a count of zero.
                    ClearOrders();
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        super.onBackPressed();
                    }

                    Snackbar snackbar = Snackbar.make(mContainerLayout, "Order is Placed", Snackbar.LENGTH_LONG);
                    snackbar.show();

                    Intent myOrders = new Intent(getBaseContext(), MyOrders.class);
                    myOrders.putExtra("params", "?isActive=true");
                    myOrders.putExtra("orderType", "current");
                    startActivity(myOrders);

                }
            }
        }
    }



    @Override
    public void onClick(View v) {

        Intent intent = null;
        // Both links open the same PrivacyPolicy activity and differ only in the "path" extra,
        // "/privacy" or "/terms".
        switch (v.getId()) {

            case R.id.privacy_policy:
                 intent = new Intent(this, PrivacyPolicy.class);
                intent.putExtra("path", "/privacy");
                startActivity(intent);
                break;

            case R.id.terms_of_service:
                intent = new Intent(this, PrivacyPolicy.class);
                intent.putExtra("path", "/terms");
                startActivity(intent);
                break;


        }
    }

    //endregion

    //region Utilities---------------------------------------------------------------------------------------------------------------------------------
    public float getGrandOrderTotal(){
        // For each outlet's order it sums the item totals, adds service tax and VAT as percentages
        // of that sum, adds the service charge as a percentage of the sum plus those taxes, and
        // adds each "direct" extra as a flat amount. Example: items 200, service tax 5, VAT 10,
        // service charge 10, one direct extra 15 gives 10 + 20 + 23 + 15 = 68, so 268 in all.
        float finalGrandTotal = 0;
        for(int j=0; j< orders.size(); j++){

            float totalAmount = 0;
            float grandTotalAmount = 0;
            for(int k=0; k<orders.get(j).getOrderList().size(); k++)

            {
                totalAmount += orders.get(j).getOrderList().get(k).getTotal();
            }

            Policy.TaxPolicy taxPolicy = orders.get(j).getForOutlet().getPolicy().taxPolicy;

            if(taxPolicy != null)
            {
                if(taxPolicy.serviceTax != null) {
                    // Tax values are parsed from strings with Float.valueOf, so a value that is
                    // not numeric throws NumberFormatException out of this method.
                    float serviceTax = Float.valueOf(taxPolicy.serviceTax.value);
                    float serviceTaxAmount = (totalAmount * serviceTax) / 100;
                    grandTotalAmount += serviceTaxAmount;
                }

                if(taxPolicy.vat !=  null ) {
                    float vat = Float.valueOf(taxPolicy.vat.value);
                    float vatAmount = (totalAmount * vat) / 100;
                    grandTotalAmount += vatAmount;

                }

                if(taxPolicy.serviceCharge !=  null ) {
                    float serviceCharge = Float.valueOf(taxPolicy.serviceCharge.value);
                    float serviceChargeAmount = ((totalAmount + grandTotalAmount) * serviceCharge) / 100;
                    grandTotalAmount += serviceChargeAmount;
                }


                if(taxPolicy.extraCharges != null &&  taxPolicy.extraCharges.size() > 0)
                {
                    for (Policy.TaxPolicy.ExtraCharges e : taxPolicy.extraCharges )
                    {
                        // Only extras whose type is "direct" are added, each as a fixed amount;
                        // extras of any other type are ignored.
                        if("direct".equals(e.type))
                        {
                            float extraCharge = Float.valueOf(e.value);
                            grandTotalAmount += extraCharge;
                        }
                    }
                }

            }//If there is tax policy
            finalGrandTotal +=  grandTotalAmount + totalAmount;
        }
        return finalGrandTotal;
    }

    public void ClearOrders()
    {
        // Clears the shared list in place rather than replacing it, so any Cart fragment holding
        // the same list also sees it empty.
        orders.clear();
        mCartCount = 0;
    }


    public int getCartSize(){
        return mCartCount;
    }

    /**
     * popBackStack only queues a pop, so the entry count stays the same while the loop runs, and
     * one pop is queued for each entry present at the start.
     */
    public void clearFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    public void hideHamburger(){
        // With the indicator off, the home button is no longer taken by the toggle, and
        // onOptionsItemSelected treats it as back.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
    }

    public void showHamburger(){
        mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    private void getUserCreditInformation() {

        // GETs C.BASE_URL + "/user/account". On a response whose status is true, Gson maps
        // user.credits to UserCredits, and the drawer is rebuilt only when the points are above
        // zero. JSON errors and network errors are only printed, and the drawer keeps its default
        // items.
        Request<JSONObject> mCredits = new CustomRequest(Request.Method.GET, C.BASE_URL + "/user/account", null, this,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("MainActivity", ""+response);

                try {


                    if (response.getBoolean("status") == true)  {

                        Gson gson = new Gson();

                        UserCredits mUserCredits = gson.fromJson(response.getJSONObject("user").getJSONObject("credits").toString(), UserCredits.class);
                        System.out.println(mUserCredits.getPoints());

                        if(mUserCredits.getPoints() > 0){
                            updateDrawerListItem(mUserCredits);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
            }
        });

        // Volley delivers the listener on the main thread, so updateDrawerListItem can notify the
        // adapter directly from the response.
        mRequestQueue.add(mCredits);
    }

    private void updateDrawerListItem(UserCredits mUserCredits){
        // Rebuilds the six items in the same order as defineDrawerList so positions still match
        // the drawer's click switch; only Profile's last argument changes, to the user's points.
        mDrawerItems.clear();
        mDrawerItems.add(new DrawerItem("Home", R.mipmap.home, false, 0));
        mDrawerItems.add(new DrawerItem("My Orders", R.mipmap.myorders, false, 0));
        mDrawerItems.add(new DrawerItem("Free Snacks", R.mipmap.share_dark, false, 0));
        mDrawerItems.add(new DrawerItem("Offers", R.mipmap.offer_dark, false, 0));
        mDrawerItems.add(new DrawerItem("Profile", R.mipmap.account_dark, true, mUserCredits.getPoints()));
        mDrawerItems.add(new DrawerItem("Contact Us", R.mipmap.contactus, false, 0));
        drawerListAdapter.notifyDataSetChanged();
    }

    //endregion
}
