/*
 * Stand-in for the Wear support library's WatchFaceStyle (com.google.android.support:wearable, not
 * served by the registries): the style a face asks of the host, which here is only kept.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_SHORT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    private int cardPeekMode;
    private int backgroundVisibility;
    private boolean showSystemUiTime;
    private boolean acceptsTapEvents;

    public static class Builder {
        private final WatchFaceStyle style = new WatchFaceStyle();

        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int cardPeekMode) {
            style.cardPeekMode = cardPeekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            style.backgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            style.showSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            style.acceptsTapEvents = acceptsTapEvents;
            return this;
        }

        /**
         * Every call gives back the same style object, so later setter calls still change it; the
         * library's build makes a new style each time.
         */
        public WatchFaceStyle build() {
            return style;
        }
    }
}
