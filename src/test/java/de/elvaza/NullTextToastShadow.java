package de.elvaza;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toast refuses the null text that Android accepts and that AppUtils.makeCenteredToast
 * starts its toasts with (the text is set before they show); this lets it through as empty text.
 * Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Only null is replaced. Any other text, an empty one included, passes to Robolectric's
        // makeText unchanged.
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
