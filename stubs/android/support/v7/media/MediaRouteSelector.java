/*
 * Stand-in for MediaRouteSelector of the mediarouter-v7 library, which no registry here serves:
 * the control categories that discovery asks for.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> mControlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        mControlCategories = controlCategories;
    }

    public boolean hasControlCategory(String category) {
        return mControlCategories.contains(category);
    }

    public static final class Builder {
        private final List<String> mControlCategories = new ArrayList<String>();

        /**
         * A null category is accepted here, whereas the library's builder throws
         * IllegalArgumentException for it.
         */
        public Builder addControlCategory(String category) {
            mControlCategories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(mControlCategories);
        }
    }
}
