/*
 * Base FragmentActivity that gives each instance an id kept across recreation, registers itself
 * with ActivityStack and Dialogs, and calls ExInjector after creation and after every content view
 * change. onCreate fixes the order: id, stack push, platform create, dialog registration, the
 * onSetup hook, then ExInjector.attach. When the action bar field is set, it also receives every
 * title passed to setTitle.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.annotation.ExField;
import tiny.lib.misc.annotation.ExFieldType;
import tiny.lib.misc.app.inject.ExInjector;
import tiny.lib.misc.menu.ToolbarView;

public abstract class BaseFragmentActivity extends FragmentActivity
    implements KeyedActivity, View.OnClickListener {
  /**
   * Stays -1 until onCreate. A value below zero means no id yet, so onCreate draws a fresh one
   * from ExInjector.
   */
  protected int exInstanceId = -1;
  private boolean paused = true;

  @ExField(type = ExFieldType.ExActionBar)
  protected ToolbarView actionBar;

  @ExField(type = ExFieldType.ContentView)
  protected View contentView;
  private boolean destroyed;

  protected void onCreate(@Nullable final Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // On recreation the id saved by onSaveInstanceState under the same key is reused, so the
      // instance keeps its id.
      exInstanceId = savedInstanceState.getInt("__exInstId__", -1);
    }
    if (exInstanceId < 0) {
      exInstanceId = ExInjector.nextInstanceId();
    }

    // Pushed before super.onCreate; finish removes it again.
    ActivityStack.push(this);
    super.onCreate(savedInstanceState);
    Dialogs.setActivity(this);

    // Hook for subclasses, run after the platform create and the Dialogs registration but before
    // ExInjector.attach.
    onSetup(savedInstanceState);

    ExInjector.attach(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("__exInstId__", exInstanceId);
  }

  @Override
  public int getExInstanceId() {
    return exInstanceId;
  }

  protected void onDestroy() {
    destroyed = true;
    super.onDestroy();
  }

  @Override
  public boolean isDestroyed() {
    return destroyed;
  }

  @Override
  public void finish() {
    ActivityStack.remove(this);
    super.finish();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Injection runs after the platform has installed the layout, so it sees the new view tree;
    // the other two overloads work the same way.
    ExInjector.injectViews(this, null, BaseFragmentActivity.class);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    ExInjector.injectViews(this, null, BaseFragmentActivity.class);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    ExInjector.injectViews(this, null, BaseFragmentActivity.class);
  }

  @Override
  protected void onPause() {
    paused = true;

    super.onPause();
  }

  protected void onResume() {
    paused = false;
    super.onResume();
    // Re-registered on each resume so that dialogs created later use the foreground activity.
    Dialogs.setActivity(this);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    if (actionBar != null) {
      actionBar.setTitle(title);
    }
  }

  public void onClick(View v) {

  }

  public boolean getBooleanExtra(String name, boolean defaultValue) {
    // A null intent yields the given default, as in the other extra helpers.
    return getIntent() != null ? getIntent().getBooleanExtra(name, defaultValue) : defaultValue;
  }

  public int getIntExtraOr(String name, int defaultValue) {
    return getIntent() != null ? getIntent().getIntExtra(name, defaultValue) : defaultValue;
  }

  @Nullable
  public String getStringExtra(String name) {
    return getIntent() != null ? getIntent().getStringExtra(name) : null;
  }

  public boolean hasExtra(String name) {
    return getIntent() != null ? getIntent().hasExtra(name) : false;
  }

  protected void onSetup(Bundle savedInstanceState) {
  }
}
