/*
 * Wraps one item view and stores itself in that view's tag so getHolder can find it again. On
 * construction it fills annotated fields with views looked up through ResourceUtils.getId. The
 * visibility helpers hide views with GONE.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tiny.lib.log.Log2;
import tiny.lib.misc.annotation.ExView;
import tiny.lib.misc.context.ContextHolder;
import tiny.lib.misc.util.ResourceUtils;

public class ViewHolder extends ContextHolder {

  @NonNull
  public final View itemView;
  private static final ConcurrentHashMap<Class<?>, Constructor<?>> constructorCache = new ConcurrentHashMap<>();
  private final Context itemContext;

  public ViewHolder(@NonNull View itemView) {
    super(itemView.getContext());
    this.itemContext = itemView.getContext();
    this.itemView = itemView;
    // getHolder relies on this tag, so setting another tag on itemView breaks that lookup.
    this.itemView.setTag(this);
    // Runs from the constructor, so subclass field initializers run afterwards, and a field given
    // an explicit initial value would overwrite the injected view.
    injectViews();
  }

  @NonNull
  private static List<Field> collectFields(Class<?> clazz) {
    List<Field> fields = new ArrayList<>();
    // Walks from the runtime class up to but not including ViewHolder, so only subclass fields are
    // scanned; for a plain ViewHolder the list is empty.
    while (clazz != ViewHolder.class) {
      fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
      clazz = clazz.getSuperclass();
    }
    return fields;
  }

  @NonNull
  public static <T extends ViewHolder> T getHolder(@NonNull View view) {
    Object holder = view.getTag();
    if (holder == null) {
      throw new NullPointerException("View does not have holder in tag");
    }
    // Unchecked cast: a holder of another type fails with ClassCastException where the result is
    // assigned.
    return (T) holder;
  }


  // Fills fields marked with ExView with the views found by their ids.
  private void injectViews() {
    for (Field field: collectFields(this.getClass())) {
      ExView annotation = field.getAnnotation(ExView.class);
      if (annotation == null) {
        continue;
      }
      View view = findViewById(ResourceUtils.getId(itemContext, annotation.id()));
      try {
        field.setAccessible(true);
        // A missing view leaves the field null; a failed set is logged, and the remaining fields
        // are still processed.
        field.set(this, view);
      } catch (Exception e) {
        Log2.error("ExViewHolder.initFields()", e);
      }
    }
  }

  @Deprecated
  @NonNull
  public <T extends View> T findViewByIdDeprecated(int id) {
    return itemView.findViewById(id);
  }

  @NonNull
  public <T extends View> T findViewById(int id) {
    return itemView.findViewById(id);
  }

  public void setVisible(@Nullable View view, boolean visible) {
    if (view == null) return;
    // GONE rather than INVISIBLE, so a hidden view takes up no layout space.
    view.setVisibility(visible? View.VISIBLE : View.GONE);
  }

  public void setTextOrHide(@Nullable TextView view, @Nullable CharSequence text) {
    if (view == null) return;
    // Null and empty text both hide the view: "" gives GONE, while "a" sets the text and makes the
    // view VISIBLE.
    if (text == null || text.length() == 0) {
      setVisible(view, false);
    } else {
      view.setText(text);
      setVisible(view, true);
    }
  }
}
