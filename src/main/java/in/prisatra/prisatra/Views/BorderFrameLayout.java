package in.prisatra.prisatra.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import in.prisatra.prisatra.R;

/**
 * A {@link FrameLayout} which can paint borders around its children. The border parameters are set
 * in XML. An arbitrary {@link Drawable} can be used as the background
 */
public class BorderFrameLayout  extends FrameLayout {
    public BorderDrawable borderDrawable;


    public BorderFrameLayout(Context context) {
        this(context, null);
    }

    public BorderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Keep this null check: the superclass constructor can apply an XML background through the
        // override below, which already creates the border drawable and stores that background.
        if(borderDrawable == null){
            borderDrawable = new BorderDrawable();
        }

        if(attrs != null){
            // Indices 0 to 7 are positions in the styleable array, so their order must match the
            // declared attributes. Widths default to 0 and are truncated to whole pixels; colors
            // default to black.
            TypedArray attributes = getResources().obtainAttributes(attrs, R.styleable.BorderFrameLayout);

            borderDrawable.setLeftBorder((int)attributes.getDimension(0, 0), attributes.getColor(1, Color.BLACK));
            borderDrawable.setTopBorder((int)attributes.getDimension(2, 0), attributes.getColor(3, Color.BLACK));
            borderDrawable.setRightBorder((int)attributes.getDimension(4, 0), attributes.getColor(5, Color.BLACK));
            borderDrawable.setBottomBorder((int)attributes.getDimension(6, 0), attributes.getColor(7, Color.BLACK));
            attributes.recycle();
        }

        if(getBackground() != null){
            // A background is already set. The border drawable is passed as its own background
            // and then used as the actual background
            borderDrawable.setBackground(borderDrawable);
        }

        setBackgroundDrawable(borderDrawable);
    }


    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Only the border drawable reaches the view itself.
        if(d == borderDrawable){
            super.setBackgroundDrawable(d);
        }
        else{
            // Any other drawable becomes the background painted inside the borders
            if(borderDrawable == null){
                // Can run during the superclass constructor, before the field is assigned.
                borderDrawable = new BorderDrawable();
            }

            borderDrawable.setBackground(d);
        }
    }
}
