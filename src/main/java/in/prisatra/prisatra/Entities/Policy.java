/*
 * Serializable tree of outlet rules grouped into join, serve, payment and tax policies, each a
 * nested class whose leaves are mostly isApplicable flags, messages and numbers. No field in this
 * file is annotated, so Gson maps each one by its Java name. Only TaxPolicy is static; the others
 * are inner classes, so Java code that builds one directly needs an enclosing instance, as in
 * policy.new ServePolicy().
 */
package in.prisatra.prisatra.Entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Policy implements Serializable{



    /**
     * The only policy that can be created without a Policy instance. Its charge classes are inner
     * classes of TaxPolicy.
     */
    public static class TaxPolicy implements Serializable{
        /**
         * Starts true, unlike every other isApplicable flag in this file, which starts false.
         */
        public boolean isApplicable  = true;
        public Vat vat;
        public ServiceTax serviceTax;
        public ServiceCharge serviceCharge;
        public ArrayList<ExtraCharges> extraCharges;

        public class Vat implements Serializable
        {
            /**
             * Type and value are both strings; nothing here converts value to a number or checks
             * type.
             */
            public String type;
            public String value;
        }

        public class ServiceTax implements Serializable
        {
            public String type;
            public String value;
        }

        public class ServiceCharge implements Serializable
        {
            public String type;
            public String value;
        }

        public class ExtraCharges implements Serializable
        {
            public String type;
            public String value;
            public String name;
        }
    }

    public class JoinPolicy implements Serializable{
        /**
         * The Gson key is "multipleJoin", taken from the field name and not from the class name
         * MulipleJoin.
         */
        public MulipleJoin multipleJoin;

        public class  MulipleJoin implements Serializable{
            public boolean isApplicable;
        }
    }

    public class ServePolicy implements Serializable{
        /**
         * The key is the lowercase "serveonseat", and the JSON must use exactly that spelling to
         * fill this field.
         */
        public ServeOnSeat serveonseat;
        public Pickup pickup;
        public BookEvent bookEvent;
        /**
         * Package-private with no accessor, so only code in this package can read the order states
         * list.
         */
        ArrayList<String> orderStates;



        public class ServeOnSeat implements Serializable{
            public boolean isApplicable;
        }

        public class  BookEvent implements Serializable{

            public boolean isApplicable;
            public ArrayList<EventDetails> eventDetails;
            public String bookingCouponCode;
            public boolean hasBookingCoupon;
            /**
             * A whole-number price, so it cannot hold a fractional amount.
             */
            public int eventPrice;

            public class EventDetails implements  Serializable{

                public String title;
                public String description;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }


            }

        }


        public class Pickup implements Serializable{


            public boolean isApplicable;
            public EatInCourt eatInCourt;
            public PreOrder preOrder;
            /**
             * Pre-order time is an int in hours and minimum preparation time is an int in minutes,
             * with the unit in each name. Comparing them needs a conversion, for example 2 hours
             * is 120 minutes.
             */
            public int preOrderTimeHours;
            public TakeAway takeAway;
            public int minOrderPrepTimeMins;
            public OnTime onTime;

            public class EatInCourt implements Serializable{

                public boolean isApplicable;
                public String message;
            }

            public class TakeAway implements Serializable{

                public int amount;
                public String message;
                public boolean isApplicable;
            }

            public class PreOrder implements Serializable{

                public boolean isApplicable;
                public String orderLaterFailBefore;
                public String orderLaterFailAfter;
                public String orderLaterSuccessMessage;
            }

           public class OnTime implements Serializable
           {
               public boolean isApplicable;
               public String orderNowMessage;
           }




        }
    }

    public class PaymentPolicy implements Serializable{

        public Cash cash;
        public Card card;
        public Credit credit;
        public Promo promo;
        public int minOrderTotalAmount = 0;

        public class Promo implements Serializable {
            public boolean isApplicable;
        }

        public class Credit implements Serializable {
            public boolean isApplicable;
        }

        public class Card implements Serializable {
            public boolean isApplicable;
        }

        public class Cash implements Serializable {
            public boolean isApplicable;
        }
    }

    /**
     * The four top-level branches; each one is null when its key is missing from the JSON.
     */
    public JoinPolicy joinPolicy;
    public ServePolicy servePolicy;
    public PaymentPolicy paymentPolicy;
    public TaxPolicy taxPolicy;

}
