/*
 * ExInjector assigns ContentView directly and searches depth-first for ExActionBar.
 */
package tiny.lib.misc.annotation;

/**
 * What an ExField receives: the first ToolbarView of the layout, or the layout's root view.
 */
public enum ExFieldType {
	ExActionBar, ContentView
}
