package it.gmariotti.cardslib.library.internal;

/**
 * Part of the cardslib replacement (the library is not served here): says that a click on the
 * whole card expands or collapses it. The replacement draws no press highlight.
 */
public class ViewToClickToExpand {

    public enum CardElementUI {
        CARD
    }

    public static ViewToClickToExpand builder() {
        return new ViewToClickToExpand();
    }

    public ViewToClickToExpand highlightView(boolean highlightView) {
        return this;
    }

    public ViewToClickToExpand setupCardElement(CardElementUI cardElement) {
        return this;
    }
}
