/*
 * Takes one NotificationModel passed as the serialized "notification" extra, holds it as the only
 * entry of mNotificationList, and decides what this screen shows. If there is no notification, a
 * placeholder text is shown. If there is one, redirectNotificationToActivity reads entry 0:
 * notifications flagged for redirect open MyOrders with "notificationType" and "userOrderRef"
 * extras and close this screen, and the others are listed through NotificationListAdapter.
 * initViews must run before either branch, because both write to the views it looks up.
 */
package in.prisatra.prisatra.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import in.prisatra.prisatra.Adapters.NotificationListAdapter;
import in.prisatra.prisatra.Models.NotificationModel;
import in.prisatra.prisatra.R;
import in.prisatra.prisatra.Utils.AppUtils;

import java.util.ArrayList;

public class NotificationScreen extends AppCompatActivity {

    private Toolbar mToobar;
    private Toolbar mToolbar;
    /**
     * Text views collected here get the app font applied in one AppUtils.setFont call.
     */
    private ArrayList<TextView> mAllTextViews = new ArrayList<>();
    private TextView mNotificationText;
    private ListView mNotificationListView;
    /**
     * Filled only from the intent extra in onCreate, so it holds at most the single received
     * notification, which is read at index 0.
     */
    private ArrayList<NotificationModel> mNotificationList = new ArrayList<>();
    private NotificationModel mNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        try {
            // Any failure while reading the extra, including a call on a missing notification,
            // lands in the catch, which resets mNotification to null so the placeholder path is
            // taken.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mNotification = (NotificationModel) extras.getSerializable("notification");
                mNotificationList.add(mNotification);
                System.out.println(mNotification.getMessage());
            } else {
                mNotification = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mNotification = null;
        }

        // Views are bound after the extras are read but before either branch below, because both
        // branches set text or adapters on them.
        initViews();

        if (mNotification == null) {
            mNotificationText.setText("No notifications/offers to show now.");
        } else {
            // Index 0 read by the redirect method is the notification just added above.
            redirectNotificationToActivity();
        }
    }

    private void initViews() {
        mNotificationListView = (ListView) findViewById(R.id.notification_list);
        mNotificationText = (TextView) findViewById(R.id.notification_text);

        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        TextView mToolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("Notifications");

        mAllTextViews.add(mNotificationText);
        mAllTextViews.add(mToolbarTitle);
        AppUtils.setFont(this, mAllTextViews);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void makeNotificationList() {
        // The adapter and the click handler share mNotificationList, so a clicked position maps
        // directly to the model that was rendered there.
        NotificationListAdapter mListAdapter = new NotificationListAdapter(NotificationScreen.this, mNotificationList);
        mNotificationListView.setAdapter(mListAdapter);
        mNotificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("Notification clicked: " + mNotificationList.get(position).getMessage());
                Boolean redirect = mNotificationList.get(position).getRedirect();
                // Stays empty when the notification has no extra data, and is still sent on as the
                // "userOrderRef" extra.
                String userOrderRef = "";
                try {
                    System.out.println(mNotificationList.get(position).getExtra());
                    userOrderRef = mNotificationList.get(position).getExtra().getUserOrderRef();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Only redirecting notifications navigate. The type is matched exactly against
                // three known values, and each match opens MyOrders with the same type echoed back
                // as "notificationType".
                if (redirect) {
                    System.out.println("Redirect user to correct page");
                    String type = mNotificationList.get(position).getType();
                    System.out.println(type.compareTo("orderComplete"));
                    if (type.compareTo("orderAccepted") == 0) {
                        System.out.println("Starting new activity");
                        // Finishing after startActivity removes this screen from the back stack,
                        // so back from MyOrders skips it.
                        Intent intent = new Intent(NotificationScreen.this.getBaseContext(), MyOrders.class);
                        intent.putExtra("notificationType", "orderAccepted");
                        intent.putExtra("userOrderRef", userOrderRef);
                        NotificationScreen.this.startActivity(intent);
                        NotificationScreen.this.finish();
                    }
                    if (type.compareTo("orderComplete") == 0) {
                        System.out.println("Starting new activity");
                        Intent intent = new Intent(NotificationScreen.this.getBaseContext(), MyOrders.class);
                        intent.putExtra("notificationType", "orderComplete");
                        intent.putExtra("userOrderRef", userOrderRef);
                        NotificationScreen.this.startActivity(intent);
                        NotificationScreen.this.finish();
                    }
                    if (type.compareTo("orderDelivered") == 0) {
                        System.out.println("Starting orderStatus activity");
                        Intent intent = new Intent(NotificationScreen.this.getBaseContext(), MyOrders.class);
                        intent.putExtra("notificationType", "orderDelivered");
                        intent.putExtra("userOrderRef", userOrderRef);
                        NotificationScreen.this.startActivity(intent);
                        NotificationScreen.this.finish();
                    }
                }
            }
        });
    }

    private void redirectNotificationToActivity() {
        int position = 0;
        System.out.println("Notification clicked: " + mNotificationList.get(position).getMessage());
        Boolean redirect = mNotificationList.get(position).getRedirect();
        String userOrderRef = "";
        try {
            System.out.println(mNotificationList.get(position).getExtra());
            // The null check keeps userOrderRef as the empty string when no extra object was sent,
            // instead of relying on the catch.
            if(mNotificationList.get(position).getExtra() !=null){
                userOrderRef = mNotificationList.get(position).getExtra().getUserOrderRef();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("Redirect user to correct page");
        String type = mNotificationList.get(position).getType();
        // For a redirecting notification the type picks one of four order events, each sending
        // MyOrders the matching notificationType. Example: type "orderCancelled" starts MyOrders
        // with notificationType "orderCancelled" and the order ref, then finishes. A redirecting
        // type that matches none of these leaves the screen open with no list set.
        if (redirect) {
            if (type.compareTo("orderAccepted") == 0) {
                System.out.println("Starting new activity");
                Intent intent = new Intent(NotificationScreen.this.getBaseContext(), MyOrders.class);
                intent.putExtra("notificationType", "orderAccepted");
                intent.putExtra("userOrderRef", userOrderRef);
                NotificationScreen.this.startActivity(intent);
                NotificationScreen.this.finish();
            }
            if (type.compareTo("orderComplete") == 0) {
                System.out.println("Starting new activity");
                Intent intent = new Intent(NotificationScreen.this.getBaseContext(), MyOrders.class);
                intent.putExtra("notificationType", "orderComplete");
                intent.putExtra("userOrderRef", userOrderRef);
                NotificationScreen.this.startActivity(intent);
                NotificationScreen.this.finish();
            }
            if (type.compareTo("orderDelivered") == 0) {
                System.out.println("Starting orderStatus activity");
                Intent intent = new Intent(NotificationScreen.this.getBaseContext(), MyOrders.class);
                intent.putExtra("notificationType", "orderDelivered");
                intent.putExtra("userOrderRef", userOrderRef);
                NotificationScreen.this.startActivity(intent);
                NotificationScreen.this.finish();
            }
            if (type.compareTo("orderCancelled") == 0) {
                System.out.println("Starting orderStatus activity");
                Intent intent = new Intent(NotificationScreen.this.getBaseContext(), MyOrders.class);
                intent.putExtra("notificationType", "orderCancelled");
                intent.putExtra("userOrderRef", userOrderRef);
                NotificationScreen.this.startActivity(intent);
                NotificationScreen.this.finish();
            }
            if (type.compareTo("generic") == 0) {

            }
        } else {
            // A notification that does not redirect is shown in the list with a greeting above it,
            // and the screen stays open.
            mNotificationText.setText("Hello Foodie");
            NotificationListAdapter mListAdapter = new NotificationListAdapter(NotificationScreen.this, mNotificationList);
            mNotificationListView.setAdapter(mListAdapter);
        }
    }
}
