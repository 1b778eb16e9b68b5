/*
 * Stand-in for the Android data-binding runtime (android.databinding, not served by the registries
 * the build uses). setContentView sets the screen's layout and hands back its binding: the class
 * <app package>.databinding.<Name> with a static bind(View root). Name is the layout root's
 * android:tag when that is text (what <data class="..."> names), else the layout's file name in
 * upper camel case plus "Binding", as the generated classes are named.
 */
package android.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        String name;
        if (root.getTag() instanceof String && !((String) root.getTag()).isEmpty()) {
            name = (String) root.getTag();
        } else {
            StringBuilder camel = new StringBuilder();
            for (String part : activity.getResources().getResourceEntryName(layoutId).split("_")) {
                if (!part.isEmpty()) {
                    camel.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
                }
            }
            name = camel.append("Binding").toString();
        }
        String className = activity.getPackageName() + ".databinding." + name;
        try {
            // The binding class is found by name through reflection and its static bind(View) is
            // invoked; the real library looks bindings up through its generated mapper instead.
            return (T) Class.forName(className).getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding " + className + " for layout " + layoutId, e);
        }
    }
}
