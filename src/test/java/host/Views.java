package host;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Finds views in a view tree, for the tests. */
public class Views {

    /**
     * All views of the type in depth-first pre-order, including the root if it matches.
     */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    /** The first view of the type, depth first, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A view is added before its children, so an ancestor always comes before its descendants.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
