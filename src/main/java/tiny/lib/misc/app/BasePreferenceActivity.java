/*
 * Base PreferenceActivity with the same instance id, ActivityStack and Dialogs handling as the
 * fragment base class, plus preference support. onCreate restores or allocates the id, pushes the
 * stack, runs the platform create, registers with Dialogs, then calls onSetup, ExInjector.attach,
 * ExInjector.attachPreferences and finally onReady. While autoApplyContent is true, each
 * setContentView overload calls onContentViewReady and then view injection. Each
 * addPreferencesFrom call is followed by preference injection. Helper methods hand one click or
 * change listener to the preferences on the screen.
 */
package tiny.lib.misc.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.annotation.ExField;
import tiny.lib.misc.annotation.ExFieldType;
import tiny.lib.misc.app.inject.ExInjector;
import tiny.lib.misc.menu.ToolbarView;

public abstract class BasePreferenceActivity extends PreferenceActivity implements KeyedActivity,
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener {

  @ExField(type = ExFieldType.ExActionBar)
  protected ToolbarView actionBar;
  /**
   * When false, setContentView only installs the view and skips both onContentViewReady and view
   * injection.
   */
  protected boolean autoApplyContent = true;

  @ExField(type = ExFieldType.ContentView)
  protected View contentView;
  protected int exInstanceId = -1;

  private boolean paused = true;
  private boolean destroyed;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Restores the id saved in onSaveInstanceState; a missing key gives -1, which triggers a new
      // id below.
      exInstanceId = savedInstanceState.getInt("__exInstId__", -1);
    }
    if (exInstanceId < 0) {
      exInstanceId = ExInjector.nextInstanceId();
    }

    ActivityStack.push(this);
    super.onCreate(savedInstanceState);

    Dialogs.setActivity(this);

    onSetup(savedInstanceState);

    // attachPreferences follows attach, and onReady runs last, after both.
    ExInjector.attach(this);
    ExInjector.attachPreferences(this);
    onReady();
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("__exInstId__", exInstanceId);
  }

  protected void onSetup(Bundle savedInstanceState) {

  }

  protected void onContentViewReady() {

  }

  /**
   * Hook called at the very end of onCreate.
   */
  protected void onReady() {

  }

  @Override
  public int getExInstanceId() {
    return exInstanceId;
  }

  protected void onDestroy() {
    // Set before super.onDestroy, so isDestroyed already returns true during the platform
    // teardown.
    destroyed = true;

    super.onDestroy();
  }

  @Override
  public boolean isDestroyed() {
    return destroyed;
  }

  /**
   * Finish current activity
   */
  @Override
  public void finish() {
    ActivityStack.remove(this);

    super.finish();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    if (autoApplyContent) {
      // Called before injectViews runs for the new content.
      onContentViewReady();
      ExInjector.injectViews(this, null, BasePreferenceActivity.class);
    }
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    if (autoApplyContent) {
      onContentViewReady();
      ExInjector.injectViews(this, null, BasePreferenceActivity.class);
    }
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    if (autoApplyContent) {
      onContentViewReady();
      ExInjector.injectViews(this, null, BasePreferenceActivity.class);
    }
  }

  /**
   * Catch event for pause activity
   */
  protected void onPause() {
    paused = true;

    super.onPause();
  }

  /**
   * Track if activity is foreground
   */
  protected void onResume() {
    paused = false;

    super.onResume();
    Dialogs.setActivity(this);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    if (actionBar != null) {
      actionBar.setTitle(title);
    }
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Returning false reports the click as not handled, so the platform's default handling of the
    // preference proceeds.
    return false;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Returning false tells the platform not to store the new value, so a subclass registered
    // through the helpers must override this for changes to be kept.
    return false;
  }

  public void setClickListenerRecursive(@NonNull PreferenceGroup group, @NonNull Preference.OnPreferenceClickListener listener) {
    // Sets the listener on each preference that the group holds directly.
    int count =  group.getPreferenceCount();
    for (int i = 0; i < count; i++) {
      group.getPreference(i).setOnPreferenceClickListener(listener);
    }
  }

  public void setClickListenerOnScreen(@NonNull Preference.OnPreferenceClickListener listener) {
    // Requires a preference screen; getPreferenceScreen is null until preferences have been added.
    PreferenceScreen screen = getPreferenceScreen();
    int count =  screen.getPreferenceCount();
    for (int i = 0; i < count; i++) {
      Preference pref = screen.getPreference(i);
      // A group gets the listener on its children as well as on itself: for a screen holding
      // category C with items A and B, C, A and B all end up with the listener.
      if (pref instanceof PreferenceGroup) {
        setClickListenerRecursive((PreferenceGroup) pref, listener);
      }
      pref.setOnPreferenceClickListener(listener);
    }
  }

  public void setChangeListenerRecursive(@NonNull PreferenceGroup group, @NonNull Preference.OnPreferenceChangeListener listener) {
    int count =  group.getPreferenceCount();
    for (int i = 0; i < count; i++) {
      group.getPreference(i).setOnPreferenceChangeListener(listener);
    }
  }

  public void setChangeListenerOnScreen(@NonNull Preference.OnPreferenceChangeListener listener) {
    PreferenceScreen screen = getPreferenceScreen();
    int count =  screen.getPreferenceCount();
    for (int i = 0; i < count; i++) {
      Preference pref = screen.getPreference(i);
      if (pref instanceof PreferenceGroup) {
        setChangeListenerRecursive((PreferenceGroup) pref, listener);
      }
      pref.setOnPreferenceChangeListener(listener);
    }
  }

  @Override
  public void addPreferencesFromResource(int preferencesResId) {
    super.addPreferencesFromResource(preferencesResId);
    // Injection runs after the platform has added the preferences, so it finds the new ones;
    // addPreferencesFromIntent does the same.
    ExInjector.injectPreferences(this, BasePreferenceActivity.class);
  }

  @Override
  public void addPreferencesFromIntent(Intent intent) {
    super.addPreferencesFromIntent(intent);
    ExInjector.injectPreferences(this, BasePreferenceActivity.class);
  }

  public boolean getBooleanExtraOr(String name, boolean defaultValue) {
    // A null intent yields the given default; the int variant below behaves the same way.
    return getIntent() != null ? getIntent().getBooleanExtra(name, defaultValue) : defaultValue;
  }

  public int getIntExtraOr(String name, int defaultValue) {
    return getIntent() != null ? getIntent().getIntExtra(name, defaultValue) : defaultValue;
  }

  @Override
  public void onClick(View v) {

  }
}
