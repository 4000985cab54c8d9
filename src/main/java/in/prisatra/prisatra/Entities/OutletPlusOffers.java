/*
 * Pairs an outlet with a list of offers, though each constructor fills only one of them. The
 * Outlet constructor leaves offers null and the offers constructor leaves outlet null, so readers
 * must check which one is set.
 */
package in.prisatra.prisatra.Entities;

import android.content.Context;

import java.util.ArrayList;

public class OutletPlusOffers {

    Outlet outlet;
    ArrayList<Offer> offers;

    public OutletPlusOffers(Context context, Outlet outlet) {
        this.outlet = outlet;
    }

    public OutletPlusOffers(Context context, ArrayList<Offer> offers) {
        this.offers = offers;
    }

    public Outlet getOutlet() {
        return outlet;
    }

    public void setOutlet(Outlet outlet) {
        this.outlet = outlet;
    }

    public ArrayList<Offer> getOffers() {
        return offers;
    }

    public void setOffers(ArrayList<Offer> offers) {
        this.offers = offers;
    }


}
